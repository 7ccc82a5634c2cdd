/*
 * Keeps one Robolectric controller per embedded-screen id: startActivity builds and resumes the
 * screen, getActivity looks it up, and destroyActivity removes it and runs it down. The host's
 * lifecycle dispatches are ignored except destroy, which runs down every screen still held.
 */
package com.zendevan.bookmarket;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's ActivityThread can't launch embedded activities: LocalActivityManager's screens
 * are launched by Robolectric instead, one per id as the platform does.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    /**
     * Owns each screen's lifecycle; an id is removed from here before its screen is destroyed.
     */
    private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        // Starting an id that is already held first destroys the old screen, so one id never owns
        // two live screens.
        destroyActivity(id, true);
        try {
            // The intent must name a component; the class is loaded by that name, and an unknown
            // name surfaces as IllegalArgumentException.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume(); // not made visible: the host shows its decor view
            activities.put(id, controller);
            return controller.get().getWindow();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> controller = activities.get(id);
        return controller == null ? null : controller.get();
    }

    @Implementation
    protected Window destroyActivity(String id, boolean finish) {
        // Removed before teardown, so a repeated or unknown id returns null; finish is not
        // consulted.
        ActivityController<? extends Activity> controller = activities.remove(id);
        if (controller == null) return null;
        Window window = controller.get().getWindow();
        controller.pause().stop().destroy();
        return window;
    }

    @Implementation protected void dispatchCreate(android.os.Bundle state) { }
    @Implementation protected void dispatchResume() { }
    @Implementation protected void dispatchPause(boolean finishing) { }
    @Implementation protected void dispatchStop() { }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        // Iterates over a copy of the ids because destroyActivity removes entries from the map
        // while the loop runs.
        for (String id : new java.util.ArrayList<>(activities.keySet())) destroyActivity(id, finishing);
    }
}
