/*
 * Stand-in for the live-video SDK's co-host (link mic) client settings (no registry serves the
 * SDK).
 */
package com.easefun.polyv.linkmic;

public class PolyvLinkMicClient {

    private static final PolyvLinkMicClient INSTANCE = new PolyvLinkMicClient();
    private String appId;
    private String appSecret;

    public static PolyvLinkMicClient getInstance() {
        return INSTANCE;
    }

    public void setAppIdSecret(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }
}
