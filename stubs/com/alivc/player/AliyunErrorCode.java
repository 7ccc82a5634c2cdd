/*
 * Stand-in for the video SDK's error codes (no registry serves the SDK).
 */
package com.alivc.player;

import android.content.Context;

public enum AliyunErrorCode {
    ALIVC_ERR_INVALID_INPUTFILE(4003, "The media source can't be opened"),
    ALIVC_ERR_NO_NETWORK(4008, "No network"),
    ALIVC_ERR_NO_STORAGE_PERMISSION(4009, "No permission to read storage");

    private final int code;
    private final String description;

    AliyunErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription(Context context) {
        return description;
    }
}
