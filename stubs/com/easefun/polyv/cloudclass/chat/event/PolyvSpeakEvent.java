/*
 * Stand-in for the live-video SDK's speak message (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;
import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;

public class PolyvSpeakEvent extends PolyvChatMessage<PolyvSpeakEvent.UserBean> {
    public static class UserBean extends PolyvBaseUser<UserBean.AuthorizationBean> {
        public static class AuthorizationBean extends PolyvBaseUser.Authorization {
        }
    }
}
