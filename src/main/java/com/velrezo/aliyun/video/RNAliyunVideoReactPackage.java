/*
 * Registers the Aliyun native modules with React Native: the download, music player and auth
 * configuration modules. It also registers the video view manager and the child overlay group
 * manager.
 */
package com.velrezo.aliyun.video;

import com.alivc.player.AliVcMediaPlayer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class RNAliyunVideoReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RnAliDownLoadModule(reactContext));
        modules.add(new RNAliMusicPlayerModule(reactContext));
        modules.add(new AuthRequestConfigureModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The media player SDK is initialised with the React context here, before either view
        // manager is created.
        AliVcMediaPlayer.init(reactContext);
        List<ViewManager> viewManagers = new ArrayList<ViewManager>();
        viewManagers.add(new AliyunVideoViewManager());
        viewManagers.add(new RNVideoChildGroupManager());
        return viewManagers;
    }

}
