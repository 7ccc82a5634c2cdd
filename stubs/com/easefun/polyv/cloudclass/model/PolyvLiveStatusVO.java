/*
 * Stand-in for the live-video SDK's live status answer (no registry serves the SDK): data is
 * "status,scene", e.g. "live,alone".
 */
package com.easefun.polyv.cloudclass.model;

public class PolyvLiveStatusVO {

    private int code;
    private String data;

    public String getData() {
        return data;
    }
}
