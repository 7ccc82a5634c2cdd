package com.zendevan.bookmarket;

import android.content.Intent;

import com.facebook.react.ReactActivity;
import com.zendevan.bookmarket.module.cppay.CPPayModule;

import io.terminus.envswitch.EnvSwitchConfig;

public class MainActivity extends ReactActivity {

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
        EnvSwitchConfig.shareInstance().onActivityResume(this);
    }
}
