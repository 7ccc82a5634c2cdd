/*
 * Stand-in for the live-video SDK's "someone entered the room" message (no registry serves the
 * SDK).
 */
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvLoginEvent {

    private PolyvChatUser user;

    public PolyvChatUser getUser() {
        return user;
    }
}
