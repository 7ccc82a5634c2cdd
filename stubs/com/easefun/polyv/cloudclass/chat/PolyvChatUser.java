/*
 * Stand-in for the live-video SDK's chat user of recorded (playback) messages (no registry serves
 * the SDK).
 */
package com.easefun.polyv.cloudclass.chat;

public class PolyvChatUser extends PolyvBaseUser<PolyvChatUser.AuthorizationBean> {
    public static class AuthorizationBean extends PolyvBaseUser.Authorization {
    }
}
