/*
 * Gathers every request a chapter page makes of its host: moving between chapters, changing the
 * reading direction, reporting load results and chapter progress, storing read positions, and
 * controlling system UI, slide locking, brightness and day or night mode. The host alone decides
 * how each is carried out.
 */
package com.gallelio.ui.folio.activity;

import com.gallelio.Config;
import com.gallelio.model.ReadPosition;

/**
 * What the chapter pages (ReadPageAdapter, ReadPageView, FolioWebView) ask of the reader that
 * hosts them.
 */
public interface FolioActivityCallback {

    int getCurrentChapterIndex();

    ReadPosition getEntryReadPosition();

    boolean goToChapter(String href);

    Config.Direction getDirection();

    void onDirectionChange(Config.Direction newDirection);

    void saveLastChapterProgress(double chapterProgress);

    void toggleSystemUI();

    void goLastChapter(boolean lastPage);

    void goNextChapter();

    void setChapterProgress(int chapterIndex, double chapterProgress);

    void onChapterParseFailed(int chapterIndex);

    void onChapterLoadFinish(int chapterIndex, long time);

    String getHostUrl();

    void setSlideAble(boolean flag);

    int getBottomDistraction();

    int getTopDistraction();

    void setScreenBrightness(int brightnessLevel);

    void setDayMode();

    void setNightMode();

    void onChapterProgressChanged(int chapterIndex, double chapterProgress);

    void storeLastReadPosition(ReadPosition lastRead);
}
