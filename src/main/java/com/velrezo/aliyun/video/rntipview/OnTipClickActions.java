/*
 * Playback actions that a tip view forwards to its registered handler.
 */
package com.velrezo.aliyun.video.rntipview;

public interface OnTipClickActions {
    void onContinuePlay();

    void onStopPlay();

    void onRetryPlay();

    void onReplay();
}
