package com.dorsario.social.wechat.response;

import com.dorsario.social.base.model.ITerminusSocialModel;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/** A WeChat login: the code the app's server trades for the user's token. */
public class LoginResult implements ITerminusSocialModel {

    private final String code;

    public LoginResult(String code) {
        this.code = code;
    }

    @Override
    public WritableMap formatForRCT() {
        WritableMap map = Arguments.createMap();
        map.putString("code", code);
        return map;
    }
}
