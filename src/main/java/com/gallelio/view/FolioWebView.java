package com.gallelio.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.gallelio.ui.folio.activity.FolioActivityCallback;

/**
 * A chapter's web view. Sizes and offsets are the page's own (CSS pixels along the reading axis),
 * as the page script reports them ("FolioWebView"): the visible size, the content size and the
 * scroll offset. It scrolls the page through the script, and hands taps to the reader.
 */
public class FolioWebView extends WebView {

    public interface ScrollListener {
        void onScrollChange(int percent, int scrollY);
    }

    private FolioActivityCallback callback;
    private ScrollListener scrollListener;
    private float screenSize;
    private float contentSize;
    private float scrollOffset;
    private int horizontalPageCount;
    private final GestureDetector gestures;

    public FolioWebView(Context context) {
        this(context, null);
    }

    public FolioWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (callback != null) {
                    callback.toggleSystemUI();
                }
                return true;
            }
        });
    }

    public void setFolioActivityCallback(FolioActivityCallback callback) {
        this.callback = callback;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /** The page's visible size and content size along the reading axis. */
    public void initSize(float screenSize, float contentSize) {
        this.screenSize = screenSize;
        this.contentSize = contentSize;
    }

    public void setHorizontalPageCount(int horizontalPageCount) {
        this.horizontalPageCount = horizontalPageCount;
    }

    public float getWebViewScrollHeight() {
        return contentSize;
    }

    public float getWebViewScrollWidth() {
        return horizontalPageCount > 0 && screenSize > 0 ? horizontalPageCount * screenSize : contentSize;
    }

    public float getWebViewScreenHeight() {
        return screenSize;
    }

    public float getWebViewScreenWidth() {
        return screenSize;
    }

    /** The page script reports where it scrolled to. */
    @JavascriptInterface
    public void onPageScroll(final float offset) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            scrolled(offset);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    scrolled(offset);
                }
            });
        }
    }

    private void scrolled(float offset) {
        scrollOffset = offset;
        if (scrollListener != null) {
            scrollListener.onScrollChange(0, Math.round(offset));
        }
    }

    /** To percent (0 to 1) of the content, no further than its last screen. */
    public void scrollByPercent(double percent) {
        scrollToOffset((float) (percent * getWebViewScrollWidthOrHeight()));
    }

    public void scrollFirst() {
        scrollToOffset(0);
    }

    public void scrollEnd() {
        scrollToOffset(getWebViewScrollWidthOrHeight() - screenSize);
    }

    public boolean isScrollEnd() {
        return scrollOffset + screenSize >= getWebViewScrollWidthOrHeight() - 1;
    }

    private float getWebViewScrollWidthOrHeight() {
        return horizontalPageCount > 0 ? getWebViewScrollWidth() : contentSize;
    }

    private void scrollToOffset(float offset) {
        offset = Math.max(0, Math.min(offset, getWebViewScrollWidthOrHeight() - screenSize));
        loadUrl("javascript:scrollToOffset(" + offset + ")");
        scrolled(offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
