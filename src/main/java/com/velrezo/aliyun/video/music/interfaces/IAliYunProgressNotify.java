/*
 * Callbacks for buffer and playback progress, plus next-track and pause events.
 */
package com.velrezo.aliyun.video.music.interfaces;

public interface IAliYunProgressNotify {
    void onProgressNotify(int bufferProgress,long current, long duration,boolean forceNotify);
    void onNextClick();
    void onPause();
}
