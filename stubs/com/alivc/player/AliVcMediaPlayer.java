/*
 * Stand-in for the video SDK's global set-up (no registry serves the SDK).
 */
package com.alivc.player;

import android.content.Context;

public class AliVcMediaPlayer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
