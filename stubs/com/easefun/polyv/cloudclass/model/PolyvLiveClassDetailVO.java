/*
 * Stand-in for the live-video SDK's class detail answer (no registry serves the SDK): its channel,
 * rtc type and likes ("350", or "1.2w" for 12000); a channel menu's content.
 */
package com.easefun.polyv.cloudclass.model;

import java.io.Serializable;

public class PolyvLiveClassDetailVO implements Serializable {

    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private int channelId;
        private String rtcType;
        private String likes;

        public int getChannelId() { return channelId; }
        public String getRtcType() { return rtcType; }
        public String getLikes() { return likes; }

        public static class ChannelMenusBean implements Serializable {
            private String content;

            public String getContent() { return content; }
        }
    }
}
