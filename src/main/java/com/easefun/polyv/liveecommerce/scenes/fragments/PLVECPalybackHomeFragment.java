/*
 * Drives the control layer drawn over a playback video: a seek bar with time labels, play and
 * pause buttons, a speed popup, a like count, shop and report buttons, and a chat list that shows
 * bulletins. Player actions go out through OnViewActionListener, and the host pushes player state
 * back through setPlaybackPlayState and setPlaybackPlayInfo. Chat events reach the fragment
 * through the chatroomView that getChatroomView hands out. The host must call setData before the
 * view is created, because initView reads the shop flag. The presenter must also be handed to
 * chatroomView before onActivityCreated, which calls init and login on it without a null check.
 */
package com.easefun.polyv.liveecommerce.scenes.fragments;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage;
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvCloseRoomEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvKickEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLikesEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginRefuseEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLogoutEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvReloginEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.chat.event.commodity.PolyvProductControlEvent;
import com.easefun.polyv.cloudclass.chat.event.commodity.PolyvProductMoveEvent;
import com.easefun.polyv.cloudclass.chat.event.commodity.PolyvProductRemoveEvent;
import com.easefun.polyv.cloudclass.chat.send.custom.PolyvCustomEvent;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.cloudclass.model.bulletin.PolyvBulletinVO;
import com.easefun.polyv.foundationsdk.utils.PolyvTimeUtils;
import com.easefun.polyv.livecommon.modules.chatroom.PLVCustomGiftBean;
import com.easefun.polyv.livecommon.modules.chatroom.contract.IPLVChatroomContract;
import com.easefun.polyv.livecommon.modules.chatroom.view.PLVAbsChatroomView;
import com.easefun.polyv.livecommon.modules.player.playback.model.PLVPlayInfoVO;
import com.easefun.polyv.livecommon.modules.player.playback.model.PLVPlaybackPlayerData;
import com.easefun.polyv.livecommon.ui.widget.PLVMessageRecyclerView;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.livecommon.ui.window.PLVBaseFragment;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.bean.LiveInfoDTO;
import com.easefun.polyv.liveecommerce.control.PLVECActionControl;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.modules.chatroom.widget.PLVECGreetingView;
import com.easefun.polyv.liveecommerce.modules.chatroom.widget.PLVECLikeIconView;
import com.easefun.polyv.liveecommerce.scenes.fragments.widget.PLVECMorePopupView;
import com.easefun.polyv.cloudclassdemo.watch.utils.NumberFormatUtils;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.ConvertUtils;
import com.easefun.polyv.thirdpart.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PLVECPalybackHomeFragment extends PLVBaseFragment implements View.OnClickListener {
    private TextView send_msg_tv;
    private ImageView playControlIv;
    private ImageView playControlIvPause;
    private TextView playTimeTv;
    private SeekBar playProgressSb;
    private TextView totalTimeTv;
    private TextView tv_speed;
    private PLVECMorePopupView morePopupView;
    private ImageView informIv;

    private PLVECLikeIconView likeBt;
    private ImageView iv_like;
    private TextView likeCountTv;
    private ImageView commodity_iv_new;

    private boolean isPlaySbDragging;
    //聊天室的样式
    private PLVMessageRecyclerView chatMsgRv;
    private PLVECChatMessageAdapter chatMessageAdapter;
    private PLVECGreetingView greetLy;
    private IPLVChatroomContract.IChatroomPresenter chatroomPresenter;
    private LiveInfoDTO liveInfoDTO;
    private int currentLikesCount;
    private String bulletinEvent = "";
    /**
     * Only user drags change the time label here; programmatic progress set by setPlaybackPlayInfo
     * returns at once because fromUser is false.
     */
    private SeekBar.OnSeekBarChangeListener playProgressChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            // While this flag is set, setPlaybackPlayInfo stops moving the thumb, so incoming play
            // info cannot pull it away from the finger.
            isPlaySbDragging = true;
            if (onViewActionListener != null) {
                // Maps the thumb position onto the duration, with the long cast keeping duration *
                // progress from overflowing int. For example, duration 600000, progress 250 and
                // max 1000 give 150000.
                int playTime = (int) ((long) onViewActionListener.onGetDurationAction() * progress / seekBar.getMax());
                playTimeTv.setText(PolyvTimeUtils.generateTime(playTime));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The bar stays selected while the finger is down; onStopTrackingTouch clears it.
            seekBar.setSelected(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.setSelected(false);
            // The flag is cleared before the seek so that the next play info update moves the
            // thumb again. The host receives the raw progress and max and converts them to a
            // position itself.
            isPlaySbDragging = false;
            if (onViewActionListener != null) {
                onViewActionListener.onSeekToAction(seekBar.getProgress(), seekBar.getMax());
            }
        }
    };
    private Rect videoViewRect; // 播放端区域，显示在控制层
    private OnViewActionListener onViewActionListener;
    /**
     * Image taps in chat items are received but ignored in playback.
     */
    PLVECChatMessageAdapter.OnViewActionListener onChatMsgViewActionListener = new PLVECChatMessageAdapter.OnViewActionListener() {
        @Override
        public void onChatImgClick(View view, String imgUrl) {

        }
    };
    /**
     * Most overrides only defer to the base class. The ones that add behaviour are setPresenter,
     * onSpeakTextSize, onLikesEvent, onLoginEvent and onBulletinEvent, while onCustomGiftEvent
     * does not call super at all.
     */
    private PLVAbsChatroomView chatroomView = new PLVAbsChatroomView() {

        @Override
        public void setPresenter(@NonNull IPLVChatroomContract.IChatroomPresenter presenter) {
            super.setPresenter(presenter);
            // Keeps the presenter that onActivityCreated later uses for init and login.
            chatroomPresenter = presenter;
        }

        /** 连接聊天室 回调状态 ***/
        @Override
        public void handleLoginIng(boolean relogin) {
            super.handleLoginIng(relogin);

        }

        @Override
        public void handleLoginSuccess(boolean relogin) {
            super.handleLoginSuccess(relogin);

        }

        @Override
        public void handleLoginFailed(@NonNull Throwable throwable) {
            super.handleLoginFailed(throwable);
        }

        /**** 收到与 聊天相关 事件 *****/
        @Override
        public void onSpeakEvent(@NonNull PolyvSpeakEvent event) {
            super.onSpeakEvent(event);

        }

        @Override
        public int onSpeakTextSize() {
            // Chat text size is 12dp, converted to pixels for the current screen density.
            return ConvertUtils.dp2px(12);
        }

        @Override
        public void onImgEvent(@NonNull PolyvChatImgEvent event) {
            super.onImgEvent(event);
        }
        /**** 收到与 聊天室相关 事件 *****/

        @Override
        public void onLikesEvent(@NonNull PolyvLikesEvent event) {
            super.onLikesEvent(event);
            // The like count from the event is added to the running total on the handler.
            acceptLikesMessage(event.getCount());
        }

        @Override
        public void onLoginEvent(@NonNull PolyvLoginEvent event) {
            super.onLoginEvent(event);
            // A login event becomes a greeting in greetLy.
            acceptLoginMessage(event);
        }

        @Override
        public void onLogoutEvent(@NonNull PolyvLogoutEvent event) {
            super.onLogoutEvent(event);
        }

        /*****  直播业务相关  *****/
        @Override
        public void onBulletinEvent(@NonNull PolyvBulletinVO event) {
            super.onBulletinEvent(event);
            // A bulletin is added to the chat list only when its content differs from the last one
            // shown, and the first bulletin always passes the empty check. Only the latest content
            // is remembered, so A, A, B, A shows A, then B, then A again. In each case "<br/>"
            // tags are turned into line breaks before the text is listed.
            if (event != null) {
                if (StringUtils.isEmpty(bulletinEvent)) {
                    bulletinEvent = event.getContent();
                    String bulletin = bulletinEvent.replaceAll("<br/>", "\n");
                    List<PLVBaseViewData> dataList = new ArrayList<>();
                    dataList.add(new PLVBaseViewData(bulletin, 1));
                    addChatMessageToList(dataList);
                } else if (!event.getContent().equals(bulletinEvent)) {
                    bulletinEvent = event.getContent();
                    String bulletin = bulletinEvent.replaceAll("<br/>", "\n");
                    List<PLVBaseViewData> dataList = new ArrayList<>();
                    dataList.add(new PLVBaseViewData(bulletin, 1));
                    addChatMessageToList(dataList);
                }
            }
        }

        @Override
        public void onRemoveBulletinEvent() {
            super.onRemoveBulletinEvent();
        }

        @Override
        public void onProductControlEvent(@NonNull PolyvProductControlEvent event) {
            super.onProductControlEvent(event);
        }

        @Override
        public void onProductRemoveEvent(@NonNull PolyvProductRemoveEvent event) {
            super.onProductRemoveEvent(event);
        }

        @Override
        public void onProductMoveEvent(@NonNull PolyvProductMoveEvent event) {
            super.onProductMoveEvent(event);
        }

        @Override
        public void onCloseRoomEvent(@NonNull PolyvCloseRoomEvent event) {
            super.onCloseRoomEvent(event);
        }

        @Override
        public void onKickEvent(@NonNull PolyvKickEvent event, boolean isKickedOff) {
            super.onKickEvent(event, isKickedOff);
        }

        @Override
        public void onLoginRefuseEvent(@NonNull PolyvLoginRefuseEvent event) {
            super.onLoginRefuseEvent(event);
        }

        @Override
        public void onReloginEvent(@NonNull PolyvReloginEvent event) {
            super.onReloginEvent(event);
        }

        @Override
        public void onCustomGiftEvent(@NonNull PolyvCustomEvent.UserBean user, @NonNull PLVCustomGiftBean giftBean) {

        }

        @Override
        public void onLocalMessage(PolyvLocalMessage localMessage) {
            super.onLocalMessage(localMessage);
        }

        @Override
        public void onChatMessageDataList(List<PLVBaseViewData> dataList) {
            super.onChatMessageDataList(dataList);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout params from the layout's root are not resolved
        // against a container.
        view = inflater.inflate(R.layout.plvec_playback_page_home_fragment, null);
        initView();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is told the view exists before the chat presenter starts, and the video rect is
        // measured last.
        if (onViewActionListener != null) {
            onViewActionListener.onViewCreated();
        }

        chatroomPresenter.init();
        chatroomPresenter.setAllowChildRoom(true);
        chatroomPresenter.login();
        calculateCloudClassVideoViewRect();
    }

    private void initView() {
        //聊天室
        chatMsgRv = (PLVMessageRecyclerView) findViewById(R.id.chat_msg_rv);
        send_msg_tv = (TextView) findViewById(R.id.send_msg_tv);
        // The send box stays in the layout as an invisible, unfocusable view, so it keeps its
        // space but takes neither input nor focus.
        send_msg_tv.setVisibility(View.INVISIBLE);
        send_msg_tv.setFocusable(false);
        // Items fill from the top of the list rather than stacking from the bottom.
        PLVMessageRecyclerView.setLayoutManager(chatMsgRv).setStackFromEnd(false);
        // Spacing of 4dp is placed between chat items.
        chatMsgRv.addItemDecoration(new PLVMessageRecyclerView.SpacesItemDecoration(ConvertUtils.dp2px(4)));
        chatMessageAdapter = new PLVECChatMessageAdapter();
        chatMsgRv.setAdapter(chatMessageAdapter);
        chatMessageAdapter.setOnViewActionListener(onChatMsgViewActionListener);

        playControlIv = (ImageView) findViewById(R.id.play_control_iv);
        // Each clickable control registers this fragment, and onClick then tells them apart by
        // view id.
        playControlIv.setOnClickListener(this);
        playTimeTv = (TextView) findViewById(R.id.play_time_tv);
        playProgressSb = (SeekBar) findViewById(R.id.play_progress_sb);
        playProgressSb.setOnSeekBarChangeListener(playProgressChangeListener);
        totalTimeTv = (TextView) findViewById(R.id.total_time_tv);

        tv_speed = (TextView) findViewById(R.id.tv_speed);
        playControlIvPause = (ImageView) findViewById(R.id.play_control_iv_pause);
        commodity_iv_new = (ImageView) findViewById(R.id.commodity_iv_new);
        informIv = (ImageView) findViewById(R.id.inform_iv);
        likeCountTv = (TextView) findViewById(R.id.like_count_tv);
        likeBt = (PLVECLikeIconView) findViewById(R.id.like_bt);
        iv_like = (ImageView) findViewById(R.id.iv_like);
        iv_like.setOnClickListener(this);
        playControlIvPause.setOnClickListener(this);
        likeBt.setOnClickListener(this);
        likeBt.setOnButtonClickListener(this);
        informIv.setOnClickListener(this);
        commodity_iv_new.setOnClickListener(this);
        tv_speed.setOnClickListener(this);

        morePopupView = new PLVECMorePopupView();
        greetLy = (PLVECGreetingView) findViewById(R.id.greet_ly);

        // liveInfoDTO must already be set through setData, and the shop icon is shown only when
        // the live info reports a shop.
        if (liveInfoDTO.getHasShop()) {
            commodity_iv_new.setVisibility(View.VISIBLE);
        } else {
            commodity_iv_new.setVisibility(View.GONE);
        }
    }

    public void setData(LiveInfoDTO data) {
        liveInfoDTO = data;
    }

    /**
     * A null detail is ignored. A likes value of "0" hides the count and leaves currentLikesCount
     * unchanged.
     */
    public void setClassDetailVO(PolyvLiveClassDetailVO classDetail) {
        if (classDetail == null) {
            return;
        }
        String likes = classDetail.getData().getLikes();
        if (StringUtils.equals("0", likes)) {
            likeCountTv.setVisibility(View.GONE);
        } else {
            // The likes text is either a plain number or a number ending in "w", which is
            // multiplied by 10000 and rounded (1.2 * 10000 is 11999.99... in floating point). For
            // example, "1.2w" gives 12000 and "350" gives 350. A plain number's fraction is
            // truncated by the int cast.
            currentLikesCount = likes.endsWith("w") ?
                    (int) Math.round(Double.parseDouble(likes.substring(0, likes.length() - 1)) * 10000) : (int) Double.parseDouble(likes);
            likeCountTv.setText(NumberFormatUtils.formatNum(currentLikesCount));
            likeCountTv.setVisibility(View.VISIBLE);
        }
    }

    public void setPlaybackPlayState(PLVPlaybackPlayerData.PlayerState state) {
        // Only the Prepared state is handled, and it is the point at which the total time label is
        // filled from the host's duration.
        if (state == PLVPlaybackPlayerData.PlayerState.Prepared) {
            if (onViewActionListener != null) {
                totalTimeTv.setText(PolyvTimeUtils.generateTime(onViewActionListener.onGetDurationAction()));
            }
        }
    }

    public void setPlaybackPlayInfo(PLVPlayInfoVO playInfo) {
        if (playInfo == null) {
            return;
        }
        int position = playInfo.getPosition();
        int duration = playInfo.getTotalTime();
        int bufferPercentage = playInfo.getBufPercent();
        boolean isPlaying = playInfo.isPlaying();

        // While the user drags, the position label and thumb are left alone. Otherwise the
        // progress is scaled to the bar: max 1000, position 30000 and duration 120000 give 250. A
        // non-positive duration resets the bar to 0 instead of dividing.
        if (!isPlaySbDragging) {
            playTimeTv.setText(PolyvTimeUtils.generateTime(position));
            if (duration > 0) {
                playProgressSb.setProgress((int) (playProgressSb.getMax() * (long) position / duration));
            } else {
                playProgressSb.setProgress(0);
            }
        }
        // The buffered part is always updated, even during a drag. For example, max 1000 and 45
        // percent give a secondary progress of 450.
        playProgressSb.setSecondaryProgress(playProgressSb.getMax() * bufferPercentage / 100);

        // 控制层UI
        if (isPlaying) {
            playControlIv.setSelected(true);
            playControlIvPause.setVisibility(View.GONE);
        } else {
            playControlIv.setSelected(false);
            playControlIvPause.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both play controls ask the host to toggle playback and mark the tapped view with the
        // playing state it returns.
        if (id == R.id.play_control_iv || id == R.id.play_control_iv_pause) {
            if (onViewActionListener != null) {
                boolean isPlaying = onViewActionListener.onPauseOrResumeClick(v);
                v.setSelected(isPlaying);
            }
        } else if (id == R.id.tv_speed) {
            // Without a listener the popup opens at 1.0x.
            float speed = onViewActionListener == null ? 1.0f : onViewActionListener.onGetSpeedAction();
            morePopupView.showPlaybackMoreLayout(v, speed,
                    new PLVECMorePopupView.OnPlaybackMoreClickListener() {
                        @Override
                        public void onChangeSpeedClick(View view, float speed) {
                            if (onViewActionListener != null) {
                                onViewActionListener.onChangeSpeedClick(view, speed);
                                // The label is updated only after the host has been told to change
                                // speed, so 1.5 shows as "1.5 x".
                                tv_speed.setText(Float.toString(speed) + " x");
                            }
                        }
                    });
        } else if (id == R.id.commodity_iv_new) {
            // Shop and report actions are handed to PLVECActionControl.
            PLVECActionControl.shop();
        } else if (id == R.id.inform_iv) {
            PLVECActionControl.report();
        }
    }

    public void setOnViewActionListener(OnViewActionListener l) {
        this.onViewActionListener = l;
    }

    /**
     * The post defers the measurement until greetLy has been laid out, so getTop returns its real
     * position. The video area then spans from 0 down to the top of the greeting view.
     */
    private void calculateCloudClassVideoViewRect() {
        greetLy.post(new Runnable() {
            @Override
            public void run() {
                acceptVideoViewRectParams(0, greetLy.getTop());
            }
        });
    }

    private void acceptVideoViewRectParams(int top, int bottom) {
        // The first call stores the rect. Later calls widen it, taking the larger top and bottom of
        // the old and new values. Every call passes it to the listener.
        if (videoViewRect == null) {
            videoViewRect = new Rect(0, top, 0, bottom);
        } else {
            videoViewRect = new Rect(0, Math.max(videoViewRect.top, top), 0, Math.max(videoViewRect.bottom, bottom));
        }
        if (onViewActionListener != null) {
            onViewActionListener.onSetVideoViewRectAction(videoViewRect);
        }
    }

    public IPLVChatroomContract.IChatroomView getChatroomView() {
        return chatroomView;
    }

    private void acceptLikesMessage(final int count) {
        // The update runs through the handler, so the like count text is changed where that
        // handler runs. At most five icons are requested per event, while the full count is added
        // to the total. For example, 12000 plus an event of 20 gives 12020 with five icons.
        handler.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                startAddLoveIconTask(200, Math.min(5, count));
                currentLikesCount += count;
                likeCountTv.setText(NumberFormatUtils.formatNum(currentLikesCount));
                likeCountTv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The items are added through the handler, and the list then scrolls to the last item so the
     * newest message is in view.
     */
    private void addChatMessageToList(final List<PLVBaseViewData> chatMessageDataList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatMessageAdapter.addDataListChanged(chatMessageDataList);
                chatMsgRv.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
            }
        });
    }

    private void acceptLoginMessage(final PolyvLoginEvent event) {
        boolean isMine = PolyvChatManager.getInstance().userId.equals(event.getUser().getUserId());
        greetLy.acceptGreetingMessage(event);
    }

    private void startAddLoveIconTask(long duration, int loveIconCount) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chatMessageAdapter.getDataList() != null && chatMessageAdapter.getDataList().size() > 0) {
            chatMessageAdapter = new PLVECChatMessageAdapter();
        }
    }

    /**
     * The host implements this to carry out player actions and supply player values to the
     * fragment.
     */
    public interface OnViewActionListener {
        void onViewCreated();//fragment回调

        boolean onPauseOrResumeClick(View view);//播放or暂停点击

        /**
         * The host receives the progress and max of the seek bar and must scale them to a position
         * itself.
         */
        void onSeekToAction(int progress, int max);//进度变化

        /**
         * The duration is used both for the drag label and for the total time label.
         */
        int onGetDurationAction();//获取时长

        /**
         * The rect carries only top and bottom, with left and right fixed at 0.
         */
        void onSetVideoViewRectAction(Rect videoViewRect);

        float onGetSpeedAction(); // 获取播放速度

        void onChangeSpeedClick(View view, float speed);//播放速度弹窗点击
    }
}
