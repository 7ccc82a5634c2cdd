/*
 * Layout that reruns measure and layout on its own after each requestLayout. It posts a pass that
 * measures at the current width and height and lays out at the current bounds. It can also hold a
 * ThemedReactContext.
 */
package com.zendevan.bookmarket.module.polyv;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.ThemedReactContext;

public class PLVCorePlayerLayout extends LinearLayout {

    private ThemedReactContext reactContext;
    public ThemedReactContext getReactContext() {
        return reactContext;
    }
    /**
     * EXACTLY specs at the current size keep this view's bounds fixed, so only its children are
     * measured and placed again.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };
    /**
     * This constructor leaves reactContext null, so getReactContext returns null.
     */
    public PLVCorePlayerLayout(Context context) {
        super(context);
    }
    public PLVCorePlayerLayout(Context context,ThemedReactContext reactContext) {
        super(context);
        this.reactContext = reactContext;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posted, not run inline, so the pass runs on a later message of the view's thread.
        post(measureAndLayout);
    }
}
