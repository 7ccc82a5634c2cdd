/*
 * Stand-in for the live-video SDK's HTTP API (no registry serves the SDK). Its address is the
 * system property "polyv.api.baseUrl" (default http://127.0.0.1:8090/, this machine). Every answer
 * is {"code": 200 or another, "message": ..., "data": ...}.
 */
package com.easefun.polyv.foundationsdk.net;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PolyvApi {

    /** data: the chat domain of the signed-in user. */
    @GET("token/check")
    Observable<ResponseBody> checkToken(@Query("userId") String userId, @Query("appSecret") String appSecret, @Query("appId") String appId,
                                        @Query("channelId") String channelId, @Query("vid") String vid);

    /** data: "status,scene", e.g. "live,alone" (a normal live) or "live,ppt". */
    @GET("channels/{channelId}/live-status")
    Observable<ResponseBody> liveStatus(@Path("channelId") String channelId);

    /** data: the class detail: channelId, rtcType, likes, publisher, coverImage, pageView, desc, hasShop. */
    @GET("channels/{channelId}/class-detail")
    Observable<ResponseBody> classDetail(@Path("channelId") String channelId);

    /** data: the playback video's liveType. */
    @GET("playback/{vid}/type")
    Observable<ResponseBody> playbackType(@Path("vid") String vid);

    /** data: {"normal": whether the channel is a normal one}. */
    @GET("scene/live-login")
    Observable<ResponseBody> liveLogin(@Query("userId") String userId, @Query("appSecret") String appSecret, @Query("channelId") String channelId,
                                       @Query("appId") String appId);

    /** data: {"normal": whether the channel is a normal one}. */
    @GET("scene/playback-login")
    Observable<ResponseBody> playbackLogin(@Query("userId") String userId, @Query("appSecret") String appSecret, @Query("channelId") String channelId,
                                           @Query("vid") String vid, @Query("appId") String appId);

    final class Client {
        public static PolyvApi get() {
            return new Retrofit.Builder()
                    .baseUrl(System.getProperty("polyv.api.baseUrl", "http://127.0.0.1:8090/"))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(PolyvApi.class);
        }
    }
}
