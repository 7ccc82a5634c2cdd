/*
 * Binds one chat row for each kind of chat data the adapter hands it: live speech, image and
 * teacher-answer events, history and playback records, a fixed greeting for the question tips
 * event, and custom events. processNormalMessage routes to processReceiveMessage, which copies the
 * sender and content of whichever type matched into fields and locals, sizes and loads any image
 * into chatImg, then writes one line into chatMsgTv: a drawn role badge plus white nick for
 * manager, teacher and assistant senders, or a nick colored by row position for everyone else.
 * Custom events only set the nick and the typeTv role label.
 */
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easefun.polyv.businesssdk.sub.gif.GifSpanTextView;
import com.easefun.polyv.cloudclass.chat.PolyvChatAuthorization;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvTAnswerEvent;
import com.easefun.polyv.cloudclass.chat.history.PolyvChatImgHistory;
import com.easefun.polyv.cloudclass.chat.history.PolyvSpeakHistory;
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackImg;
import com.easefun.polyv.cloudclass.chat.playback.PolyvChatPlaybackSpeak;
import com.easefun.polyv.cloudclass.chat.send.custom.PolyvCustomEvent;
import com.easefun.polyv.cloudclass.model.PolyvChatQuoteVO;
import com.easefun.polyv.cloudclassdemo.watch.chat.PolyvChatPrivateFragment;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.itemview.PolyvItemViewFactoy;
import com.easefun.polyv.commonui.R;
import com.easefun.polyv.commonui.adapter.itemview.IPolyvCustomMessageBaseItemView;
import com.easefun.polyv.commonui.adapter.viewholder.ClickableViewHolder;
import com.easefun.polyv.commonui.widget.PolyvCircleProgressView;
import com.easefun.polyv.livecommon.utils.imageloader.PLVImageLoader;
import com.easefun.polyv.liveecommerce.scenes.fragments.utils.PolyvWebUtils;
import com.easefun.polyv.liveecommerce.view.TextDrawable;
import com.easefun.polyv.liveecommerce.view.TextDrawableSpan;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.StringUtils;

/*收到的消息 和 从历史记录人获得的聊天记录消息*/
public class NewPolyvReceiveMessageHolder extends ClickableViewHolder<Object, PolyvChatListAdapter> {
    public ImageView avatar;
    /**
     * Aliased to chatMsgTv by initCommonView, so a custom event's nick and a normal message's
     * whole line land in the same TextView and overwrite each other.
     */
    public TextView nickTv;
    public GifSpanTextView receiveMessage;
    public GifSpanTextView quoteMessage;
    public TextView quoteNickTv;
    public ImageView chatImg;
    public ImageView quoteImg;
    public LinearLayout quoteLayout;
    public View quoteDivider;
    public PolyvCircleProgressView imgLoading;
    /**
     * Rebuilt on each plain-line bind in acceptReceiveMessage; kept as a field because the nick
     * prefix is built inside the adapter check and the message is appended to it afterwards.
     */
    protected SpannableStringBuilder nickSpan;
    /**
     * Sender values for the row being bound; they live across binds, which is why
     * processReceiveMessage resets them first.
     */
    private String userType;
    private String actor;
    private String nick;
    private String pic;

    /**
     * Role label filled only by custom events; processReceiveMessage hides it on every supported
     * normal message so a label left by a reused custom row does not stay visible.
     */
    public TextView typeTv;

    //  通用布局相关
    public TextView tv_default;
    public TextView chatMsgTv;

    /**
     * Only the shared views are looked up here: processReceiveMessage draws every message into
     * chatMsgTv, an image message's image into chatImg, and takes its text size from tv_default.
     * A custom message puts its sender's nick on the message line and its actor in typeTv.
     */
    public NewPolyvReceiveMessageHolder(View parentView, PolyvChatListAdapter adapter) {
        super(parentView, adapter);
        initCommonView();
    }

