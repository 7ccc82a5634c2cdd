package com.zendevan.bookmarket;

import static org.junit.Assert.assertNotNull;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.uimanager.ViewManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start example: MainApplication under Robolectric, its packages' modules and view managers
 * created as React Native creates them, their JS names printed, then MainActivity launched.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ReactHost host = new ReactHost();
        for (NativeModule module : host.registry.getAllModules()) {
            System.out.println("module " + module.getName());
        }
        for (ViewManager manager : host.viewManagers()) {
            System.out.println("view   " + manager.getName());
        }
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertNotNull(c.get().getWindow().getDecorView());
            System.out.println("started " + c.get().getComponentName().getClassName());
        }
    }
}
