/*
 * Stand-in for the live-video SDK's live sign-in result (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.modules.login;

public class PLVLiveLoginResult {

    private boolean normal;

    /** Whether the channel is a normal one (not a three-screen class). */
    public boolean isNormal() {
        return normal;
    }
}
