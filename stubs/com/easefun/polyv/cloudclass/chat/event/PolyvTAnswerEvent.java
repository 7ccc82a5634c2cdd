/*
 * Stand-in for the live-video SDK's teacher's answer (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;
import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;

public class PolyvTAnswerEvent extends PolyvChatMessage<PolyvTAnswerEvent.UserBean> {
    public static class UserBean extends PolyvBaseUser<UserBean.AuthorizationBean> {
        public static class AuthorizationBean extends PolyvBaseUser.Authorization {
        }
    }
}
