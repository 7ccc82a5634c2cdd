/*
 * Stand-in for the live-video SDK's chat row holder (no registry serves the SDK): binds a message
 * (custom messages apart) and copies a message's text on a long click.
 */
package com.easefun.polyv.commonui.adapter.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.cloudclass.chat.send.custom.PolyvCustomEvent;
import com.easefun.polyv.commonui.adapter.itemview.IPolyvCustomMessageBaseItemView;

public abstract class ClickableViewHolder<M, Q extends RecyclerView.Adapter> extends RecyclerView.ViewHolder {

    protected View parentView;
    protected Context context;
    protected Q adapter;

    public ClickableViewHolder(View itemView, Q adapter) {
        super(itemView);
        this.parentView = itemView;
        this.context = itemView.getContext();
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) parentView.findViewById(id);
    }

    /** Binds one message of the list. */
    public void bind(M message, int position) {
        if (message instanceof PolyvCustomEvent) {
            processCustomMessage((PolyvCustomEvent) message, position);
        } else {
            processNormalMessage(message, position);
        }
    }

    /** A long press on a message copies its text. */
    public void processItemLongClick(View view, boolean isReceive, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text));
    }

    public abstract void processNormalMessage(M message, int position);

    public abstract void processCustomMessage(PolyvCustomEvent customEvent, int position);

    public abstract <T> IPolyvCustomMessageBaseItemView createItemView(PolyvCustomEvent<T> customEvent);
}
