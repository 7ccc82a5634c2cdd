/*
 * Stand-in for the live-video SDK's live-commerce playback screen (no registry serves the SDK):
 * the live screen's stand-in, showing the video it plays too.
 */
package com.easefun.polyv.liveecommerce.scenes;

import android.os.Bundle;

public class PLVECPlaybackActivity extends PLVECLiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text.append("\nvideo " + getIntent().getStringExtra("vid"));
    }
}
