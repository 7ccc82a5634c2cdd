/*
 * Stand-in for the live-video SDK's image message from the history (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat.history;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;
import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;

public class PolyvChatImgHistory extends PolyvChatMessage<PolyvChatImgHistory.UserBean> {

    private PolyvChatMessage.Image img;

    public PolyvChatMessage.Image getContent() { return img; }

    public static class UserBean extends PolyvBaseUser<UserBean.AuthorizationBean> {
        public static class AuthorizationBean extends PolyvBaseUser.Authorization {
        }
    }
}
