/*
 * Stand-in for the live-video SDK's cloud-class screen (no registry serves the SDK): a plain
 * screen that shows the channel, user and play type it was started with.
 */
package com.easefun.polyv.cloudclassdemo.watch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PolyvCloudClassHomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Class " + getIntent().getStringExtra("channelid") + " for " + getIntent().getStringExtra("userid")
                + ", play type " + getIntent().getIntExtra("playtype", 0));
        setContentView(text);
    }
}
