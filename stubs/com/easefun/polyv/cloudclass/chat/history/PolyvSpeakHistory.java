/*
 * Stand-in for the live-video SDK's speak message from the history (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat.history;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;
import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;

public class PolyvSpeakHistory extends PolyvChatMessage<PolyvSpeakHistory.UserBean> {
    public static class UserBean extends PolyvBaseUser<UserBean.AuthorizationBean> {
        public static class AuthorizationBean extends PolyvBaseUser.Authorization {
        }
    }
}
