/*
 * Single callback that opens the app's main screen from a context.
 */
package com.velrezo.aliyun.video.music.interfaces;

import android.content.Context;

public interface IMainActivityIntent {
    void gotoMainActivity(Context context);
}
