/*
 * Declares a view contract, extending BaseMvpView, whose single callback receives an
 * EpubPublication.
 */
package com.gallelio.ui.folio.presenter;

import com.gallelio.r2_streamer.model.publication.EpubPublication;
import com.gallelio.ui.base.BaseMvpView;

public interface MainMvpView extends BaseMvpView {
    void onLoadPublication(EpubPublication epubPublication);
}
