/*
 * Stand-in for the live-video SDK's request listener (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.net;

public interface IPLVNetRequestListener<T> {
    void onSuccess(T data);

    void onFailed(String message, Throwable e);
}
