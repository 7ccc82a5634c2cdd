/*
 * Stand-in for the live-video SDK's answer sheet web view (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PolyvAnswerWebView extends WebView {

    public PolyvAnswerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
