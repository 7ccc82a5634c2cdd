/*
 * Stand-in for the live-video SDK's bulletin message (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.model.bulletin;

public class PolyvBulletinVO {

    private String content;

    public String getContent() {
        return content;
    }
}
