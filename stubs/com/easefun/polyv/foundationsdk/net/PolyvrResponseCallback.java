/*
 * Stand-in for the live-video SDK's answer callback (no registry serves the SDK): success with the
 * answer, failure with a refused answer (code other than 200), or an error (network, HTTP).
 */
package com.easefun.polyv.foundationsdk.net;

public abstract class PolyvrResponseCallback<T> {

    public abstract void onSuccess(T t);

    public void onFailure(PolyvResponseBean<T> responseBean) {
    }

    public void onError(Throwable e) {
    }
}
