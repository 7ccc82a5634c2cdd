/*
 * Stand-in for the video SDK's play-auth source (no registry serves the SDK): a vid with the play
 * auth fetched for it.
 */
package com.aliyun.vodplayer.media;

public class AliyunPlayAuth {

    private String videoId;
    private String playAuth;
    private String quality;
    private String format;
    private String title;
    private int isEncripted;

    public String getVideoId() { return videoId; }
    public String getPlayAuth() { return playAuth; }
    public String getQuality() { return quality; }
    public String getFormat() { return format; }
    public String getTitle() { return title; }
    public int getIsEncripted() { return isEncripted; }

    public static class AliyunPlayAuthBuilder {
        private final AliyunPlayAuth auth = new AliyunPlayAuth();

        public void setVid(String vid) { auth.videoId = vid; }
        public void setPlayAuth(String playAuth) { auth.playAuth = playAuth; }
        public void setQuality(String quality) { auth.quality = quality; }
        public void setFormat(String format) { auth.format = format; }
        public void setTitle(String title) { auth.title = title; }
        public void setIsEncripted(int isEncripted) { auth.isEncripted = isEncripted; }

        public AliyunPlayAuth build() { return auth; }
    }
}
