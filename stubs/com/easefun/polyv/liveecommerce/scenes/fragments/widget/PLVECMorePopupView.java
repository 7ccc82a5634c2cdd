/*
 * Stand-in for the live-video SDK's "more" popup (no registry serves the SDK): a row of playback
 * speeds, the current one marked; a tap picks one.
 */
package com.easefun.polyv.liveecommerce.scenes.fragments.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PLVECMorePopupView {

    public static final float[] SPEEDS = {0.5f, 1.0f, 1.25f, 1.5f, 2.0f};

    public interface OnPlaybackMoreClickListener {
        void onChangeSpeedClick(View view, float speed);
    }

    private PopupWindow popup;

    public void showPlaybackMoreLayout(View anchor, float currentSpeed, final OnPlaybackMoreClickListener listener) {
        LinearLayout row = new LinearLayout(anchor.getContext());
        row.setBackgroundColor(Color.parseColor("#CC000000"));
        for (final float speed : SPEEDS) {
            TextView item = new TextView(anchor.getContext());
            item.setText(speed + "x");
            item.setPadding(24, 16, 24, 16);
            item.setTextColor(speed == currentSpeed ? Color.parseColor("#FFA611") : Color.WHITE);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    listener.onChangeSpeedClick(v, speed);
                }
            });
            row.addView(item);
        }
        popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAsDropDown(anchor);
    }
}
