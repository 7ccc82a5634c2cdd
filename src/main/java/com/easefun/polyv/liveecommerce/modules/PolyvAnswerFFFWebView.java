/*
 * A PolyvAnswerWebView subclass that keeps the width offered by its parent but takes its measured
 * height from the shared PLSourceManager layout.
 */
package com.easefun.polyv.liveecommerce.modules;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyv.cloudclass.video.PolyvAnswerWebView;
import com.easefun.source.PLSourceManager;

public class PolyvAnswerFFFWebView extends PolyvAnswerWebView {
    public PolyvAnswerFFFWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolyvAnswerFFFWebView(Context context) {
        this(context, null);
    }

    public PolyvAnswerFFFWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skips super.onMeasure and the spec modes, and reads the layout's height again on each
        // measure pass.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), PLSourceManager.getSingleton().layout.getHeight());
    }
}
