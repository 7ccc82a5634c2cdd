/*
 * Robolectric tests of the environment-switch module that the test host serves under "ESManager":
 * config picks one entry and emits it as an "envswitch" event, getConstants reports the manifest
 * default and the stored choice, and resuming MainActivity opens a picker dialog. setUp clears
 * EnvSwitchConfig's static config so each test starts like a fresh app launch. Helpers build a
 * three-entry list, read the id of the last emitted event and write a choice straight into the
 * SharedPreferences file and key that the module's stored choice is checked against.
 */
package io.terminus.envswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.zendevan.bookmarket.MainActivity;
import com.zendevan.bookmarket.ReactHost;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EnvSwitchTest {
    private ReactHost host;
    private EnvSwitchModule module;

    @Before
    public void setUp() {
        // Without this, a config built by an earlier test would carry over its list and flags,
        // such as canSwitchInRelease set true by releaseBuildOpensNoDialogUnlessAllowed.
        ReflectionHelpers.setStaticField(EnvSwitchConfig.class, "config", null); // a new app start
        host = new ReactHost();
        module = host.module("ESManager");
    }

    /**
     * Entries come in the order dev, staging, prod, so index 1 is always staging; null leaves
     * staging with no "default" key at all, while true or false writes that key.
     */
    private static JavaOnlyArray envs(Boolean defaultOfStaging) {
        JavaOnlyMap staging = JavaOnlyMap.of("id", "staging", "name", "Staging");
        if (defaultOfStaging != null) staging.putBoolean("default", defaultOfStaging);
        return JavaOnlyArray.of(JavaOnlyMap.of("id", "dev", "name", "Dev"), staging, JavaOnlyMap.of("id", "prod", "name", "Prod"));
    }

    /**
     * Reads the id of the newest event; with no event emitted, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String lastSwitchedId() {
        List<Object> events = host.events("envswitch");
        return ((ReadableMap) events.get(events.size() - 1)).getString("id");
    }

    private void store(String id) {
        // commit writes before it returns, so the next module call already sees the value.
        host.app.getSharedPreferences("EnvSwitchConfig", Context.MODE_PRIVATE).edit().putString("env.switch.config", id).commit();
    }

    @Test
    public void configSendsTheStoredElseTheDefaultElseTheFirstEntry() {
        // No default and nothing stored, so the first entry, dev, is sent.
        module.config(envs(null));
        assertEquals("dev", lastSwitchedId());
        module.config(envs(true));
        assertEquals("staging", lastSwitchedId());
        // Index 1 is the event of the second config call, and it carries the whole entry, name and
        // default flag included, not just the id.
        ReadableMap sent = (ReadableMap) host.events("envswitch").get(1);
        assertEquals("Staging", sent.getString("name"));
        assertTrue(sent.getBoolean("default"));
        store("prod");
        module.config(envs(true));
        // The stored prod outranks staging's default flag.
        assertEquals("prod", lastSwitchedId());
        // Staging was passed default true, yet the kept list reports false once a stored choice
        // wins.
        assertFalse(EnvSwitchConfig.shareInstance().getConfigs().get(1).getDefault());
    }

    @Test
    public void constantsGiveManifestDefaultAndStoredChoice() {
        assertEquals("production", module.getConstants().get("DEFAULT_ENV"));
        // No choice is stored yet, so CURRENT_ENV is absent.
        assertNull(module.getConstants().get("CURRENT_ENV"));
        store("dev");
        assertEquals("dev", module.getConstants().get("CURRENT_ENV"));
        // an app whose manifest declares no meta-data keeps the default
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("production", module.getConstants().get("DEFAULT_ENV"));
    }

    @Test
    public void fourthResumeOfDebuggableAppOpensDialogAndTapSwitches() {
        host.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        module.config(envs(true));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // setup already resumed once, so after these two cycles the activity has been resumed
            // three times and no dialog is open.
            c.pause().resume().pause().resume();
            assertNull(ShadowDialog.getLatestDialog());
            // The fourth resume opens the picker.
            c.pause().resume();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // One row per entry, in list order.
            LinearLayout rows = dialog.findViewById(R.id.EnvLayout);
            assertEquals(3, rows.getChildCount());
            assertEquals("Staging", ((TextView) rows.getChildAt(1).findViewById(R.id.EnvTitle)).getText().toString());
            // Staging is checked because it was sent as the default.
            assertTrue(((RadioButton) rows.getChildAt(1).findViewById(R.id.EnvRadioBtn)).isChecked());
            assertFalse(((RadioButton) rows.getChildAt(0).findViewById(R.id.EnvRadioBtn)).isChecked());

            // Tapping prod's radio button closes the dialog, stores prod and emits it.
            rows.getChildAt(2).findViewById(R.id.EnvRadioBtn).performClick();
            assertFalse(dialog.isShowing());
            assertEquals("prod", module.getConstants().get("CURRENT_ENV"));
            assertEquals("prod", lastSwitchedId());
        }
    }

    @Test
    public void releaseBuildOpensNoDialogUnlessAllowed() {
        // Clears the debuggable flag so the app counts as a release build.
        host.app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        module.config(envs(null));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // With setup's resume this makes five resumes, and still no dialog opens.
            for (int i = 0; i < 4; i++) c.pause().resume();
            assertNull(ShadowDialog.getLatestDialog());
            EnvSwitchConfig.shareInstance().setCanSwitchInRelease(true);
            // Once switching in release is allowed, four more resumes open the picker.
            for (int i = 0; i < 4; i++) c.pause().resume();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
