/*
 * Stand-in for the live-video SDK's quoted message (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.model;

public class PolyvChatQuoteVO {

    private String nick;
    private String content;

    public String getNick() { return nick; }
    public String getContent() { return content; }
}
