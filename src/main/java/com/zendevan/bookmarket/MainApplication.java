/*
 * The application entry point. It loads React Native's native libraries, registers a WeChat
 * channel with the social manager using the app id from resources, and owns the single
 * ReactNativeHost. That host's package list decides which native modules and views JS can reach.
 * The class also implements the video library's IMainActivityIntent callback, which opens
 * MainActivity from any context.
 */
package com.zendevan.bookmarket;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.wechat.TerminusSocialWechatChannel;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.velrezo.aliyun.video.RNAliyunVideoReactPackage;
import com.velrezo.aliyun.video.music.interfaces.IMainActivityIntent;
import com.zendevan.bookmarket.module.cppay.CPPayPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication, IMainActivityIntent {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the host loads the JS bundle packaged with the app
            // instead of asking a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Modules and views from all four packages are merged into one registry.
            // MainReactPackage supplies React Native's core modules.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new BookMarketPackage(),
                    new CPPayPackage(),
                    new RNAliyunVideoReactPackage());
        }

        @Override
        protected String getJSMainModuleName() {
            // The name of the JS entry module that the bundle is built from.
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before anything loads React Native's native libraries. Passing false means
        // the app is not using a native exopackage.
        SoLoader.init(this, /* native exopackage */ false);
        TerminusSocialWechatChannel wechat = new TerminusSocialWechatChannel();
        // The channel is initialised with the app id before it is registered, so the manager only
        // ever holds a configured channel.
        wechat.channelInit(this, getString(R.string.wechat_app_id), null);
        TerminusSocialManager.getInstance().registerChannel(wechat);
    }

    /** A long press of the headset button opens the app. */
    @Override
    public void gotoMainActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity. Android
        // rejects startActivity from a non-activity context without this flag.
        context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
