/*
 * Declares what each social platform supplies: setup with an optional app id, key and universal
 * link, its capabilities, activity-result routing, and share, login and logout, all answered
 * through ITerminusSocialCallback.
 */
package com.dorsario.social.base;

import android.content.Context;
import android.content.Intent;

import com.dorsario.social.base.model.TerminusSocialChannelInfo;
import com.dorsario.social.base.model.TerminusSocialShareModel;
import com.facebook.react.bridge.ReadableMap;

/**
 * One social platform (share, login) as TerminusSocialManager holds it.
 */
public interface ITerminusSocialChannel {
    void channelInit(Context context);

    void channelInit(Context context, String appId, String channelKey);

    void channelInit(Context context, String appId, String channelKey, String universalLink);

    /**
     * TerminusSocialManager reads the name and sub-channels from this when it registers a channel
     * and when it looks one up.
     */
    TerminusSocialChannelInfo getChannelInfo();

    /** True when the result was this channel's. */
    boolean handleActivityResult(int requestCode, int resultCode, Intent intent);

    void share(TerminusSocialShareModel shareModel, ITerminusSocialCallback callback);

    void login(ReadableMap config, ITerminusSocialCallback callback);

    void logout(ITerminusSocialCallback callback);
}
