/*
 * Stand-in for the live-video SDK's scene sign-in (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.modules.login;

import com.easefun.polyv.livecommon.net.IPLVNetRequestListener;

public interface IPLVSceneLoginManager {
    void loginLive(String userId, String appSecret, String channelId, String appId, IPLVNetRequestListener<PLVLiveLoginResult> listener);

    void loginPlayback(String userId, String appSecret, String channelId, String vid, String appId, IPLVNetRequestListener<PLVPlaybackLoginResult> listener);

    void destroy();
}
