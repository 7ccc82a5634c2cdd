package com.velrezo.aliyun.video;

import android.util.Log;

/**
 * Log lines of the download flow, under one tag.
 */
public class DebugLogTool {

    public static final String TAG = "AliyunDownload";

    public static void downLoadLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
