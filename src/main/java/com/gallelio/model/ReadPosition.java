package com.gallelio.model;

import android.os.Parcelable;

/**
 * Where the reader is in a book: the chapter (index, id, href) and how far into it (0 to 1).
 */
public interface ReadPosition extends Parcelable {

    String getBookId();

    String getChapterId();

    String getChapterHref();

    void setChapterHref(String chapterHref);

    int getChapterIndex();

    void setChapterIndex(int chapterIndex);

    double getChapterProgress();

    void setChapterProgress(double chapterProgress);
}
