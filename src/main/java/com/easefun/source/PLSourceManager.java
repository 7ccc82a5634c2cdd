package com.easefun.source;

import android.view.View;

import java.util.HashMap;

/**
 * What the RN side hands the player layer: the live account ids (PLVManagerModule.initPLV), the
 * item of the last loadPlayerConfig, and the RN view that hosts the player.
 */
public class PLSourceManager {

    private static final PLSourceManager SINGLETON = new PLSourceManager();

    public String defaultUserId;
    public String defaultAppId;
    public String defaultAppSecret;
    public HashMap<String, Object> item;
    public View layout;

    public static PLSourceManager getSingleton() {
        return SINGLETON;
    }
}
