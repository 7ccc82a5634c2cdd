/*
 * Fetches a play-auth token for a video id by sending a GET to authRequestUrl with the id
 * appended, adding the shared headers from RnOkhttpInstance when they are set. One variant blocks
 * and returns the token or null. The callback variant hands the reply to parseResponse and then
 * parseAuth, which call onSuccess or onFail with one of two error codes. textOkHttpRequest sends
 * the bare URL and only logs the reply.
 */
package com.velrezo.aliyun.video.rnnetwork;

import android.text.TextUtils;

import com.facebook.react.modules.network.OkHttpClientProvider;
import com.velrezo.aliyun.video.DebugLogTool;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class VidAuthUtil {

    /**
     * Static state shared by every method; the video id is concatenated onto this prefix with
     * nothing in between.
     */
    public static String authRequestUrl = "";

    public interface OnAuthResultListener {
        void onSuccess(String vid, String playAuth, int quality);

        void onFail(int code, String errorMsg);
    }

    /**
     * Used for a transport failure, an empty body, or an exception while reading the body.
     */
    public static final int ErrorCode_NetError = 10404;
    public static final String ErrorCode_NetError_STRING = "网络请求错误";

    /**
     * Used when a body arrived but held no non-empty data.playAuth.
     */
    public static final int ErrorCode_NoPlayAuth = 10500;


    /**
     * Does nothing while authRequestUrl is empty. Otherwise it sends the URL asynchronously,
     * ignores failures and passes the raw response text to DebugLogTool.downLoadLog.
     */
    public static void textOkHttpRequest() {
        if (TextUtils.isEmpty(authRequestUrl)) {
            return;
        }

        OkHttpClient httpClient = RnOkhttpInstance.getInstance().getHttpClient();

        Request.Builder requestBuilder = new Request.Builder();
        if (RnOkhttpInstance.getInstance().getHeaders() != null) {
            requestBuilder.headers(RnOkhttpInstance.getInstance().getHeaders());
        }
        requestBuilder.url(authRequestUrl);
        Request request = requestBuilder.build();

        httpClient = OkHttpClientProvider.getOkHttpClient();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    String text = response.body().string();
                    DebugLogTool.downLoadLog(text);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }


    /**
     * Blocks the calling thread in call.execute, so it cannot run on Android's main thread. For
     * example, the body {"data":{"playAuth":"T"}} gives "T". Any network error, parse error or
     * missing key is printed and yields null.
     */
    public static String getVidAuth(String vid) {
        try {
            OkHttpClient client = OkHttpClientProvider.getOkHttpClient();
            Request.Builder builder = new Request.Builder().url(authRequestUrl + vid);
            if (RnOkhttpInstance.getInstance().getHeaders() != null) {
                builder.headers(RnOkhttpInstance.getInstance().getHeaders());
            }
            Request request = builder.build();
            Call call = client.newCall(request);
            Response response = call.execute();
            String result = response.body().string();
            JSONObject data = new JSONObject(result);
            data = data.getJSONObject("data");
            result = data.getString("playAuth");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener runs on OkHttp's dispatcher thread, not the caller's, so UI work inside it has
     * to be posted back.
     */
    public static void getVidAuth(final String vid, final OnAuthResultListener onAuthResultListener) {
        Request.Builder builder = new Request.Builder().url(authRequestUrl + vid);
        if (RnOkhttpInstance.getInstance().getHeaders() != null) {
            builder.headers(RnOkhttpInstance.getInstance().getHeaders());
        }

        Request request = builder.build();
        OkHttpClient httpClient =
                OkHttpClientProvider.getOkHttpClient();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onAuthResultListener.onFail(ErrorCode_NetError, ErrorCode_NetError_STRING);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                parseResponse(response, onAuthResultListener, vid);
            }
        });
    }

    /**
     * Reports success, with quality fixed at 1, only when data.playAuth is non-empty. Otherwise it
     * reports ErrorCode_NoPlayAuth: {"error":"expired"} yields onFail(10500, "expired"), and a
     * non-JSON body is passed through as the message.
     */
    private static void parseAuth(String result, OnAuthResultListener onAuthResultListener, String vid) {
        try {
            JSONObject data = new JSONObject(result);
            data = data.getJSONObject("data");
            String auth = data.getString("playAuth");
            if (!TextUtils.isEmpty(auth)) {
                onAuthResultListener.onSuccess(vid, auth, 1);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // No play auth: report the server's "error" field if present, otherwise the raw body
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("error")) {
                result = jsonObject.getString("error");
            }
        } catch (Throwable throwable) {
        }
        onAuthResultListener.onFail(ErrorCode_NoPlayAuth, result);
    }

    private static void parseResponse(Response response, OnAuthResultListener onAuthResultListener, String vid) {
        try {

            // peekBody buffers a copy of the whole body without consuming the response's own
            // stream.
            String body = response.peekBody(Long.MAX_VALUE).string();

            // An empty reply counts as a network error rather than a missing auth.
            if (TextUtils.isEmpty(body)) {
                onAuthResultListener.onFail(ErrorCode_NetError, ErrorCode_NetError_STRING);
                return;
            }
            parseAuth(body, onAuthResultListener, vid);

        } catch (Exception e) {
            onAuthResultListener.onFail(ErrorCode_NetError, ErrorCode_NetError_STRING);
        }
    }

}
