/*
 * Stand-in for the live-video SDK's cloud-class screen (no registry serves the SDK): a plain
 * container for the project's pieces. Once the channel's class detail (PolyvApi) is in, the
 * header (PLVECInfoView) shows its viewer count and the live introduction
 * (NewPolyvLiveInfoFragment) gets it as its arguments; the chat list (PolyvChatListAdapter) shows
 * each message the RN side sends (PLSActionSendMsgEvent) as it comes back from the chat room, as
 * the row of the viewer (the extras' user).
 */
package com.easefun.polyv.cloudclassdemo.watch;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.easefun.polyv.cloudclass.chat.PolyvChatApiRequestHelper;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.cloudclassdemo.watch.chat.liveInfo.NewPolyvLiveInfoFragment;
import com.easefun.polyv.cloudclassdemo.watch.view.PLVECInfoView;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.livecommon.modules.chatroom.presenter.PLVChatroomPresenter;
import com.easefun.polyv.livecommon.modules.chatroom.view.PLVAbsChatroomView;
import com.easefun.polyv.livecommon.ui.widget.PLVMessageRecyclerView;
import com.easefun.polyv.liveecommerce.bean.LiveInfoDTO;
import com.easefun.source.PLSActionSendMsgEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

/**
 * Unlike the SDK demo's cloud-class screen, which plays the channel's video beside its chat and
 * other tabs, this one has no player: it only stacks a header, a slot for the live introduction
 * and a chat list, all built in code.
 */
public class PolyvCloudClassHomeActivity extends FragmentActivity {

    private PLVChatroomPresenter chatroomPresenter;
    private Disposable classDetailDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String viewerId = getIntent().getStringExtra("userid");
        final PLVECInfoView infoView = new PLVECInfoView(this);
        final FrameLayout liveInfoLayout = new FrameLayout(this);
        liveInfoLayout.setId(View.generateViewId());
        final PolyvChatListAdapter chatListAdapter = new PolyvChatListAdapter(new ArrayList<>());
        RecyclerView chatList = new RecyclerView(this);
        PLVMessageRecyclerView.setLayoutManager(chatList);
        chatList.setAdapter(chatListAdapter);
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(infoView);
        container.addView(liveInfoLayout);
        container.addView(chatList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(container);

        classDetailDisposable = PolyvResponseExcutor.excuteUndefinData(
                PolyvChatApiRequestHelper.getInstance().requestLiveClassDetailApi(getIntent().getStringExtra("channelid")),
                new PolyvrResponseCallback<PolyvLiveClassDetailVO>() {
                    @Override
                    public void onSuccess(PolyvLiveClassDetailVO classDetail) {
                        infoView.acceptInfoMessage(String.valueOf(classDetail.getData().getPageView()));
                        LiveInfoDTO liveInfo = new LiveInfoDTO();
                        liveInfo.setBrandTitle(classDetail.getData().getPublisher());
                        liveInfo.setBrandLogo(classDetail.getData().getCoverImage());
                        liveInfo.setLiveDesc(classDetail.getData().getDesc());
                        Bundle arguments = new Bundle();
                        arguments.putSerializable(NewPolyvLiveInfoFragment.ARGUMENT_CLASS_DETAIL, classDetail);
                        arguments.putSerializable(NewPolyvLiveInfoFragment.ARGUMENT_CLASS_DETAIL_INFO, liveInfo);
                        arguments.putInt(NewPolyvLiveInfoFragment.ARGUMENT_PLAY_MODE, getIntent().getIntExtra("playtype", 0));
                        arguments.putString(NewPolyvLiveInfoFragment.ARGUMENT_VIEWER_ID, viewerId);
                        NewPolyvLiveInfoFragment liveInfoFragment = new NewPolyvLiveInfoFragment();
                        liveInfoFragment.setArguments(arguments);
                        getSupportFragmentManager().beginTransaction().add(liveInfoLayout.getId(), liveInfoFragment).commitNowAllowingStateLoss();
                    }
                });
        chatroomPresenter = new PLVChatroomPresenter(new PLVAbsChatroomView() {
            @Override
            public void onSpeakEvent(PolyvSpeakEvent event) {
                chatListAdapter.addMessage(event);
            }
        }, viewerId, viewerId);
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
