/*
 * Stand-in for the live-video SDK's class detail answer (no registry serves the SDK): its channel,
 * rtc type, likes ("350", or "1.2w" for 12000), publisher and cover image, viewer count
 * (pageView), description and whether it has a shop; a channel menu's content.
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
        private String publisher;
        private String coverImage;
        private int pageView;
        private String desc;
        private boolean hasShop;

        public int getChannelId() { return channelId; }
        public String getRtcType() { return rtcType; }
        public String getLikes() { return likes; }
        public String getPublisher() { return publisher; }
        public String getCoverImage() { return coverImage; }
        public int getPageView() { return pageView; }
        public String getDesc() { return desc; }
        public boolean isHasShop() { return hasShop; }

        public static class ChannelMenusBean implements Serializable {
            private String content;

            public String getContent() { return content; }
        }
    }
}
