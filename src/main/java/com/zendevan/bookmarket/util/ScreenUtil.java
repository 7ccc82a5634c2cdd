/*
 * Sets up a window's status bar and fullscreen mode according to the running API level.
 * statusBarTransparent makes the status bar transparent with the layout drawn beneath it on API
 * 21+, or translucent on API 19 and 20. fullScreen hides the system bars with sticky immersive
 * mode, lets content into the cutout area on API 28+, and on older levels tries the miui
 * reflection path. fullScreen replaces the decor view's visibility flags wholesale, so calling it
 * after statusBarTransparent discards the light-status-bar and layout-stable flags.
 */
package com.zendevan.bookmarket.util;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;


public class ScreenUtil {
    /**
     * 透明
     */
    public static void statusBarTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lollipop以上让布局延伸到状态栏下，状态栏透明并使用深色字体
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // kitkat - lollipop使用半透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 全屏
     */

    public static void fullScreen(Window window) {
        // Does nothing when there is no window or decor view to change.
        if (window == null || window.getDecorView() == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // android p允许内容延伸到缺口区域
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        } else {
            miui(window);
        }


        View decorView = window.getDecorView();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Built up by level: on API 28 the flag ends as FULLSCREEN | LAYOUT_FULLSCREEN |
        // IMMERSIVE_STICKY, on API 16 to 18 only the first two, and below 16 it stays 0.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(flag);

    }


    /**
     * 小米设备通过反射添加额外的窗口标志
     */
    private static void miui(Window window) {
        if (window == null) {
            return;
        }
        // Acts only when the lowercased manufacturer contains the checked name and the device runs
        // API 26 or later. Any reflection failure, including a missing addExtraFlags method, is
        // printed and ignored.
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.contains("xiaomi")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Method method = Window.class.getMethod("addExtraFlags",
                        Integer.TYPE);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                method.invoke(window, 1792);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
