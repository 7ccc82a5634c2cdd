/*
 * Stand-in for the live-video SDK's class detail answer (no registry serves the SDK): its channel,
 * rtc type, likes ("350", or "1.2w" for 12000) and channel menus.
 */
package com.easefun.polyv.cloudclass.model;

import java.io.Serializable;
import java.util.List;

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
        private List<ChannelMenusBean> channelMenus;

        public int getChannelId() { return channelId; }
        public String getRtcType() { return rtcType; }
        public String getLikes() { return likes; }
        public List<ChannelMenusBean> getChannelMenus() { return channelMenus; }

        public static class ChannelMenusBean implements Serializable {
            private String name;
            private String content;

            public String getName() { return name; }
            public String getContent() { return content; }
        }
    }
}
