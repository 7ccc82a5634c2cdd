/*
 * Each event carries one Change value, and each isXChanged test compares against it, so at most
 * one test is true per event. Several changes need several events.
 */
package com.gallelio.model.event;

/**
 * Posted on EventBus after the saved Config changed: says which style the reader re-applies.
 */
public class StyleChangeEvent {

    public enum Change { DIRECTION, BACKGROUND, NIGHT_MODE, FONT_FAMILY, FONT_SIZE, PADDING_HORIZONTAL, LINE_HEIGHT }

    /**
     * A null is accepted, and then every test returns false.
     */
    private final Change change;

    public StyleChangeEvent(Change change) {
        this.change = change;
    }

    public boolean isDirectionChanged() { return change == Change.DIRECTION; }
    public boolean isBackgroundChanged() { return change == Change.BACKGROUND; }
    public boolean isNightModeChanged() { return change == Change.NIGHT_MODE; }
    public boolean isFontFamilyChanged() { return change == Change.FONT_FAMILY; }
    public boolean isFontSizeChanged() { return change == Change.FONT_SIZE; }
    public boolean isPaddingHorizontalChanged() { return change == Change.PADDING_HORIZONTAL; }
    public boolean isLineHeightChanged() { return change == Change.LINE_HEIGHT; }
}
