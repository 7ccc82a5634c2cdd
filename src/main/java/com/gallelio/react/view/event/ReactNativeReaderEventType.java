/*
 * Enumerates the reader's events, each carrying the camel-case name held in the public type field
 * for callers to send or match on.
 */
package com.gallelio.react.view.event;

public enum ReactNativeReaderEventType {
    ON_BOOK_LOAD_SUCCESS("onBookLoadSuccess"),
    ON_SCREEN_TOP_TOUCH("onScreenTopTouch"),
    ON_READ_EN("onReadEnd"),
    ON_READ_POSITION_CHANGED("onReadPositionChanged"),
    ON_BOOK_LOAD_FAILED("onBookLoadFailed"),
    ON_CHAPTER_LOAD_FAILED("onChapterLoadFailed"),
    ON_EBOOK_FIRST_SCREEN_SHOW("onEBookFirstScreenShow"),
    ON_CHAPTER_LOAD_FINISH("onChapterLoadFinish"),
    ON_CHAPTER_WEIGHT_CHANGE("onChapterWeightChange");

    public String type;

    ReactNativeReaderEventType(String type) {
        this.type = type;
    }
}
