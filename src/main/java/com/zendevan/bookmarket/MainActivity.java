package com.zendevan.bookmarket;

import com.facebook.react.ReactActivity;

import io.terminus.envswitch.EnvSwitchConfig;

public class MainActivity extends ReactActivity {

    /** The component that the JS side registers with AppRegistry. */
    @Override
    protected String getMainComponentName() {
        return "bookmarket";
    }

    @Override
    protected void onResume() {
        super.onResume();
        EnvSwitchConfig.shareInstance().onActivityResume(this);
    }
}
