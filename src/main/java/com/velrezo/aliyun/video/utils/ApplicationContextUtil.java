package com.velrezo.aliyun.video.utils;

import android.app.Application;

/**
 * The running app's Application, for code that has no context of its own.
 */
public class ApplicationContextUtil {

    public static Application getCurrentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
