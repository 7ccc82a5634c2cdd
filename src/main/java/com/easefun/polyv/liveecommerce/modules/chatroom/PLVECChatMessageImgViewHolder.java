/*
 * Binds an image chat row. The base class fills the image URL, size and nickname span; this holder
 * then sizes the image view, loads the picture and shows the nickname, and forwards image taps to
 * the adapter.
 */
package com.easefun.polyv.liveecommerce.modules.chatroom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.livecommon.utils.imageloader.PLVImageLoader;
import com.easefun.polyv.liveecommerce.R;

public class PLVECChatMessageImgViewHolder extends PLVECChatMessageCommonViewHolder<PLVBaseViewData, PLVECChatMessageAdapter> {
    /**
     * Field initializers run after the super constructor, so itemView is already set here.
     */
    private ImageView chatImgIv = findViewById(R.id.chat_img_iv);
    private TextView chatMsgTv;

    public PLVECChatMessageImgViewHolder(View itemView, final PLVECChatMessageAdapter adapter) {
        super(itemView, adapter);
        chatImgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // chatImgUrl is read at tap time, so a recycled row reports the URL of its current
                // item.
                adapter.callOnChatImgClick(v, chatImgUrl);
            }
        });
        chatMsgTv = findViewById(R.id.chat_msg_tv);
    }

    @Override
    public void processData(PLVBaseViewData data, int position) {
        // Runs first so the URL, size and nickSpan used below belong to this item.
        super.processData(data, position);
        fitChatImgWH(chatImgWidth, chatImgHeight, chatImgIv, 64, 36);
        PLVImageLoader.getInstance().loadImage(itemView.getContext(), chatImgUrl, R.drawable.plvec_img_site, R.drawable.plvec_img_site, chatImgIv);
        chatMsgTv.setText(nickSpan);
    }
}
