/*
 * Debug logging under one shared tag.
 */
package com.velvanex.udesk;

import android.util.Log;

public class UdeskConstants {

    public static final String TAG = "VelvaNexUdesk";

    public static void logcat(String message) {
        Log.d(TAG, message);
    }
}
