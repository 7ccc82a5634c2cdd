/*
 * Stand-in for the live-video SDK's live-commerce playback screen (no registry serves the SDK): a
 * plain container for the project's playback control layer (PLVECPalybackHomeFragment). Once the
 * channel's class detail (PolyvApi) is in, the layer gets the shop flag, the likes and the viewer
 * of the extras, signed in to the chat room. The player is a clock, like the video SDK
 * stand-in's: it decodes nothing, each video lasts DURATION_MS, and play/pause, seek and speed
 * move its position, reported to the layer every TICK_MS while it plays.
 */
package com.easefun.polyv.liveecommerce.scenes;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.easefun.polyv.cloudclass.chat.PolyvChatApiRequestHelper;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.livecommon.modules.chatroom.presenter.PLVChatroomPresenter;
import com.easefun.polyv.livecommon.modules.player.playback.model.PLVPlayInfoVO;
import com.easefun.polyv.livecommon.modules.player.playback.model.PLVPlaybackPlayerData;
import com.easefun.polyv.liveecommerce.bean.LiveInfoDTO;
import com.easefun.polyv.liveecommerce.scenes.fragments.PLVECPalybackHomeFragment;

import io.reactivex.disposables.Disposable;

public class PLVECPlaybackActivity extends FragmentActivity implements PLVECPalybackHomeFragment.OnViewActionListener {

    static final int DURATION_MS = 30000;
    static final int TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PLVECPalybackHomeFragment homeFragment = new PLVECPalybackHomeFragment();
    private Disposable classDetailDisposable;
    private int position;
    private boolean playing;
    private float speed = 1.0f;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(DURATION_MS, position + (int) (TICK_MS * speed));
            playing = position < DURATION_MS;
            report();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classDetailDisposable = PolyvResponseExcutor.excuteUndefinData(
                PolyvChatApiRequestHelper.getInstance().requestLiveClassDetailApi(getIntent().getStringExtra("channelId")),
                new PolyvrResponseCallback<PolyvLiveClassDetailVO>() {
                    @Override
                    public void onSuccess(PolyvLiveClassDetailVO classDetail) {
                        LiveInfoDTO liveInfo = new LiveInfoDTO();
                        liveInfo.setHasShop(classDetail.getData().isHasShop());
                        homeFragment.setData(liveInfo);
                        homeFragment.setOnViewActionListener(PLVECPlaybackActivity.this);
                        new PLVChatroomPresenter(homeFragment.getChatroomView(), getIntent().getStringExtra("viewerId"),
                                getIntent().getStringExtra("viewerName"));
                        getSupportFragmentManager().beginTransaction().add(android.R.id.content, homeFragment).commitNowAllowingStateLoss();
                        homeFragment.setClassDetailVO(classDetail);
                    }
                });
    }

    private void report() {
        handler.removeCallbacks(tick);
        homeFragment.setPlaybackPlayInfo(new PLVPlayInfoVO(position, DURATION_MS, 100, playing));
        if (playing) {
            handler.postDelayed(tick, TICK_MS);
        }
    }

    @Override
    public void onViewCreated() {
        playing = true;
        homeFragment.setPlaybackPlayState(PLVPlaybackPlayerData.PlayerState.Prepared);
        report();
    }

    @Override
    public boolean onPauseOrResumeClick(View view) {
        playing = !playing;
        report();
        return playing;
    }

    @Override
    public void onSeekToAction(int progress, int max) {
        position = (int) ((long) DURATION_MS * progress / max);
        report();
    }

    @Override
    public int onGetDurationAction() {
        return DURATION_MS;
    }

    @Override
    public void onSetVideoViewRectAction(Rect videoViewRect) {
        // no video is drawn, so there is nothing to place
    }

    @Override
    public float onGetSpeedAction() {
        return speed;
    }

    @Override
    public void onChangeSpeedClick(View view, float speed) {
        this.speed = speed;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tick);
        classDetailDisposable.dispose();
        super.onDestroy();
    }
}
