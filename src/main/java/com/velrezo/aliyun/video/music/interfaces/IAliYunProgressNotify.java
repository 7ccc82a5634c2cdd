package com.velrezo.aliyun.video.music.interfaces;

/**
 * Callbacks for playback progress, next-track clicks and pause events.
 */
public interface IAliYunProgressNotify {
    void onProgressNotify(int thumbnail,long current, long duration,boolean contious);
    void onNextClick();
    void onPause();
}
