package com.dorsario.social.wechat.wxapi;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dorsario.social.base.TerminusSocialManager;

public class WXEntryActivity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the launch intent on with request and result code 10001, then closes at once.
        TerminusSocialManager.getInstance().handleActivityResult(10001,10001,getIntent());
        finish();
    }


}
