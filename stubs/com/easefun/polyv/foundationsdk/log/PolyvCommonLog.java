/*
 * Stand-in for the live-video SDK's logger (no registry serves the SDK).
 */
package com.easefun.polyv.foundationsdk.log;

import android.util.Log;

public class PolyvCommonLog {

    public static void exception(Throwable e) {
        Log.e("PolyvCommonLog", String.valueOf(e.getMessage()), e);
    }
}
