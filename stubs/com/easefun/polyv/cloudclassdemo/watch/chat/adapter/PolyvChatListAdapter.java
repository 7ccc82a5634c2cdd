/*
 * Stand-in for the live-video SDK's chat list of the cloud-class screen (no registry serves the
 * SDK): its rows come from PolyvViewHolderCreateFactory.
 */
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder;

import java.util.List;

public class PolyvChatListAdapter extends RecyclerView.Adapter<ClickableViewHolder> {

    private final List<Object> messages;

    public PolyvChatListAdapter(List<Object> messages) {
        this.messages = messages;
    }

    /** A message that arrives is added at the end of the list. */
    public void addMessage(Object message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public ClickableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PolyvViewHolderCreateFactory.createViewHolder(viewType, parent.getContext(), parent, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ClickableViewHolder holder, int position) {
        holder.bind(messages.get(position), position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
