/*
 * The React Native host activity for the "bookmarket" JS component. It drives a
 * LocalActivityManager through its own lifecycle, so activities embedded in React views are
 * created, resumed, paused, stopped and destroyed along with it. It also forwards activity results
 * to CPPayModule's singleton.
 */
package com.zendevan.bookmarket;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.zendevan.bookmarket.module.cppay.CPPayModule;

import io.terminus.envswitch.EnvSwitchConfig;

public class MainActivity extends ReactActivity {

    /** Hosts the live-class screens that PLVCorePlayerView embeds in its RN view. */
    public LocalActivityManager mActivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing true selects single mode, which keeps at most one embedded activity resumed at a
        // time.
        mActivityManager = new LocalActivityManager(this, true);
        // dispatchCreate must run before anything is started through the manager. It also restores
        // embedded state from the saved bundle.
        mActivityManager.dispatchCreate(savedInstanceState);
    }

    /** The component that the JS side registers with AppRegistry. */
    @Override
    protected String getMainComponentName() {
        return "bookmarket";
    }

    /** The payment screen's result settles CPPayModule's pending promise. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CPPayModule.getSingleton().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityManager.dispatchResume();
        // The environment switcher is told about every resume, after the embedded activities have
        // been resumed.
        EnvSwitchConfig.shareInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the embedded activities whether they are being finished together with
        // the host.
        mActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        // This runs before super.onDestroy, so embedded activities are torn down while the host
        // activity is still intact.
        mActivityManager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }
}
