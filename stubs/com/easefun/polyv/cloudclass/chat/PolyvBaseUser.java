/*
 * Stand-in for the live-video SDK's chat sender (no registry serves the SDK): the fields every
 * message's user carries, as the chat server sends them (JSON).
 */
package com.easefun.polyv.cloudclass.chat;

public class PolyvBaseUser<A extends PolyvBaseUser.Authorization> {

    private String userId;
    private String userType;
    private String actor;
    private String nick;
    private String pic;
    private A authorization;

    public String getUserId() { return userId; }
    public String getUserType() { return userType; }
    public String getActor() { return actor; }
    public String getNick() { return nick; }
    public String getPic() { return pic; }
    public A getAuthorization() { return authorization; }

    /** A sender's badge: its text and colours ("#RRGGBB"). */
    public static class Authorization {
        private String actor;
        private String fColor;
        private String bgColor;

        public String getActor() { return actor; }
        public String getFColor() { return fColor; }
        public String getBgColor() { return bgColor; }
    }
}
