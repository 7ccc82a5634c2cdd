/*
 * Stand-in for the live-video SDK's live-commerce chat row holder (no registry serves the SDK): it
 * reads the bound message into the fields the rows draw from — the sender's nick, type and badge
 * text, the message, the image and its size. A plain text item is a notice ("公告").
 */
package com.easefun.polyv.liveecommerce.modules.chatroom;

import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.cloudclass.chat.PolyvBaseUser;
import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;

import java.util.List;

public class PLVECChatMessageCommonViewHolder<Data extends PLVBaseViewData, Adapter extends PLVECChatMessageAdapter> extends RecyclerView.ViewHolder {

    protected Adapter adapter;
    protected SpannableStringBuilder nickSpan;
    protected CharSequence message;
    protected String userType;
    protected String actor;
    protected String nick;
    protected String chatImgUrl;
    protected int chatImgWidth;
    protected int chatImgHeight;

    public PLVECChatMessageCommonViewHolder(View itemView, Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }

    public void processData(Data data, int position) {
        userType = null;
        actor = null;
        nick = null;
        message = null;
        chatImgUrl = null;
        chatImgWidth = 0;
        chatImgHeight = 0;
        Object item = data.getData();
        if (item instanceof PolyvChatMessage) {
            PolyvChatMessage<?> chatMessage = (PolyvChatMessage<?>) item;
            if (chatMessage.getUser() instanceof PolyvBaseUser) {
                PolyvBaseUser<?> user = (PolyvBaseUser<?>) chatMessage.getUser();
                userType = user.getUserType();
                actor = user.getActor();
                nick = user.getNick();
            }
            message = (CharSequence) chatMessage.getObjects()[0];
            List<PolyvChatMessage.Image> images = chatMessage.getValues();
            if (images != null && !images.isEmpty()) {
                chatImgUrl = images.get(0).getUploadImgUrl();
                if (images.get(0).getSize() != null) {
                    chatImgWidth = (int) images.get(0).getSize().getWidth();
                    chatImgHeight = (int) images.get(0).getSize().getHeight();
                }
            }
        } else if (item instanceof CharSequence) {
            nick = "公告";
            message = (CharSequence) item;
        }
        nickSpan = new SpannableStringBuilder(nick == null ? "" : nick + ": ");
    }

    /**
     * Sizes an image view to the image's shape: its longer side maxDp, its shorter side no less
     * than minDp; an image of unknown size gets a maxDp square.
     */
    protected void fitChatImgWH(int width, int height, ImageView view, int maxDp, int minDp) {
        int max = dp(maxDp);
        int min = dp(minDp);
        int w = max;
        int h = max;
        if (width > 0 && height > 0) {
            if (width >= height) {
                h = Math.max(min, Math.round(max * height / (float) width));
            } else {
                w = Math.max(min, Math.round(max * width / (float) height));
            }
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, itemView.getResources().getDisplayMetrics()));
    }
}
