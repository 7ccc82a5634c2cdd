/*
 * Stand-in for the live-video SDK's toasts (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.utils;

import com.easefun.polyv.thirdpart.blankj.utilcode.util.ToastUtils;

public class PLVToastUtils {

    public static void showShort(String message) {
        ToastUtils.show(message, android.widget.Toast.LENGTH_SHORT);
    }
}
