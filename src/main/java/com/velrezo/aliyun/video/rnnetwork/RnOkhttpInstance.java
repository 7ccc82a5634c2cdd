/*
 * Holds one shared OkHttp client and a shared header set that VidAuthUtil attaches to its auth
 * requests. The client is taken from React Native's OkHttpClientProvider on the first
 * getHttpClient call and then cached.
 */
package com.velrezo.aliyun.video.rnnetwork;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.CookieJarContainer;
import com.facebook.react.modules.network.ForwardingCookieHandler;
import com.facebook.react.modules.network.OkHttpClientProvider;

import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;

public class RnOkhttpInstance {
    private Headers headers;

    public Headers getHeaders() {
        return headers;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    /**
     * The holder class is initialised on first access, so a single instance is created without any
     * locking.
     */
    public static RnOkhttpInstance getInstance() {
        return RnOkhttpInstance.Singleton.instance;
    }

    public static class Singleton {
        private static RnOkhttpInstance instance = new RnOkhttpInstance();
    }

    private OkHttpClient httpClient;

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientProvider.getOkHttpClient();
        }
        return httpClient;
    }

    /**
     * Does nothing until getHttpClient has run once; the cast requires the client's cookie jar to
     * be a CookieJarContainer.
     */
    public void bindReactContext(ReactContext context){
        if( httpClient == null )
            return;

        ((CookieJarContainer) httpClient.cookieJar())
                .setCookieJar(new JavaNetCookieJar(new ForwardingCookieHandler(context)));
    }
}
