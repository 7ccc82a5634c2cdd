package com.easefun.polyv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.easefun.polyv.cloudclass.chat.event.PolyvLikesEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent;
import com.easefun.polyv.cloudclass.model.PolyvLiveClassDetailVO;
import com.easefun.polyv.cloudclass.model.bulletin.PolyvBulletinVO;
import com.easefun.polyv.cloudclassdemo.watch.chat.liveInfo.NewPolyvLiveInfoFragment;
import com.easefun.polyv.livecommon.modules.chatroom.contract.IPLVChatroomContract;
import com.easefun.polyv.livecommon.modules.chatroom.presenter.PLVChatroomPresenter;
import com.easefun.polyv.livecommon.modules.player.playback.model.PLVPlayInfoVO;
import com.easefun.polyv.livecommon.modules.player.playback.model.PLVPlaybackPlayerData;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.bean.LiveInfoDTO;
import com.easefun.polyv.liveecommerce.modules.PolyvAnswerFFFWebView;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.scenes.fragments.PLVECPalybackHomeFragment;
import com.easefun.source.PLSourceManager;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackAndLiveInfoTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /** The host player as the playback screen drives the control layer. */
    static final class Player implements PLVECPalybackHomeFragment.OnViewActionListener {
        final List<String> calls = new ArrayList<>();
        boolean playing = true;
        @Override public void onViewCreated() { calls.add("created"); }
        @Override public boolean onPauseOrResumeClick(View view) { playing = !playing; calls.add("toggle"); return playing; }
        @Override public void onSeekToAction(int progress, int max) { calls.add("seek " + progress + "/" + max); }
        @Override public int onGetDurationAction() { return 120_000; }
        @Override public void onSetVideoViewRectAction(Rect rect) { }
        @Override public float onGetSpeedAction() { return 1.0f; }
        @Override public void onChangeSpeedClick(View view, float speed) { calls.add("speed " + speed); }
    }

    private <T extends View> T find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static LiveInfoDTO liveInfo(boolean hasShop) {
        LiveInfoDTO info = new LiveInfoDTO();
        info.setHasShop(hasShop);
        return info;
    }

    private PLVECPalybackHomeFragment playback(Player player, boolean hasShop) {
        PLVECPalybackHomeFragment fragment = new PLVECPalybackHomeFragment();
        fragment.setData(liveInfo(hasShop));
        fragment.setOnViewActionListener(player);
        return fragment;
    }

    @Test
    public void playbackControlLayerFollowsThePlayerAndDrivesIt() {
        Player player = new Player();
        PLVECPalybackHomeFragment fragment = playback(player, true);
        PLVChatroomPresenter presenter = new PLVChatroomPresenter(fragment.getChatroomView(), "viewer-1");
        show(fragment);
        assertEquals(PLVChatroomPresenter.State.LOGGED_IN, presenter.getState());
        assertEquals("created", player.calls.get(0));
        assertEquals(View.VISIBLE, find(fragment, R.id.commodity_iv_new).getVisibility());

        fragment.setPlaybackPlayInfo(new PLVPlayInfoVO(30_000, 120_000, 40, true));
        SeekBar bar = find(fragment, R.id.play_progress_sb);
        assertEquals("00:30", ((TextView) find(fragment, R.id.play_time_tv)).getText().toString());
        assertEquals(250, bar.getProgress());
        assertEquals(400, bar.getSecondaryProgress());
        assertTrue(find(fragment, R.id.play_control_iv).isSelected());
        assertEquals(View.GONE, find(fragment, R.id.play_control_iv_pause).getVisibility());
        fragment.setPlaybackPlayState(PLVPlaybackPlayerData.PlayerState.Prepared);
        assertEquals("02:00", ((TextView) find(fragment, R.id.total_time_tv)).getText().toString());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onProgressChanged(bar, 500, true);
        assertEquals("01:00", ((TextView) find(fragment, R.id.play_time_tv)).getText().toString());
        fragment.setPlaybackPlayInfo(new PLVPlayInfoVO(40_000, 120_000, 50, false));
        assertEquals("01:00", ((TextView) find(fragment, R.id.play_time_tv)).getText().toString());
        assertEquals(View.VISIBLE, find(fragment, R.id.play_control_iv_pause).getVisibility());
        drag.onStopTrackingTouch(bar);
        assertEquals("seek 500/1000", player.calls.get(1));

        find(fragment, R.id.play_control_iv).performClick();
        assertEquals("toggle", player.calls.get(2));
        assertFalse(find(fragment, R.id.play_control_iv).isSelected());
        find(fragment, R.id.tv_speed).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup speeds = (ViewGroup) popup.getContentView();
        speeds.getChildAt(3).performClick();
        assertEquals("speed 1.5", player.calls.get(3));
        assertEquals("1.5 x", ((TextView) find(fragment, R.id.tv_speed)).getText().toString());
    }

    @Test
    public void likesBulletinsGreetingsAndActions() {
        PLVECPalybackHomeFragment fragment = playback(new Player(), false);
        new PLVChatroomPresenter(fragment.getChatroomView(), "viewer-1");
        show(fragment);
        assertEquals(View.GONE, find(fragment, R.id.commodity_iv_new).getVisibility());
        IPLVChatroomContract.IChatroomView room = fragment.getChatroomView();
        Gson gson = new Gson();

        fragment.setClassDetailVO(gson.fromJson("{\"data\":{\"likes\":\"0\"}}", PolyvLiveClassDetailVO.class));
        TextView likes = find(fragment, R.id.like_count_tv);
        assertEquals(View.GONE, likes.getVisibility());
        fragment.setClassDetailVO(gson.fromJson("{\"data\":{\"likes\":\"1.2w\"}}", PolyvLiveClassDetailVO.class));
        assertEquals("1.2万", likes.getText().toString());
        fragment.setClassDetailVO(gson.fromJson("{\"data\":{\"likes\":\"350\"}}", PolyvLiveClassDetailVO.class));
        room.onLikesEvent(gson.fromJson("{\"count\":5}", PolyvLikesEvent.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("355", likes.getText().toString());

        room.onBulletinEvent(gson.fromJson("{\"content\":\"line one<br/>line two\"}", PolyvBulletinVO.class));
        room.onBulletinEvent(gson.fromJson("{\"content\":\"line one<br/>line two\"}", PolyvBulletinVO.class));
        room.onBulletinEvent(gson.fromJson("{\"content\":\"another\"}", PolyvBulletinVO.class));
        shadowOf(Looper.getMainLooper()).idle();
        PLVECChatMessageAdapter chat = (PLVECChatMessageAdapter) ((androidx.recyclerview.widget.RecyclerView) find(fragment, R.id.chat_msg_rv)).getAdapter();
        assertEquals(2, chat.getItemCount());
        assertEquals("line one\nline two", chat.getDataList().get(0).getData());

        room.onLoginEvent(gson.fromJson("{\"user\":{\"userId\":\"u9\",\"nick\":\"Ann\"}}", PolyvLoginEvent.class));
        TextView greeting = find(fragment, R.id.greet_ly);
        assertTrue(greeting.getText().toString().contains("Ann"));
        assertEquals(View.VISIBLE, greeting.getVisibility());

        ChatRowsTest.Actions actions = new ChatRowsTest.Actions();
        EventBus.getDefault().register(actions);
        find(fragment, R.id.commodity_iv_new).performClick();
        find(fragment, R.id.inform_iv).performClick();
        EventBus.getDefault().unregister(actions);
        assertEquals(Arrays.asList("shop", "report"), actions.actions);
    }

    @Test
    public void liveIntroductionShowsBrandDescriptionOrTheBareLayout() {
        LiveInfoDTO info = new LiveInfoDTO();
        info.setBrandTitle("<a href=\"https://brand.example\">Brand</a>");
        info.setLiveDesc("");
        Bundle arguments = new Bundle();
        arguments.putSerializable(NewPolyvLiveInfoFragment.ARGUMENT_CLASS_DETAIL, new Gson().fromJson("{\"data\":{\"channelId\":7}}", PolyvLiveClassDetailVO.class));
        arguments.putSerializable(NewPolyvLiveInfoFragment.ARGUMENT_CLASS_DETAIL_INFO, info);
        arguments.putInt(NewPolyvLiveInfoFragment.ARGUMENT_PLAY_MODE, 1);
        arguments.putString(NewPolyvLiveInfoFragment.ARGUMENT_VIEWER_ID, "viewer-1");
        NewPolyvLiveInfoFragment fragment = new NewPolyvLiveInfoFragment();
        fragment.setArguments(arguments);
        show(fragment);
        TextView title = find(fragment, R.id.tv_person_name);
        assertEquals("Brand", title.getText().toString());
        assertEquals("https://brand.example", ((Spanned) title.getText()).getSpans(0, 5, URLSpan.class)[0].getURL());
        assertTrue(title.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(View.GONE, find(fragment, R.id.tv_content).getVisibility());

        info.setLiveDesc("About this class");
        NewPolyvLiveInfoFragment described = new NewPolyvLiveInfoFragment();
        described.setArguments(arguments);
        show(described);
        assertEquals("About this class", ((TextView) find(described, R.id.tv_content)).getText().toString());

        NewPolyvLiveInfoFragment bare = new NewPolyvLiveInfoFragment();
        show(bare);
        assertEquals("", ((TextView) find(bare, R.id.tv_person_name)).getText().toString());
    }

    @Test
    public void answerSheetTakesThePlayerLayoutHeight() {
        FrameLayout playerLayout = new FrameLayout(activity);
        playerLayout.layout(0, 0, 300, 480);
        PLSourceManager.getSingleton().layout = playerLayout;
        PolyvAnswerFFFWebView answer = new PolyvAnswerFFFWebView(activity);
        answer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(320, answer.getMeasuredWidth());
        assertEquals(480, answer.getMeasuredHeight());
        PLSourceManager.getSingleton().layout = null;
    }
}
