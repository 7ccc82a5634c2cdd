/*
 * Stand-in for the live-video SDK's image message (no registry serves the SDK): its images are
 * getValues().
 */
package com.easefun.polyv.cloudclass.chat.event;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;
import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;

public class PolyvChatImgEvent extends PolyvChatMessage<PolyvChatImgEvent.UserBean> {
    public static class UserBean extends PolyvBaseUser<UserBean.AuthorizationBean> {
        public static class AuthorizationBean extends PolyvBaseUser.Authorization {
        }
    }
}
