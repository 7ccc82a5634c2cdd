/*
 * Callback that reports an authorization failure as a code and message.
 */
package com.velrezo.aliyun.video.music.interfaces;

public interface IMusicAuthError {
    void onAuthError(int errorCode,String errorMsg);
}
