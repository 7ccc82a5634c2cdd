/*
 * Exposes social sharing to React Native JavaScript under the name returned by getName. share
 * looks up a channel by the config's "channel" string in the TerminusSocialManager singleton,
 * wraps the whole config in a share model, and settles the promise from the channel's callback.
 * getChannelInfo collects every registered channel's info into one array.
 */
package com.dorsario.social.share;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ContextBaseJavaModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.ITerminusSocialChannel;
import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.base.model.ITerminusSocialModel;
import com.dorsario.social.base.model.TerminusSocialChannelInfo;
import com.dorsario.social.base.model.TerminusSocialShareModel;

public class RCTShareModule extends ContextBaseJavaModule {

    private final String MODULE_NAME = "SocialShareModule";

    public RCTShareModule(Context context){
        super(context);
    }

    @ReactMethod
    public void share(ReadableMap config, final Promise promise) {
        String channelString = config.getString("channel");
        ITerminusSocialChannel channel = TerminusSocialManager.getInstance().getChannelByName(channelString);
        // An unknown name rejects at once and returns, so the channel's share is never called for
        // it.
        if(channel == null){
            promise.reject(new Throwable(String.format("cannot found channel: %s. please check", channelString)));
            return;
        }
        channel.share(new TerminusSocialShareModel(config), new ITerminusSocialCallback() {
            @Override
            public void onComplete(ITerminusSocialModel result) {
                // The promise is settled from whichever callback the channel fires: onComplete
                // resolves with the result's own RCT form, and onError rejects with the channel's
                // code and exception.
                promise.resolve(result.formatForRCT());
            }

            @Override
            public void onError(String errorCode, Exception e) {
                promise.reject(errorCode, e);
            }
        });
    }

    @ReactMethod
    public void getChannelInfo(Promise promise) {
        WritableArray array = Arguments.createArray();
        // Each entry is converted with formatForRCT before it is pushed, so an empty manager
        // resolves with an empty array.
        for(TerminusSocialChannelInfo channelInfo : TerminusSocialManager.getInstance().getChannelInfo()){
            array.pushMap(channelInfo.formatForRCT());
        }
        promise.resolve(array);
    }

    @NonNull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
