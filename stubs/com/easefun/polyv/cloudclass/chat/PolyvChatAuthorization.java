/*
 * Stand-in for the live-video SDK's badge of a message's sender (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat;

public class PolyvChatAuthorization {

    private final String actor;
    private final String fColor;
    private final String bgColor;

    public PolyvChatAuthorization(String actor, String fColor, String bgColor) {
        this.actor = actor;
        this.fColor = fColor;
        this.bgColor = bgColor;
    }
}
