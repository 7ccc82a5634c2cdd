/*
 * Stand-in for the video SDK's description of the prepared media (no registry serves the SDK).
 */
package com.aliyun.vodplayer.media;

public class AliyunMediaInfo {

    private final String videoId;
    private final String title;
    private final long duration;

    AliyunMediaInfo(String videoId, String title, long duration) {
        this.videoId = videoId;
        this.title = title;
        this.duration = duration;
    }
}
