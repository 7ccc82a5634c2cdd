/*
 * Gives JS a map whose only entry is success set to true; no share details travel with it, so
 * every instance formats the same.
 */
package com.dorsario.social.wechat.response;

import com.dorsario.social.base.model.ITerminusSocialModel;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/** A share that WeChat accepted. */
public class ShareResult implements ITerminusSocialModel {

    @Override
    public WritableMap formatForRCT() {
        WritableMap map = Arguments.createMap();
        map.putBoolean("success", true);
        return map;
    }
}
