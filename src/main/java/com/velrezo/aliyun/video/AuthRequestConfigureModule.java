package com.velrezo.aliyun.video;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.velrezo.aliyun.video.rnnetwork.RnOkhttpInstance;
import com.velrezo.aliyun.video.rnnetwork.VidAuthUtil;
import com.velrezo.aliyun.video.utils.VidStsUtil;

import okhttp3.Headers;

/**
 * Lets JS set where play auth and STS credentials are fetched (the vid is appended to each
 * address) and the headers of those requests.
 */
public class AuthRequestConfigureModule extends ReactContextBaseJavaModule {

    public AuthRequestConfigureModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AuthRequestConfigureModule";
    }

    @ReactMethod
    public void setAuthRequestUrl(String url) {
        VidAuthUtil.authRequestUrl = url == null ? "" : url;
    }

    @ReactMethod
    public void setStsRequestUrl(String url) {
        VidStsUtil.stsRequestUrl = url == null ? "" : url;
    }

    /** String values only; a null map clears the headers. */
    @ReactMethod
    public void setRequestHeaders(ReadableMap headers) {
        if (headers == null) {
            RnOkhttpInstance.getInstance().setHeaders(null);
            return;
        }
        Headers.Builder builder = new Headers.Builder();
        ReadableMapKeySetIterator it = headers.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            builder.add(key, headers.getString(key));
        }
        RnOkhttpInstance.getInstance().setHeaders(builder.build());
    }
}