    private void initView() {
        receiveMessage = $(R.id.gtv_receive_message);
        chatImg = $(R.id.iv_chat_img);
        imgLoading = $(R.id.cpv_img_loading);
        quoteMessage = $(R.id.gtv_quote_message);
        quoteNickTv = $(R.id.tv_quote_nick);
        quoteLayout = $(R.id.ll_quote);
        quoteImg = $(R.id.iv_quote_img);
        quoteDivider = $(R.id.quote_divider);

        receiveMessage.setWebLinkClickListener(new GifSpanTextView.WebLinkClickListener() {
            @Override
            public void webLinkOnClick(String link) {
                PolyvWebUtils.openWebLink(link, context);
            }
        });
        receiveMessage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                processItemLongClick(receiveMessage, true, receiveMessage.getText().toString());
                return true;
            }
        });
    }

    private void initCommonView() {
        // View对象赋值
        chatMsgTv = parentView.findViewById(R.id.chat_msg_tv);

        tv_default = parentView.findViewById(R.id.chat_msg_tv_def);
        chatImg = parentView.findViewById(R.id.iv_chat_img);
        // Not looked up separately, so anything written through nickTv replaces the message line
        // in chatMsgTv.
        nickTv = chatMsgTv;
        typeTv = parentView.findViewById(R.id.tv_type);
    }

    @Override
    public void processNormalMessage(Object data, int position) {
        // Every non-custom item, whatever its class, goes through the same type switch, and a
        // class it does not recognise collapses the row instead of throwing.
        processReceiveMessage(data, position);
    }

    @Override
    public void processCustomMessage(PolyvCustomEvent polyvCustomEvent, int position) {
        // Only the sender's nick and role label are drawn here; the event's payload is not read by
        // this holder.
        PolyvCustomEvent.UserBean userBean = polyvCustomEvent.getUser();
        displayCommonView(userBean);
    }

    @Override
    public <T> IPolyvCustomMessageBaseItemView createItemView(PolyvCustomEvent<T> polyvCustomEvent) {
        // The item view is picked by the event's EVENT name through PolyvItemViewFactoy and built
        // with this holder's context.
        return PolyvItemViewFactoy.createItemView(polyvCustomEvent.getEVENT(), context);
    }

    /**
     * A null user returns before any view is touched. Otherwise the nick replaces the whole text
     * of chatMsgTv, and typeTv is shown with the sender's actor and colors when an authorization
     * exists, hidden when it does not.
     */
    private void displayCommonView(PolyvCustomEvent.UserBean userBean) {
        if (userBean == null) {
            return;
        }

        nickTv.setText(userBean.getNick());
        PolyvCustomEvent.UserBean.AuthorizationBean authorization = userBean.getAuthorization();
        if (authorization != null) {
            fillActorView(authorization.getActor(), authorization.getBgColor(), authorization.getFColor());
        } else {
            typeTv.setVisibility(View.GONE);
        }
    }

    /**
     * userType, actor, nick and pic are fields, not locals. They are cleared first, so a branch
     * that skips them, such as playback data with a null user, shows no earlier sender.
     */
    private void processReceiveMessage(Object data, int position) {
        CharSequence msg = null;
        userType = null;
        actor = null;
        nick = null;
        pic = null;

        PolyvChatQuoteVO quoteVO = null;
        // imgUrl stays null for text messages, and later decides whether chatImg is shown or
        // hidden; sizes left at 0 mean wrap content.
        String imgUrl = null;
        int imgHeight = 0;
        int imgWidth = 0;
        PolyvChatAuthorization authorization = null;

        // The text is the first element of getObjects cast to CharSequence, so an empty array
        // throws ArrayIndexOutOfBoundsException and a non-text element throws ClassCastException.
        if (data instanceof PolyvSpeakEvent) {
            userType = ((PolyvSpeakEvent) data).getUser().getUserType();
            actor = ((PolyvSpeakEvent) data).getUser().getActor();
            nick = ((PolyvSpeakEvent) data).getUser().getNick();
            pic = ((PolyvSpeakEvent) data).getUser().getPic();
            msg = (CharSequence) ((PolyvSpeakEvent) data).getObjects()[0];
            PolyvSpeakEvent.UserBean.AuthorizationBean authorizationBean = ((PolyvSpeakEvent) data).getUser().getAuthorization();
            if (authorizationBean != null) {
                // PolyvChatAuthorization takes the text color before the background color, the
                // reverse of the argument order fillActorView uses.
                authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
            }
            if (((PolyvSpeakEvent) data).getQuote() != null) {
                quoteVO = ((PolyvSpeakEvent) data).getQuote();
            }
        } else if (data instanceof PolyvChatImgEvent) {
            userType = ((PolyvChatImgEvent) data).getUser().getUserType();
            actor = ((PolyvChatImgEvent) data).getUser().getActor();
            nick = ((PolyvChatImgEvent) data).getUser().getNick();
            pic = ((PolyvChatImgEvent) data).getUser().getPic();
            imgUrl = ((PolyvChatImgEvent) data).getValues().get(0).getUploadImgUrl();
            imgHeight = (int) ((PolyvChatImgEvent) data).getValues().get(0).getSize().getHeight();
            imgWidth = (int) ((PolyvChatImgEvent) data).getValues().get(0).getSize().getWidth();
            msg = null;
            PolyvChatImgEvent.UserBean.AuthorizationBean authorizationBean = ((PolyvChatImgEvent) data).getUser().getAuthorization();
            if (authorizationBean != null) {
                authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
            }
        } else if (data instanceof PolyvChatPrivateFragment.PolyvQuestionTipsEvent) {
            // 讲师欢迎
            userType = "teacher";
            actor = "讲师";
            nick = "讲师";
            pic = "http://livestatic.videocc.net/uploaded/images/webapp/avatar/default-teacher.png";
            msg = "同学，您好！请问有什么问题吗？";
        } else if (data instanceof PolyvSpeakHistory) {
            userType = ((PolyvSpeakHistory) data).getUser().getUserType();
            actor = ((PolyvSpeakHistory) data).getUser().getActor();
            nick = ((PolyvSpeakHistory) data).getUser().getNick();
            pic = ((PolyvSpeakHistory) data).getUser().getPic();
            msg = (CharSequence) (((PolyvSpeakHistory) data).getObjects()[0]);
            PolyvSpeakHistory.UserBean.AuthorizationBean authorizationBean = ((PolyvSpeakHistory) data).getUser().getAuthorization();
            if (authorizationBean != null) {
                authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
            }
            if (((PolyvSpeakHistory) data).getQuote() != null) {
                quoteVO = ((PolyvSpeakHistory) data).getQuote();
            }
        } else if (data instanceof PolyvChatImgHistory) {
            userType = ((PolyvChatImgHistory) data).getUser().getUserType();
            actor = ((PolyvChatImgHistory) data).getUser().getActor();
            nick = ((PolyvChatImgHistory) data).getUser().getNick();
            pic = ((PolyvChatImgHistory) data).getUser().getPic();
            imgUrl = ((PolyvChatImgHistory) data).getContent().getUploadImgUrl();
            imgHeight = (int) ((PolyvChatImgHistory) data).getContent().getSize().getHeight();
            imgWidth = (int) ((PolyvChatImgHistory) data).getContent().getSize().getWidth();
            msg = null;
            PolyvChatImgHistory.UserBean.AuthorizationBean authorizationBean = ((PolyvChatImgHistory) data).getUser().getAuthorization();
            if (authorizationBean != null) {
                authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
            }
        } else if (data instanceof PolyvTAnswerEvent) {
            userType = ((PolyvTAnswerEvent) data).getUser().getUserType();
            actor = ((PolyvTAnswerEvent) data).getUser().getActor();
            nick = ((PolyvTAnswerEvent) data).getUser().getNick();
            pic = ((PolyvTAnswerEvent) data).getUser().getPic();
            msg = (CharSequence) ((PolyvTAnswerEvent) data).getObjects()[0];
            PolyvTAnswerEvent.UserBean.AuthorizationBean authorizationBean = ((PolyvTAnswerEvent) data).getUser().getAuthorization();
            if (authorizationBean != null) {
                authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
            }
        } else if (data instanceof PolyvChatPlaybackImg) {
            PolyvChatPlaybackImg timedImgEvent = ((PolyvChatPlaybackImg) data);

            // A playback record without a user keeps every sender field and msg cleared; the row
            // then falls to the plain branch with a null nick and shows only the null-message
            // placeholder.
            if (timedImgEvent.getUser() != null) {
                userType = timedImgEvent.getUser().getUserType();
                actor = timedImgEvent.getUser().getActor();
                nick = timedImgEvent.getUser().getNick();
                pic = timedImgEvent.getUser().getPic();
                // Without content or a size the row stays text-only, and the authorization is
                // skipped too because it is read inside this check.
                if (timedImgEvent.getContent() != null && timedImgEvent.getContent().getSize() != null) {
                    imgUrl = timedImgEvent.getContent().getUploadImgUrl();
                    imgHeight = (int) timedImgEvent.getContent().getSize().getHeight();
                    imgWidth = (int) timedImgEvent.getContent().getSize().getWidth();
                    PolyvChatUser.AuthorizationBean authorizationBean = timedImgEvent.getUser().getAuthorization();
                    if (authorizationBean != null) {
                        authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
                    }
                }
                // 测试用的
                msg = "This is a 图片消息";
            }
            // The quote is taken even when the user is missing.
            if (timedImgEvent.getQuote() != null) {
                quoteVO = timedImgEvent.getQuote();
            }
        } else if (data instanceof PolyvChatPlaybackSpeak) {
            PolyvChatPlaybackSpeak timedTextEvent = ((PolyvChatPlaybackSpeak) data);
            // Same null-user rule as playback images: no user means no sender fields and no text.
            if (timedTextEvent.getUser() != null) {
                userType = timedTextEvent.getUser().getUserType();
                actor = timedTextEvent.getUser().getActor();
                nick = timedTextEvent.getUser().getNick();
                pic = timedTextEvent.getUser().getPic();
                msg = (CharSequence) timedTextEvent.getObjects()[0];
                PolyvChatUser.AuthorizationBean authorizationBean = timedTextEvent.getUser().getAuthorization();
                if (authorizationBean != null) {
                    authorization = new PolyvChatAuthorization(authorizationBean.getActor(), authorizationBean.getFColor(), authorizationBean.getBgColor());
                }
            }
            if (timedTextEvent.getQuote() != null) {
                quoteVO = timedTextEvent.getQuote();
            }
        } else {
            // 不支持的消息类型：把条目收起为零尺寸
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
            // Only size and margins change; returning here skips every view write, so the
            // collapsed row keeps whatever text it had.
            layoutParams.setMargins(0, 0, 0, 0);
            itemView.setLayoutParams(layoutParams);
            return;
        }
        // A row collapsed for an unsupported message gets its size back.
        ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
        // The test keys on exactly 0 by 0, the size the unsupported branch sets, so rows sized any
        // other way are left untouched.
        if (itemParams != null && itemParams.width == 0 && itemParams.height == 0) {
            itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(itemParams);
        }
        // Hidden for every supported normal message; only custom events show this label.
        typeTv.setVisibility(View.GONE);
        // Null or empty text is replaced, so every branch below always has something to append
        // after the nick. An image message shows its image instead, scaled to fit 120dp.
        if (StringUtils.isEmpty(msg)) {
            // Example: a speech event with empty text shows "This is a null message", while an
            // image event gets an empty string so the line holds just the nick next to the
            // picture.
            msg = imgUrl == null ? "This is a null message" : "";
        }
        if (imgUrl != null) {
            // The longer side is scaled down to 120dp and smaller images are never enlarged.
            // Example at density 3: 120dp is 360px, a 1080x720 image gives scale 360/1080, so
            // 360x240; a 200x100 image gives 1.8, capped at 1, so it stays 200x100. Math.max(1,
            // ...) avoids dividing by zero when both sides are 0.
            float scale = Math.min(1f, ConvertUtils.dp2px(120) / (float) Math.max(1, Math.max(imgWidth, imgHeight)));
            ViewGroup.LayoutParams imgParams = chatImg.getLayoutParams();
            // A side of 0 or less stays wrap content, so the loaded picture decides that
            // dimension.
            imgParams.width = imgWidth > 0 ? Math.round(imgWidth * scale) : ViewGroup.LayoutParams.WRAP_CONTENT;
            imgParams.height = imgHeight > 0 ? Math.round(imgHeight * scale) : ViewGroup.LayoutParams.WRAP_CONTENT;
            chatImg.setLayoutParams(imgParams);
            // The picture loads through PLVImageLoader after the view is resized, so it fills the
            // computed box.
            PLVImageLoader.getInstance().loadImage(context, imgUrl, chatImg);
            chatImg.setVisibility(View.VISIBLE);
        } else {
            chatImg.setVisibility(View.GONE);
        }

//        判断身份，是管理员就显示管理员
//        设置权限框颜色
        if (StringUtils.equals("manager", userType)) {
            // The field is overwritten with the sender's actor padded by one space on each side,
            // so the badge shows the actor, not the default the field started with.
            flag = PLACEHOLDER + actor + PLACEHOLDER;
            TextDrawable first = new TextDrawable(Color.parseColor("#FF85FB"), // 设置权限框背景
                    flag, // 设置权限框内容
                    Color.WHITE,  // 设置权限框文字颜色
                    tv_default.getTextSize()); // tv_default是 默认用来获取设备文字大小的view，我们只获取文字大小，其颜色，样式等不生效
            // 设置聊天框内容
            SpannableStringBuilder builder = new SpannableStringBuilder(flag).append(PLACEHOLDER + nick + ":   ").append(msg);
            // TextDrawableSpan replaces the badge characters with the drawn badge, so those
            // characters are not shown as plain text.
            builder.setSpan(new TextDrawableSpan(first), 0, flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  "); // 占位字符
            // Starts one past the badge to skip the space and covers exactly nick.length()
            // characters. Example: actor "x y" gives flag " x y " of length 5; with nick "ab" the
            // span runs from 6 to 8, covering "ab".
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), flag.length() + 1, flag.length() + 1 + nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置显示用户昵称框内的文字
            // Each role has its own row background; the plain branch resets it, so a reused row
            // never keeps a badge background.
            chatMsgTv.setBackgroundResource(R.drawable.plvec_chat_item_manager_bg); // 设置聊天框背景
            chatMsgTv.setText(builder); // 设置聊天框的文字内容
        }
//        判断身份，是老师就显示老师
        else if (StringUtils.equals("teacher", userType)) {
            // Same layout and span offsets as the manager branch, with the teacher badge color and
            // background.
            flagTeacher = PLACEHOLDER + actor + PLACEHOLDER;
            TextDrawable first = new TextDrawable(Color.parseColor("#C62F2E"), // 权限背景
                    flagTeacher,  // 权限内容
                    Color.WHITE,  // 权限文字颜色
                    tv_default.getTextSize());
            // 设置聊天框内容
            SpannableStringBuilder builder = new SpannableStringBuilder(flagTeacher).append(PLACEHOLDER + nick + ":   ").append(msg);
            builder.setSpan(new TextDrawableSpan(first), 0, flagTeacher.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), flagTeacher.length() + 1, flagTeacher.length() + 1 + nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatMsgTv.setBackgroundResource(R.drawable.plvec_chat_item_teacher_bg);
            chatMsgTv.setText(builder); // 设置聊天框的文字内容
        }
//          判断身份，是助教就显示助教
        else if (StringUtils.equals("assistant", userType)) {
            // Same layout and span offsets as the manager branch, with the assistant badge color
            // and background.
            flagAss = PLACEHOLDER + actor + PLACEHOLDER;
            TextDrawable first = new TextDrawable(Color.parseColor("#26A7FF"), // 背景
                    flagAss,  // 内容
                    Color.WHITE,  // 权限文字颜色
                    tv_default.getTextSize());
            // 设置聊天框内容
            SpannableStringBuilder builder = new SpannableStringBuilder(flagAss).append(PLACEHOLDER + nick + ":   ").append(msg);
            builder.setSpan(new TextDrawableSpan(first), 0, flagAss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), flagAss.length() + 1, flagAss.length() + 1 + nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            chatMsgTv.setBackgroundResource(R.drawable.plvec_chat_item_assistant_bg);
            chatMsgTv.setText(builder); // 设置聊天框的文字内容
        }
//        其他身份按普通消息显示
        else {
            // Every other userType, including null, gets a plain line with a rotating nick color,
            // no badge and the plain background.
            chatMsgTv.setBackgroundResource(R.color.plvec_chat_item_bg);
            // All content is passed along, but only nick, msg and position change what
            // acceptReceiveMessage draws.
            acceptReceiveMessage(NewPolyvReceiveMessageHolder.this,
                    userType, actor, nick, pic, msg, imgUrl, imgHeight, imgWidth, authorization, position, quoteVO);
        }
    }

    /*展示收到的普通消息：带颜色的昵称加消息内容*/
    private void acceptReceiveMessage(final NewPolyvReceiveMessageHolder holder, String userType, String actor, String nick, String pic, CharSequence msg, String imgUrl, int imgHeight, int imgWidth, final PolyvChatAuthorization authorization, int position, PolyvChatQuoteVO quote) {

        if (adapter != null) {
            // An empty nick shows the message alone.
            if (TextUtils.isEmpty(nick)) {
                holder.chatMsgTv.setText(msg);
                return;
            }

//            按条目位置轮换昵称颜色，公告不加颜色
            nickSpan = new SpannableStringBuilder(nick);
            if (!"公告".equals(nick)) {
                // Colors cycle every four rows by adapter position: position 5 gives index 1 and
                // position 8 gives index 0; a negative position leaves a negative remainder that
                // matches no branch, so the nick stays uncolored.
                int colorIndex = position % 4;
                if (colorIndex == 1) {
                    nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#F9FF59")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (colorIndex == 2) {
                    nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#8DFF8F")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (colorIndex == 3) {
                    nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#74EDFF")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (colorIndex == 0) {
                    nickSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9BEC")), 0, nickSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The color span is exclusive at its end, so the separator and the message appended
            // after it keep the default text color.
            nickSpan.append(":  ");
        }
        if (msg == null) {
            holder.chatMsgTv.setText(nickSpan.append("null"));
        } else {
            holder.chatMsgTv.setText(nickSpan.append(msg));
        }
    }

    private void fillActorView(String actor, String backgroundColor, String textColor) {
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, so
        // a malformed authorization color ends the bind; typeTv must also have a background
        // drawable to tint.
        typeTv.setVisibility(View.VISIBLE);
        typeTv.setText(actor);
        // SRC_OVER draws the color over the existing background drawable, changing its fill while
        // the drawable's shape stays.
        typeTv.getBackground().setColorFilter(Color.parseColor(backgroundColor), PorterDuff.Mode.SRC_OVER);
        typeTv.setTextColor(Color.parseColor(textColor));
    }

    /**
     * One space, used both as badge padding and as the separator before the nick; the nick span
     * offsets assume it is exactly one character.
     */
    final String PLACEHOLDER = " ";
    // 权限文字
    String userFlag = "管理员";
    /**
     * The manager branch reassigns this from actor before reading it, so the default label is
     * never what the badge shows.
     */
    String flag = PLACEHOLDER + userFlag + PLACEHOLDER;
    String userFlagTeacher = "主持人";
    /**
     * Reassigned from actor in the teacher branch before it is read, like flag.
     */
    String flagTeacher = PLACEHOLDER + userFlagTeacher + PLACEHOLDER;
    String userFlagAss = "助教";
    /**
     * Reassigned from actor in the assistant branch before it is read, like flag.
     */
    String flagAss = PLACEHOLDER + userFlagAss + PLACEHOLDER;
}
