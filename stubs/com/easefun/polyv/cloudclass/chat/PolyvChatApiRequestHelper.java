/*
 * Stand-in for the live-video SDK's chat-room API requests (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat;

import com.easefun.polyv.foundationsdk.net.PolyvApi;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

public class PolyvChatApiRequestHelper {

    private static final PolyvChatApiRequestHelper INSTANCE = new PolyvChatApiRequestHelper();

    public static PolyvChatApiRequestHelper getInstance() {
        return INSTANCE;
    }

    public Observable<ResponseBody> requestLiveClassDetailApi(String channelId) {
        return PolyvApi.Client.get().classDetail(channelId);
    }
}
