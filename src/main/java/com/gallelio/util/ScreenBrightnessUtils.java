package com.gallelio.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

public class ScreenBrightnessUtils {

    /**
     * Return current system brightness. If <b>context</b>
     * is null, return 125.
     *
     * @param context context used to read the system settings
     * @return [0,255]
     */
    public static int getSystemScreenBrightness(Context context) {
        if (context == null) {
            return 125;
        }
        // 125 is also returned when the setting cannot be found.
        return android.provider.Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 125);
    }

    /**
     * Set current Activity brightness. If <b>context</b>
     * is not an Activity instance, or brightness not in [0,255],
     * do nothing.
     *
     * @param context    the Activity whose window is changed
     * @param brightness [0,255]
     */
    public static void setCurrentActivityBrightness(Context context, final int brightness) {
        // Invalid input is ignored silently and nothing is reported back.
        if (context == null || brightness < 0 || brightness > 255 ||
                !(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        // Window attributes are changed on the UI thread, so this method can be called from any
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = activity.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // The window expects a fraction in [0,1], so 255 maps to 1.0 and 128 to about
                // 0.502.
                layoutParams.screenBrightness = brightness / 255.0f;
                window.setAttributes(layoutParams);
            }
        });
    }

    /**
     * Reset current Activity brightness to system brightness.
     *
     * @param context the Activity whose window is changed
     */
    public static void resetCurrentActivityBrightness(final Context context) {
        if (context == null) return;
        // Under automatic brightness the window's override is cleared, so it follows the system
        // again.
        if (context instanceof Activity && Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    activity.getWindow().setAttributes(layoutParams);
                }
            });
            return;
        }
        int brightness = getSystemScreenBrightness(context);
        // The system value is written as a fixed window value.
        setCurrentActivityBrightness(context, brightness);
    }
}
