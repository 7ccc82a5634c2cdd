/*
 * Stand-in for the live-video SDK's API access (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.net;

import com.easefun.polyv.foundationsdk.net.PolyvApi;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

public class PolyvApiManager {

    public static PolyvLiveStatusApi getPolyvLiveStatusApi() {
        return new PolyvLiveStatusApi();
    }

    public static class PolyvLiveStatusApi {
        public Observable<ResponseBody> geLiveStatusJson(String channelId) {
            return PolyvApi.Client.get().liveStatus(channelId);
        }
    }
}
