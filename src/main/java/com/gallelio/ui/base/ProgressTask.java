/*
 * Works through the chapter links in order on its own thread and opens the book file once for all
 * of them. Each chapter is decrypted, its head and tags are stripped, and the remaining text
 * length becomes its weight. The callback must be set before the result is posted, or the weights
 * are dropped.
 */
package com.gallelio.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gallelio.AESConfig;
import com.gallelio.r2_streamer.model.container.EpubContainer;
import com.gallelio.r2_streamer.model.publication.link.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * Weighs the chapters off the main thread: a chapter's weight is the length of its text (tags
 * left out), at least 1. The weights reach the callback on the main thread.
 */
public class ProgressTask extends Thread {

    public interface ProgressTaskCallBack {
        void onProgressTaskFinish(int[] result);
    }

    private final String filepath;
    private final List<Link> spines;
    private final AESConfig aesConfig;
    private ProgressTaskCallBack callBack;

    public ProgressTask(Context context, String filepath, String bookName, List<Link> spines, AESConfig aesConfig) {
        this.filepath = filepath;
        // A copy, so later changes to the caller's list do not change the chapters weighed.
        this.spines = new ArrayList<>(spines);
        this.aesConfig = aesConfig;
    }

    public void setProgressTaskCallBack(ProgressTaskCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        final int[] weights = new int[spines.size()];
        EpubContainer container = null;
        try {
            container = new EpubContainer(filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < weights.length; i++) {
            // Stays 1 when the book cannot be opened, the chapter cannot be read, or decryption
            // fails.
            weights[i] = 1;
            try {
                byte[] data = container == null ? null : container.readRelative(spines.get(i).href);
                if (data != null) {
                    // "<head><title>T</title></head><body><p>Hi you</p></body>" leaves "Hi you",
                    // weight 6; the head is removed first, so its title text does not count.
                    String text = HtmlThread.decrypt(aesConfig, data).replaceAll("(?s)<head.*?</head>", "").replaceAll("<[^>]*>", "").trim();
                    weights[i] = Math.max(1, text.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Failing to close does not stop the result from being delivered.
        try {
            if (container != null) container.close();
        } catch (Exception ignored) {
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onProgressTaskFinish(weights);
                }
            }
        });
    }
}
