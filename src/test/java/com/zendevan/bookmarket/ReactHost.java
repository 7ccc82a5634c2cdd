/*
 * Builds, per instance, a React Native environment in which a test can reach the app's native
 * modules and view managers by JS name and read what they sent to JS. The constructor binds a
 * fresh context to the fake catalyst and feeds every package of MainApplication's instance manager
 * into one registry. Views are created through that same instance manager's view managers, and
 * events are read back from the catalyst's recorded JS calls.
 */
package com.zendevan.bookmarket;

import android.view.View;
import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/**
 * React Native's part in tests: the app's MainApplication packages joined into one native module
 * registry and one list of view managers, on a context whose JS calls the fake catalyst records.
 */
public final class ReactHost {
    public final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    public final ReactApplicationContext context = new ReactApplicationContext(app);
    public final FakeCatalystInstance catalyst = new FakeCatalystInstance();
    public final ReactInstanceManager instanceManager = app.getReactNativeHost().getReactInstanceManager();
    public final NativeModuleRegistry registry;

    public ReactHost() {
        // Bound before the registry is built, so modules made from this context reach the fake
        // catalyst when they call JS.
        context.initializeWithInstance(catalyst.instance);
        NativeModuleRegistryBuilder builder = new NativeModuleRegistryBuilder(context, instanceManager);
        for (ReactPackage reactPackage : instanceManager.getPackages()) {
            builder.processPackage(reactPackage);
        }
        registry = builder.build();
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        // The cast is unchecked: asking for the wrong module type fails with ClassCastException
        // where the result is assigned.
        return (T) registry.getModule(name);
    }

    public List<ViewManager> viewManagers() {
        return instanceManager.getOrCreateViewManagers(context);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewManager> T viewManager(String name) {
        for (ViewManager manager : viewManagers()) {
            if (manager.getName().equals(name)) return (T) manager;
        }
        // Fails the test outright when no manager reports that name, rather than returning null.
        throw new AssertionError("no view manager " + name);
    }

    /** A view of the named manager, created with these props as the UI manager creates it. */
    @SuppressWarnings("unchecked")
    public <V extends View> V createView(String manager, ReadableMap props) {
        ThemedReactContext themed = new ThemedReactContext(context, context);
        // Each view gets tag 1, a themed context over the host's context, and a fresh responder
        // handler.
        return (V) viewManager(manager).createView(1, themed, new ReactStylesDiffMap(props), null, new JSResponderHandler());
    }

    /** The data of each RCTDeviceEventEmitter.emit(name, data) so far. */
    public List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (FakeCatalystInstance.JsCall call : catalyst.jsCalls) {
            // Only the method name and first argument are compared; the second argument is the
            // event payload, kept in call order.
            if (call.method.equals("emit") && name.equals(call.args.get(0))) found.add(call.args.get(1));
        }
        return found;
    }
}
