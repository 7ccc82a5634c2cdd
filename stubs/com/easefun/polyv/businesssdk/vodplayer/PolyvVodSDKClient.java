/*
 * Stand-in for the live-video SDK's playback client settings (no registry serves the SDK).
 */
package com.easefun.polyv.businesssdk.vodplayer;

public class PolyvVodSDKClient {

    private static final PolyvVodSDKClient INSTANCE = new PolyvVodSDKClient();
    private String appId;
    private String appSecret;

    public static PolyvVodSDKClient getInstance() {
        return INSTANCE;
    }

    public void initConfig(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
}
