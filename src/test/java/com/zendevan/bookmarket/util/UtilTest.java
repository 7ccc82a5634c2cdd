/*
 * Checks three utilities against Robolectric's platform: the root check from build tags, the
 * window flags the two screen modes set, and the main-process check against a faked process list.
 */
package com.zendevan.bookmarket.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import com.zendevan.bookmarket.MainActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void testKeysBuildIsRooted() {
        // Build.TAGS is final, so the test-keys tag is set by reflection.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertTrue(RootUtils.isRooted());
    }

    @Test
    public void statusBarTransparentThenFullScreen() {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            Window window = c.get().getWindow();
            ScreenUtil.statusBarTransparent(window);
            // statusBarTransparent sets exactly these three flags, light status bar included.
            assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR,
                    window.getDecorView().getSystemUiVisibility());
            assertEquals(Color.TRANSPARENT, window.getStatusBarColor());

            ScreenUtil.fullScreen(window);
            // fullScreen replaces the visibility flags rather than adding to them: layout stable
            // and light status bar are gone.
            assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                    window.getDecorView().getSystemUiVisibility());
            assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            // It also sets the window's fullscreen flag and lets content extend into the
            // short-edge cutout area.
            assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, window.getAttributes().layoutInDisplayCutoutMode);
        }
    }

    @Test
    public void mainProcessIsTheOneNamedAfterThePackage() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), Process.myPid(), null);
        // The faked list holds one process with this pid, named like the package.
        shadowOf(am).setProcesses(Collections.singletonList(info));
        assertTrue(ToolUtil.isMainProcess(context));
        // Renaming the same object in place makes this pid's process a secondary one, e.g.
        // package:push, which no longer counts as main.
        info.processName = context.getPackageName() + ":push";
        assertFalse(ToolUtil.isMainProcess(context));
    }
}
