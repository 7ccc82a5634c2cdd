/*
 * Stand-in for the live-video SDK's API answer (no registry serves the SDK): code, message, data.
 */
package com.easefun.polyv.foundationsdk.net;

public class PolyvResponseBean<T> {

    private int code;
    private String message;
    private T data;

    public PolyvResponseBean(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getMessage() { return message; }
}
