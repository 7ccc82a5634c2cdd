package com.gallelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;

/**
 * Keeps the number of columns of a horizontally read chapter, as the page script reports it
 * ("WebViewPager").
 */
public class WebViewPager extends View {

    private volatile int pageCount;

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @JavascriptInterface
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
