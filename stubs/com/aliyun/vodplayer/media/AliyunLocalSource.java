/*
 * Stand-in for the video SDK's URL or file source (no registry serves the SDK).
 */
package com.aliyun.vodplayer.media;

public class AliyunLocalSource {

    private String source;
    private String title;

    public String getSource() { return source; }
    public String getTitle() { return title; }

    public static class AliyunLocalSourceBuilder {
        private final AliyunLocalSource localSource = new AliyunLocalSource();

        public void setSource(String source) { localSource.source = source; }
        public void setTitle(String title) { localSource.title = title; }

        public AliyunLocalSource build() { return localSource; }
    }
}
