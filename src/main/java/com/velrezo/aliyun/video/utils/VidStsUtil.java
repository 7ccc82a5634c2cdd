/*
 * Builds a GET request to stsRequestUrl followed by the vid and adds the shared header set when
 * one is configured. It runs the request on React Native's OkHttp client, either blocking or
 * queued. Both paths hand the body to parse, which returns null on any problem, so callers see
 * either a full credential set or a failure.
 */
package com.velrezo.aliyun.video.utils;

import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.facebook.react.modules.network.OkHttpClientProvider;
import com.velrezo.aliyun.video.rnnetwork.RnOkhttpInstance;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches temporary STS credentials for a vid from stsRequestUrl + vid, an answer like
 * {"data":{"accessKeyId":..,"accessKeySecret":..,"securityToken":..}}.
 */
public class VidStsUtil {

    /** Set by JS (AuthRequestConfigureModule); the vid is appended to it. */
    public static String stsRequestUrl = "";

    public interface OnStsResultListener {
        void onSuccess(String vid, String akid, String akSecret, String token);

        void onFail();
    }

    /** Blocking: null on any failure. */
    public static AliyunVidSts getVidSts(String vid) {
        // try-with-resources closes the response. Any network, body or parse exception yields
        // null.
        try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request(vid)).execute()) {
            return parse(vid, response.body().string());
        } catch (Exception e) {
            return null;
        }
    }

    /** Asynchronous: the listener hears on an OkHttp thread. */
    public static void getVidSts(final String vid, final OnStsResultListener listener) {
        OkHttpClientProvider.getOkHttpClient().newCall(request(vid)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that isn't JSON or lacks a token also reaches onFail, not only transport
                // errors.
                AliyunVidSts sts = parse(vid, response.body().string());
                if (sts == null) {
                    listener.onFail();
                } else {
                    listener.onSuccess(vid, sts.getAcId(), sts.getAkSceret(), sts.getSecurityToken());
                }
            }
        });
    }

    private static Request request(String vid) {
        // The vid is appended as is, with no separator added: a url ending in "/sts/" with vid
        // "v1" requests ".../sts/v1".
        Request.Builder builder = new Request.Builder().url(stsRequestUrl + vid);
        if (RnOkhttpInstance.getInstance().getHeaders() != null) {
            builder.headers(RnOkhttpInstance.getInstance().getHeaders());
        }
        return builder.build();
    }

    private static AliyunVidSts parse(String vid, String body) {
        try {
            JSONObject data = new JSONObject(body).getJSONObject("data");
            AliyunVidSts sts = new AliyunVidSts();
            sts.setVid(vid);
            sts.setAcId(data.getString("accessKeyId"));
            sts.setAkSceret(data.getString("accessKeySecret"));
            sts.setSecurityToken(data.getString("securityToken"));
            // Missing keys throw and give null. A present but empty token also gives null; the id
            // and secret are not checked for emptiness.
            return TextUtils.isEmpty(sts.getSecurityToken()) ? null : sts;
        } catch (Exception e) {
            return null;
        }
    }
}
