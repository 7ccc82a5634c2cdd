/*
 * Player lifecycle callbacks: first frame shown, playback completed, or failed.
 */
package com.velrezo.aliyun.video.music.interfaces;

public interface IMusicStateCallBack {
    void onFirstFrameStart();
    void onComplete();
    void onError();
}
