package com.easefun.polyv.liveecommerce.view;

import android.text.style.ImageSpan;

/**
 * Draws a TextDrawable badge in a line of text, in place of the characters it spans.
 */
public class TextDrawableSpan extends ImageSpan {

    public TextDrawableSpan(TextDrawable drawable) {
        super(drawable, ALIGN_BASELINE);
    }
}
