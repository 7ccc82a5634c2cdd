package com.velvanex.udesk;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import cn.udesk.PreferenceHelper;
import cn.udesk.UdeskSDKManager;

/**
 * Keeps the customer-service keys and the user token, and hands them to the chat SDK.
 */
public class UdeskInitKey {

    /** Preferences file and keys; VelvaNexClientModule reads SDK_TOKEN_KEY from INIT_BASE_NAME. */
    public static final String INIT_BASE_NAME = "init_base_name";
    public static final String SDK_TOKEN_KEY = "sdktoken";
    public static final String GUEST_TOKEN_KEY = "guesttoken";

    private static UdeskInitKey instance;

    private String domain;
    private String appKey;
    private String appId;

    public static synchronized UdeskInitKey getInstance() {
        if (instance == null) {
            instance = new UdeskInitKey();
        }
        return instance;
    }

    public void setInitKeys(String domain, String appId, String appKey) {
        this.domain = domain;
        this.appKey = appKey;
        this.appId = appId;
    }

    public void initUdeskInitKey(Context context) {
        UdeskSDKManager.getInstance().initApiKey(context, domain, appKey, appId);
    }

    public void initUdeskUserToken(Context context, String token, String nickName) {
        initUdeskUserToken(context, token, nickName, false);
    }

    /**
     * A null token signs in as the guest, with a token made once and kept; a user's token is kept
     * when isUser is true.
     */
    public void initUdeskUserToken(Context context, String token, String nickName, boolean isUser) {
        if (TextUtils.isEmpty(token)) {
            token = PreferenceHelper.readString(context, INIT_BASE_NAME, GUEST_TOKEN_KEY);
            if (TextUtils.isEmpty(token)) {
                token = UUID.randomUUID().toString().replace("-", "");
                PreferenceHelper.write(context, INIT_BASE_NAME, GUEST_TOKEN_KEY, token);
            }
        } else if (isUser) {
            PreferenceHelper.write(context, INIT_BASE_NAME, SDK_TOKEN_KEY, token);
        }
        UdeskSDKManager.getInstance().setUserToken(token, nickName);
    }

    /** Forgets the stored user; the guest token stays. */
    public void clearUdeskUser(Context context) {
        PreferenceHelper.write(context, INIT_BASE_NAME, SDK_TOKEN_KEY, null);
    }
}
