/*
 * A full-size overlay that centers an indeterminate spinner over a page. Page script reaches show
 * and hide through the JavaScript bridge, and bridge calls arrive off the UI thread, so both go
 * through onMain before changing visibility. updateTheme tints the spinner from the saved config;
 * call it again whenever night mode changes.
 */
package com.gallelio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gallelio.Config;
import com.gallelio.util.AppUtil;

/**
 * Covers a chapter page while it loads. The page script may hide it too ("LoadingView").
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @JavascriptInterface
    public void show() {
        onMain(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        onMain(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        });
    }

    /** The spinner stands out from the day or night background. */
    public void updateTheme() {
        Config config = AppUtil.getSavedConfig(getContext());
        // A missing saved config counts as day mode, which gives the dark-gray spinner.
        int color = config != null && config.isNightMode() ? Color.LTGRAY : Color.DKGRAY;
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    private void onMain(Runnable action) {
        // Runs inline when already on the UI thread, so a Java caller sees the change at once.
        // Otherwise post queues it on the view's handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            post(action);
        }
    }
}
