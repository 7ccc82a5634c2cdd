/*
 * Every instance shares one OkHttp client. Each execute call starts its own named thread, so
 * separate calls may finish in any order, and each call reaches the listener exactly once.
 */
package com.dorsario.social.base.utils;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a share's image off the main thread and answers on the main thread: the bytes, scaled
 * down to the params' size when one is set, or null when the download failed.
 */
public class ImageDownloader {

    /**
     * A single client for all downloads, so its connection pool is reused across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final IDownloadListener listener;

    public ImageDownloader(IDownloadListener listener) {
        this.listener = listener;
    }

    public void execute(final DownloadParams params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = download(params.getDownloadUrl());
                // A size of zero or less skips scaling. Scaling can itself return null when the
                // bytes do not decode as an image.
                if (bytes != null && params.getImageSize() > 0) {
                    bytes = ImageUtil.scaleImage(bytes, params.getImageSize());
                }
                // Copied to a final local because the posted Runnable can only capture effectively
                // final variables.
                final byte[] result = bytes;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFinish(result);
                    }
                });
            }
        }, "share-image-download").start();
    }

    private static byte[] download(String url) {
        // try-with-resources closes the response. A non-2xx status gives null, and so does any
        // malformed URL or network error, through the catch.
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public interface IDownloadListener {
        void onDownloadFinish(byte[] result);
    }
}
