/*
 * Stand-in for the live-video SDK's class detail answer (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.model;

public class PolyvLiveClassDetailVO {

    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String rtcType;

        public String getRtcType() {
            return rtcType;
        }
    }
}
