package com.dorsario.social.base;

import com.dorsario.social.base.model.ITerminusSocialModel;

/**
 * The outcome of a channel call: a result model, or an error code ("10000" failed, "10001" app not
 * installed, "10002" not supported, "10003" channel not initialised, "10007" bad content).
 */
public interface ITerminusSocialCallback {
    void onComplete(ITerminusSocialModel result);

    void onError(String errorCode, Exception e);
}
