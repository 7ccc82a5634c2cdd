/*
 * Event type names that RNVideoChildGroup passes to OnJsToNativeEventDispatch. Most are shared by
 * a show and a hide call that differ only in a boolean flag.
 */
package com.velrezo.aliyun.video.rntipview;

public class TipEventTipEnum {

    public static final String TIP_EVENT_NET_CHANGE = "onNetChanged";

    public static final String TIP_EVENT_ERROR_CALLBACK = "onErrorTipChanged";

    public static final String TIP_EVENT_BUFFER_CHANGED = "onBufferTipChanged";

    public static final String TIP_EVENT_REPLAY_CALLBACK = "onReplayTipChanged";

    public static final String TIP_EVENT_RESET_ALL_STATE = "onHideAllTipView";

    public static final String TIP_EVENT_RESOURCE_PREPARE = "onResourcePrepare";

}
