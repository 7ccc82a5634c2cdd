/*
 * Stand-in for the live-video SDK's playback description (no registry serves the SDK).
 */
package com.easefun.polyv.businesssdk.model.video;

public class PolyvPlayBackVO {

    private String liveType;

    public String getLiveType() {
        return liveType;
    }
}
