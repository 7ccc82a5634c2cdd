/*
 * Stand-in for the live-video SDK's live-commerce screen (no registry serves the SDK): a plain
 * container for the project's pieces. The watch header (PLVECNewWatchInfoView) shows the
 * publisher, avatar and viewer count of the channel's class detail (PolyvApi); the chat list
 * (PLVECChatMessageAdapter) shows each message the RN side sends (PLSActionSendMsgEvent) as it
 * comes back from the chat room, as the viewer's speak row.
 */
package com.easefun.polyv.liveecommerce.scenes;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.easefun.polyv.cloudclass.chat.PolyvChatApiRequestHelper;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.livecommon.modules.chatroom.presenter.PLVChatroomPresenter;
import com.easefun.polyv.livecommon.modules.chatroom.view.PLVAbsChatroomView;
import com.easefun.polyv.livecommon.ui.widget.PLVMessageRecyclerView;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.scenes.fragments.widget.PLVECNewWatchInfoView;
import com.easefun.source.PLSActionSendMsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

import io.reactivex.disposables.Disposable;

public class PLVECLiveActivity extends Activity {

    private PLVChatroomPresenter chatroomPresenter;
    private Disposable classDetailDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PLVECNewWatchInfoView watchInfoView = new PLVECNewWatchInfoView(this);
        final PLVECChatMessageAdapter chatMessageAdapter = new PLVECChatMessageAdapter();
        PLVMessageRecyclerView chatMsgRv = new PLVMessageRecyclerView(this, null);
        PLVMessageRecyclerView.setLayoutManager(chatMsgRv);
        chatMsgRv.setAdapter(chatMessageAdapter);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(watchInfoView);
        container.addView(chatMsgRv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(container);

        classDetailDisposable = PolyvResponseExcutor.excuteUndefinData(
                PolyvChatApiRequestHelper.getInstance().requestLiveClassDetailApi(getIntent().getStringExtra("channelId")),
                new PolyvrResponseCallback<PolyvLiveClassDetailVO>() {
                    @Override
                    public void onSuccess(PolyvLiveClassDetailVO classDetail) {
                        watchInfoView.updateWatchInfo(classDetail.getData().getCoverImage(), classDetail.getData().getPublisher());
                        watchInfoView.updateWatchInfo(classDetail.getData().getPageView());
                    }
                });
        chatroomPresenter = new PLVChatroomPresenter(new PLVAbsChatroomView() {
            @Override
            public void onSpeakEvent(PolyvSpeakEvent event) {
                chatMessageAdapter.addDataListChanged(Collections.<PLVBaseViewData>singletonList(
                        new PLVBaseViewData<>(event, PLVECChatMessageAdapter.ITEMTYPE_SPEAK)));
            }
        }, getIntent().getStringExtra("viewerId"), getIntent().getStringExtra("viewerName"));
        chatroomPresenter.init();
        chatroomPresenter.login();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessage(PLSActionSendMsgEvent event) {
        chatroomPresenter.sendChatMessage((String) event.getMap().get("content"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        classDetailDisposable.dispose();
        super.onDestroy();
    }
}
