/*
 * Stand-in for the utility library's toasts that the live-video SDK bundles (no registry serves
 * the SDK): toasts on the running app, from any thread.
 */
package com.easefun.polyv.thirdpart.blankj.utilcode.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void show(final String message, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app(), message, duration).show();
            }
        });
    }

    static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
