/*
 * Lets the presenter reach the view's context, start the reader with a book model, and report a
 * parsed publication or a failed load.
 */
package com.gallelio.react.view;

import android.content.Context;

import com.gallelio.model.ReactNativeBookModel;
import com.gallelio.r2_streamer.model.publication.EpubPublication;

/**
 * The reader view as its presenter sees it.
 */
public interface IReaderView {

    Context getContext();

    void initReader(ReactNativeBookModel model);

    void onReaderReady(EpubPublication publication, String bookName, String bookId);

    void onLoadSourceFailed();
}
