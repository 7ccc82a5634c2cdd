/*
 * Stand-in for the live-video SDK's chat server address (no registry serves the SDK).
 */
package com.easefun.polyv.businesssdk.model.chat;

public class PolyvChatDomain {

    private String chatDomain;
}
