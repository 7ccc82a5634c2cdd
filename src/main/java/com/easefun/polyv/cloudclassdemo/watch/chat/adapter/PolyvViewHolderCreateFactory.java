/*
 * Builds every chat list row the same way: whatever view type is asked for, it inflates the one
 * receive-message layout, unattached, into a NewPolyvReceiveMessageHolder bound to the given
 * adapter, so per-message differences are handled only at bind time.
 */
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder.NewPolyvReceiveMessageHolder;
import com.easefun.polyv.commonui.R;
import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder;

public class PolyvViewHolderCreateFactory {

    public static ClickableViewHolder createViewHolder(int type, Context context, ViewGroup parent,
                                                       PolyvChatListAdapter adapter) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // 所有类型的消息都使用同一个布局
        return new NewPolyvReceiveMessageHolder(layoutInflater.inflate(R.layout.new_polyv_chat_receive_message_item, parent, false), adapter);
    }
}
