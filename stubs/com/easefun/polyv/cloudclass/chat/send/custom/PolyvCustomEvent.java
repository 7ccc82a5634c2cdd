/*
 * Stand-in for the live-video SDK's custom chat message (no registry serves the SDK): its event
 * name and sender.
 */
package com.easefun.polyv.cloudclass.chat.send.custom;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;

public class PolyvCustomEvent<T> {

    private String EVENT;
    private UserBean user;

    public String getEVENT() { return EVENT; }
    public UserBean getUser() { return user; }

    public static class UserBean extends PolyvBaseUser<UserBean.AuthorizationBean> {
        public static class AuthorizationBean extends PolyvBaseUser.Authorization {
        }
    }
}
