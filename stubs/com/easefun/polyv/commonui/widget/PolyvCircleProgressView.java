/*
 * Stand-in for the live-video SDK's image upload progress ring (no registry serves the SDK).
 */
package com.easefun.polyv.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PolyvCircleProgressView extends View {

    public PolyvCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
