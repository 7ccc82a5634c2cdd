/*
 * Stand-in for the live-video SDK's chat connection (no registry serves the SDK): the user signed
 * in to the chat room.
 */
package com.easefun.polyv.cloudclass.chat;

public class PolyvChatManager {

    private static final PolyvChatManager INSTANCE = new PolyvChatManager();

    /** The signed-in user's id; empty before a sign-in. */
    public String userId = "";

    public static PolyvChatManager getInstance() {
        return INSTANCE;
    }
}
