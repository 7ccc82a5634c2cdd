/*
 * Stand-in for the video SDK's logger (no registry serves the SDK).
 */
package com.alivc.player;

import android.util.Log;

public class VcPlayerLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
