package com.velrezo.aliyun.video.music.audiofocus;

/**
 * Callbacks run on audio focus loss or regain, and on a ringing or active phone call.
 */
public interface OnMediaFocusChangeLis {

    void onLoseAudioFocus();
    void onGainAudioFocus();
}
