/*
 * Stand-in for the live-video SDK's welcome banner (no registry serves the SDK): it greets the
 * viewer who entered the room.
 */
package com.easefun.polyv.liveecommerce.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent;

public class PLVECGreetingView extends TextView {

    public PLVECGreetingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void acceptGreetingMessage(PolyvLoginEvent event) {
        setText("欢迎 " + event.getUser().getNick() + " 进入直播间");
        setVisibility(VISIBLE);
    }
}
