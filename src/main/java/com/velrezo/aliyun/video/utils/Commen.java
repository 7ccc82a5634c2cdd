/*
 * A process-wide singleton that copies a named asset to a file path on a new thread and reports
 * the result on the main thread. copyAssetsToSD returns at once and the result is posted later, so
 * a callback set on the returned instance right after the call still hears it. A single callback
 * field serves every copy, so whichever callback is set when a result is posted hears it.
 */
package com.velrezo.aliyun.video.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an asset to a file off the main thread; the callback set after the call hears, on the
 * main thread, whether it worked.
 */
public class Commen {

    private static Commen instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FileOperateCallback callback;

    private Commen(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; every later call returns the same instance.
     */
    public static synchronized Commen getInstance(Context context) {
        if (instance == null) {
            instance = new Commen(context);
        }
        return instance;
    }

    public Commen copyAssetsToSD(final String assetName, final String destPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try (InputStream in = context.getAssets().open(assetName)) {
                    File dest = new File(destPath);
                    // Missing parent directories are created. A path with no parent throws here,
                    // and the copy is reported as failed.
                    dest.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (Exception e) {
                    error = "copy of " + assetName + " failed: " + e.getMessage();
                }
                // Copied to a final local so that the posted runnable can read it.
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no callback is set by the time the post runs, the result is dropped.
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(failure);
                        }
                    }
                });
            }
        }, "copy-asset").start();
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String errorMsg);
    }
}
