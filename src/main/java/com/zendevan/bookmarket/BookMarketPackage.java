/*
 * Registers the app's own native modules and view managers with React Native. MainApplication's
 * host lists this package, and React Native calls the two factory methods when it builds its
 * registry. Every module receives the same application context, while the view managers take none.
 */
package com.zendevan.bookmarket;

import com.cydelix.module.CydeLixNoPromiseModule;
import com.dorsario.social.share.RCTShareModule;
import com.dorsario.umeng.RNUMengModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.gallelio.react.view.ReactNativeReaderViewManager;
import com.velvanex.module.VelvaNexClientModule;
import com.zendevan.bookmarket.module.filter.FilterViewManager;
import com.zendevan.bookmarket.module.polyv.PLVCorePlayerView;
import com.zendevan.bookmarket.module.polyv.PLVManagerModule;

import io.terminus.envswitch.EnvSwitchModule;

import java.util.Arrays;
import java.util.List;

/**
 * The app's own modules and views, those that no other package registers.
 */
public class BookMarketPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new instances. The list from Arrays.asList is fixed-size, and the
        // modules keep the order written here.
        return Arrays.<NativeModule>asList(
                new EnvSwitchModule(reactContext),
                new CydeLixNoPromiseModule(reactContext),
                new RNUMengModule(reactContext),
                new VelvaNexClientModule(reactContext),
                new RCTShareModule(reactContext),
                new PLVManagerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The filter view, the reader view and the player view are the JS-visible native views.
        // PLVCorePlayerView relies on MainActivity's activity manager to embed its screens.
        return Arrays.<ViewManager>asList(
                new FilterViewManager(),
                new ReactNativeReaderViewManager(),
                new PLVCorePlayerView());
    }
}
