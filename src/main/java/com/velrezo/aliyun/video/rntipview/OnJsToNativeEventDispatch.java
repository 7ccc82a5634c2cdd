package com.velrezo.aliyun.video.rntipview;

import com.facebook.react.bridge.WritableMap;

/**
 * RNVideoChildGroup passes a TipEventTipEnum name as type. data is null for the reset
 * event.
 */
public interface OnJsToNativeEventDispatch {

    public void dispatchEvent(RNVideoChildGroup child, String type,
                              WritableMap data);

}
