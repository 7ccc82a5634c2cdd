/*
 * Binds a text chat row after the base class fills nick, actor, userType, message and nickSpan.
 * Manager, teacher and assistant senders get a badge holding actor, painted in front of a white
 * nickname on a role background. Any other sender gets a nickname colored by row position. Both
 * paths write into the one message TextView and replace the text the first setText put there,
 * except when a non-role sender has an empty nick.
 */
package com.easefun.polyv.liveecommerce.modules.chatroom;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.view.TextDrawable;
import com.easefun.polyv.liveecommerce.view.TextDrawableSpan;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.StringUtils;

public class PLVECChatMessageSpeakViewHolder extends PLVECChatMessageCommonViewHolder<PLVBaseViewData, PLVECChatMessageAdapter> {
    final String PLACEHOLDER = " ";
    /**
     * Each flag field is overwritten with actor whenever its branch binds a row, so these starting
     * labels last only until then.
     */
    String userFlag = "管理员", flag = PLACEHOLDER + userFlag + PLACEHOLDER;
    String userFlagTeacher = "主持人", flagTeacher = PLACEHOLDER + userFlagTeacher + PLACEHOLDER;
    String userFlagAss = "助教", flagAss = PLACEHOLDER + userFlagAss + PLACEHOLDER;

    protected TextView chatMsgTv;
    /**
     * Used only for its text size, which becomes the badge's text size.
     */
    protected TextView tv_default;


    public PLVECChatMessageSpeakViewHolder(View itemView, PLVECChatMessageAdapter adapter) {
        super(itemView, adapter);
        chatMsgTv = findViewById(R.id.chat_msg_tv);
        tv_default = findViewById(R.id.chat_msg_tv_def);
    }

    @Override
    public void processData(PLVBaseViewData data, int position) {
        super.processData(data, position);
        // append changes nickSpan itself, so the shared builder now holds nick plus message. This
        // text stays only if acceptReceiveMessage returns early.
        chatMsgTv.setText(nickSpan.append(message));
        // The substitute applies to the text built below, not to what was just shown.
        if (StringUtils.isEmpty(message)) message = "This is a null message";
        if (StringUtils.equals("manager", userType)) {//管理员
            flag = PLACEHOLDER + actor + PLACEHOLDER;
            TextDrawable textDrawable = new TextDrawable(Color.parseColor("#FF85FB"), flag, Color.WHITE, tv_default.getTextSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(flag).append(PLACEHOLDER + nick + ":   ").append(message);
            // The drawable span replaces the padded actor characters with the painted badge.
            builder.setSpan(new TextDrawableSpan(textDrawable), 0, flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
            // Colors only the nick, starting one past the badge to skip the space. With actor 管理员
            // the badge text is five characters, so nick Tom covers 6 to 9.
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), flag.length() + 1, flag.length() + 1 + nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatMsgTv.setBackgroundResource(R.drawable.plvec_chat_item_manager_bg);
            chatMsgTv.setText(builder);
        } else if (StringUtils.equals("teacher", userType)) {//主持人
            flagTeacher = PLACEHOLDER + actor + PLACEHOLDER;
            TextDrawable textDrawable = new TextDrawable(Color.parseColor("#C62F2E"), flagTeacher, Color.WHITE, tv_default.getTextSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(flagTeacher).append(PLACEHOLDER + nick + ":   ").append(message);
            builder.setSpan(new TextDrawableSpan(textDrawable), 0, flagTeacher.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), flagTeacher.length() + 1, flagTeacher.length() + 1 + nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatMsgTv.setBackgroundResource(R.drawable.plvec_chat_item_teacher_bg);
            chatMsgTv.setText(builder);
        } else if (StringUtils.equals("assistant", userType)) {//助教
            flagAss = PLACEHOLDER + actor + PLACEHOLDER;
            TextDrawable textDrawable = new TextDrawable(Color.parseColor("#26A7FF"), flagAss, Color.WHITE, tv_default.getTextSize());
            SpannableStringBuilder builder = new SpannableStringBuilder(flagAss).append(PLACEHOLDER + nick + ":   ").append(message);
            builder.setSpan(new TextDrawableSpan(textDrawable), 0, flagAss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), flagAss.length() + 1, flagAss.length() + 1 + nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatMsgTv.setBackgroundResource(R.drawable.plvec_chat_item_assistant_bg);
            chatMsgTv.setText(builder);
        } else {// 接收并渲染新发送来的聊天室消息
            // A row recycled from a role message gets the plain background back.
            chatMsgTv.setBackgroundResource(R.color.plvec_chat_item_bg);
            acceptReceiveMessage(userType, nick, message, position);
        }

    }

    private void acceptReceiveMessage(String senderType, String nick, CharSequence content, int position) {
        // With no nick, the row keeps the text set at the start of processData.
        if (TextUtils.isEmpty(nick))
            return;
        // Replaces the base-class nickSpan with a new builder, dropping the message appended
        // earlier.
        nickSpan = new SpannableStringBuilder(nick);
        // A 公告 sender keeps the default text color.
        if (!"公告".equals(nick)) {
            // Colors cycle every four rows: row 5 gives level 1 and the first color, and row 8
            // gives level 0.
            int level = position % 4;
            if (level == 1)
                nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F9FF59")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (level == 2)
                nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8DFF8F")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (level == 3)
                nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#74EDFF")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else if (level == 0)
                nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9BEC")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        nickSpan.append(":  ");
        chatMsgTv.setText(nickSpan.append(content));
    }
}
