/*
 * Robolectric tests of CydeLixNoPromiseModule, taken from the ReactHost harness under its
 * registered name. Each promise method is called with a PromiseRecorder, and the test checks the
 * resolved value or the rejection message. Several tests run first with no current activity, then
 * build MainActivity and hand it to the React context with onHostResume. Comparing the two results
 * shows which methods depend on the current activity.
 */
package com.cydelix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.accessibility.AccessibilityManager;
import com.facebook.react.bridge.Promise;
import com.zendevan.bookmarket.MainActivity;
import com.zendevan.bookmarket.PromiseRecorder;
import com.zendevan.bookmarket.ReactHost;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CydeLixNoPromiseModuleTest {
    private final ReactHost host = new ReactHost();
    /**
     * The module is looked up by its registered name, spelled exactly as it stands.
     */
    private final CydeLixNoPromiseModule module = host.module("CydeLixNoPromissModule");

    /**
     * Each call gets a fresh recorder, so an assertion sees only the outcome of that one call.
     */
    private static PromiseRecorder call(Consumer<Promise> method) {
        PromiseRecorder promise = new PromiseRecorder();
        method.accept(promise);
        return promise;
    }

    @Test
    public void constantsReadTheManifestThroughTheCurrentActivity() {
        // With no current activity, the constants fall back to "0000" and "unknow". With
        // MainActivity resumed, they come from the manifest: channel "0001", "official", version
        // code "1" and version name "1.0".
        Map<String, Object> none = module.getConstants();
        assertEquals("0000", none.get("DefaultChannelCode"));
        assertEquals("unknow", none.get("DefaultChannelValue"));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            host.context.onHostResume(c.get());
            Map<String, Object> constants = module.getConstants();
            assertEquals("0001", constants.get("DefaultChannelCode"));
            assertEquals("official", constants.get("DefaultChannelValue"));
            assertEquals("1", constants.get("AppVersion"));
            assertEquals("1.0", constants.get("AppVersionName"));
        }
    }

    @Test
    public void serialNumberResolvesOrAsksForThePermission() {
        ShadowBuild.setSerial("SN-1");
        assertEquals("SN-1", call(module::getSerialNumber).value);

        // With no serial available and no activity to ask from, the module cannot request
        // READ_PHONE_STATE, so it rejects with "no activity".
        ShadowBuild.setSerial(null);
        assertEquals("no activity", call(module::getSerialNumber).errorMessage);

        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            host.context.onHostResume(c.get());
            PromiseRecorder denied = call(module::getSerialNumber);
            assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
            // Request code 101 carries the denial to the module. The promise is only expected to
            // reject after the pause-and-resume cycle that follows.
            c.get().onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
            c.pause().resume();
            assertEquals("no permission", denied.errorMessage);

            PromiseRecorder granted = call(module::getSerialNumber);
            // The serial is changed between the request and the grant. Resolving to "SN-2"
            // therefore shows that the serial is read after permission arrives, not when the call
            // was made.
            ShadowBuild.setSerial("SN-2");
            c.get().onRequestPermissionsResult(101, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
            c.pause().resume();
            assertEquals("SN-2", granted.value);
        }
    }

    @Test
    public void deviceIdResolvesTheUtdid() {
        String id = (String) call(module::getDeviceId).value;
        // Only the presence of an id is checked, because its value is generated on the device.
        assertFalse(id == null || id.isEmpty());
    }

    @Test
    public void openSettingsStartsAppDetailsOrRejectsWithoutActivity() {
        PromiseRecorder noActivity = call(module::openSettings);
        // Without an activity there is nothing to start the settings screen from, so the rejection
        // message begins with "Could not open the Settings".
        assertTrue(noActivity.errorMessage.startsWith("Could not open the Settings"));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            host.context.onHostResume(c.get());
            assertEquals(true, call(module::openSettings).value);
            Intent started = shadowOf(c.get()).getNextStartedActivity();
            // The started intent opens this app's own details page in system settings. Its data is
            // "package:" followed by the app's package name.
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
            assertEquals("package:com.zendevan.bookmarket", started.getDataString());
        }
    }

    @Test
    public void accessibilityFollowsTheSystem() {
        // The first call gives false and the second gives true once the system manager is enabled.
        // This shows that each call reads the current system state.
        assertEquals(false, call(module::isAccessibilityEnabled).value);
        AccessibilityManager manager = (AccessibilityManager) host.app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(manager).setEnabled(true);
        assertEquals(true, call(module::isAccessibilityEnabled).value);
            }
}
