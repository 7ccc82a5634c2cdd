/*
 * Stand-in for the live-video SDK's playback sign-in result (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.modules.login;

public class PLVPlaybackLoginResult {

    private boolean normal;

    /** Whether the channel is a normal one (not a three-screen class). */
    public boolean isNormal() {
        return normal;
    }
}
