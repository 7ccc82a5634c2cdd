/*
 * Static checks of whether the device runs at least a given Android API level.
 */
package com.velrezo.aliyun.video.utils;

import android.os.Build;

public class AndroidVersionUtil {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
