/*
 * Read-only view of the current track's title, description and play state.
 */
package com.velrezo.aliyun.video.music.interfaces;

public interface IAliYunMediaInfo {
    String getTitle();
    String getDescription();
    boolean isPlaying();
}
