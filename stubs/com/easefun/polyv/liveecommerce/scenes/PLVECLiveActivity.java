/*
 * Stand-in for the live-video SDK's live-commerce screen (no registry serves the SDK): a plain
 * screen that shows its channel and viewer and the chat messages the RN side sends it
 * (PLSActionSendMsgEvent).
 */
package com.easefun.polyv.liveecommerce.scenes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.easefun.source.PLSActionSendMsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PLVECLiveActivity extends Activity {

    protected TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(this);
        text.setText("Channel " + getIntent().getStringExtra("channelId") + ", viewer " + getIntent().getStringExtra("viewerName"));
        setContentView(text);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessage(PLSActionSendMsgEvent event) {
        text.append("\n" + event.getMap().get("content"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
