/*
 * Stand-in for the utility library's unit conversion that the live-video SDK bundles (no registry
 * serves the SDK).
 */
package com.easefun.polyv.thirdpart.blankj.utilcode.util;

import android.content.res.Resources;

public class ConvertUtils {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
