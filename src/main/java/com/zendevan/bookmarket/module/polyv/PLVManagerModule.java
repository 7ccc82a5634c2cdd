/*
 * React Native module whose initPLV stores the user ID, app ID and app secret on the
 * PLSourceManager singleton, for PLVCorePlayerView to read.
 */
package com.zendevan.bookmarket.module.polyv;

import com.easefun.source.PLSourceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PLVManagerModule extends ReactContextBaseJavaModule {
    private final String NAME = "PLVManagerModule";

    public PLVManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * These values must be set before a player view is created, because createViewInstance copies
     * them at that point.
     */
    @ReactMethod
    public void initPLV(String defaultUserId, String defaultAppId, String defaultAppSecret) {
        PLSourceManager.getSingleton().defaultUserId = defaultUserId;
        PLSourceManager.getSingleton().defaultAppId = defaultAppId;
        PLSourceManager.getSingleton().defaultAppSecret = defaultAppSecret;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
