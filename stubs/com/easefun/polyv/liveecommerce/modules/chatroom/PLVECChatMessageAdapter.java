/*
 * Stand-in for the live-video SDK's live-commerce chat list (no registry serves the SDK): text
 * rows (item type 1) and image rows (item type 2), and the image clicks they hand back.
 */
package com.easefun.polyv.liveecommerce.modules.chatroom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.liveecommerce.R;

import java.util.ArrayList;
import java.util.List;

public class PLVECChatMessageAdapter extends RecyclerView.Adapter<PLVECChatMessageCommonViewHolder> {

    public static final int ITEMTYPE_SPEAK = 1;
    public static final int ITEMTYPE_IMG = 2;

    public interface OnViewActionListener {
        void onChatImgClick(View view, String imgUrl);
    }

    private final List<PLVBaseViewData> dataList = new ArrayList<>();
    private OnViewActionListener onViewActionListener;

    public void setOnViewActionListener(OnViewActionListener listener) {
        this.onViewActionListener = listener;
    }

    public void callOnChatImgClick(View view, String imgUrl) {
        if (onViewActionListener != null) {
            onViewActionListener.onChatImgClick(view, imgUrl);
        }
    }

    public List<PLVBaseViewData> getDataList() {
        return dataList;
    }

    public void addDataListChanged(List<PLVBaseViewData> added) {
        int start = dataList.size();
        dataList.addAll(added);
        notifyItemRangeInserted(start, added.size());
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getItemType();
    }

    @Override
    public PLVECChatMessageCommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEMTYPE_IMG) {
            return new PLVECChatMessageImgViewHolder(inflater.inflate(R.layout.plvec_chat_message_img_item, parent, false), this);
        }
        return new PLVECChatMessageSpeakViewHolder(inflater.inflate(R.layout.plvec_chat_message_speak_item, parent, false), this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(PLVECChatMessageCommonViewHolder holder, int position) {
        holder.processData(dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
