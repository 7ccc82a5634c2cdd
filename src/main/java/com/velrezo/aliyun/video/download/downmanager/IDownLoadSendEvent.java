/*
 * Lets download code push a named event with an optional React Native map payload.
 */
package com.velrezo.aliyun.video.download.downmanager;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.WritableMap;

public interface IDownLoadSendEvent {

    void sendEvent(String eventName, @Nullable WritableMap eventValue);
}
