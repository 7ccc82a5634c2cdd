/*
 * Stand-in for the live-video SDK's like button (no registry serves the SDK): a button whose
 * clicks also go to a second listener.
 */
package com.easefun.polyv.liveecommerce.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PLVECLikeIconView extends TextView {

    private OnClickListener buttonListener;

    public PLVECLikeIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (buttonListener != null) {
            buttonListener.onClick(this);
        }
        return handled;
    }
}
