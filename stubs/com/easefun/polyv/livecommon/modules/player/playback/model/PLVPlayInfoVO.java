/*
 * Stand-in for the live-video SDK's playback progress report (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.modules.player.playback.model;

public class PLVPlayInfoVO {

    private final int position;
    private final int totalTime;
    private final int bufPercent;
    private final boolean isPlaying;

    public PLVPlayInfoVO(int position, int totalTime, int bufPercent, boolean isPlaying) {
        this.position = position;
        this.totalTime = totalTime;
        this.bufPercent = bufPercent;
        this.isPlaying = isPlaying;
    }

    public int getPosition() { return position; }
    public int getTotalTime() { return totalTime; }
    public int getBufPercent() { return bufPercent; }
    public boolean isPlaying() { return isPlaying; }
}
