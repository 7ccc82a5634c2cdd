/*
 * Drives the screens that PLVCorePlayerView opens, under Robolectric, and checks what their views
 * show and what they send back. playback opens a type-1 screen and returns its first fragment once
 * the fragment manager holds one. find and text read views off that fragment. advance moves the
 * main looper's clock so that the player's progress reports arrive. No time passes except through
 * advance or idle, so each clock label asserted depends on the milliseconds idled before it. open,
 * await, command, layout and activity come from LiveScreenTest.
 */
package com.easefun.polyv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.easefun.polyv.cloudclass.chat.event.PolyvLikesEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent;
import com.easefun.polyv.cloudclass.model.bulletin.PolyvBulletinVO;
import com.easefun.polyv.livecommon.modules.chatroom.contract.IPLVChatroomContract;
import com.easefun.polyv.livecommon.modules.chatroom.presenter.PLVChatroomPresenter;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.bean.LiveInfoDTO;
import com.easefun.polyv.liveecommerce.modules.PolyvAnswerFFFWebView;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.scenes.PLVECPlaybackActivity;
import com.easefun.polyv.liveecommerce.scenes.fragments.PLVECPalybackHomeFragment;
import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.Gson;
import com.zendevan.bookmarket.module.polyv.LiveScreenTest;
import com.zendevan.bookmarket.module.polyv.PLVCorePlayerView;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The playback control layer and the live introduction, in the screens PLVCorePlayerView opens. */
public class PlaybackAndLiveInfoTest extends LiveScreenTest {

    /** The playback screen of a live-commerce video, once its control layer is in. */
    private PLVECPalybackHomeFragment playback(String classDetail) throws InterruptedException {
        // The extras go to open as key/value pairs: type 1, channel ch1, video v8, and an item map
        // with uid and uName. classDetail is the JSON the tests vary for likes and hasShop.
        PLVECPlaybackActivity screen = open(classDetail, "type", 1, "channelId", "ch1", "vid", "v8", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        // Fragments are added after the screen starts, so this waits until the manager holds one.
        // get(0) then takes the first fragment as the control layer.
        await(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        return (PLVECPalybackHomeFragment) screen.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Generic over the view type, so callers assign the result without a cast. A wrong type fails
     * with ClassCastException at the caller's assignment.
     */
    private static <T extends View> T find(PLVECPalybackHomeFragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /**
     * Reads a TextView's current text as a plain String, dropping any spans.
     */
    private static String text(PLVECPalybackHomeFragment fragment, int id) {
        return ((TextView) find(fragment, id)).getText().toString();
    }

    /**
     * Robolectric's paused main looper runs posted and delayed tasks only as idleFor moves its
     * clock forward. Player progress ticks therefore reach the views only through this call.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playbackControlLayerFollowsThePlayerAndDrivesIt() throws Exception {
        // likes "1.2w" is expected to display as 1.2万, and hasShop true shows the shop icon. A
        // selected play icon means playing, with the pause overlay hidden.
        PLVECPalybackHomeFragment fragment = playback("{\"likes\":\"1.2w\",\"hasShop\":true}");
        assertEquals(View.VISIBLE, find(fragment, R.id.commodity_iv_new).getVisibility());
        assertEquals("1.2万", text(fragment, R.id.like_count_tv));
        assertEquals("00:30", text(fragment, R.id.total_time_tv));
        assertTrue(find(fragment, R.id.play_control_iv).isSelected());
        assertEquals(View.GONE, find(fragment, R.id.play_control_iv_pause).getVisibility());

        // After 6.5 s the label floors to 00:06. The bar reads 200 because it counts thousandths
        // of the 30 s total: 6000 / 30000 × 1000 = 200. A secondary progress of 1000 is a full
        // buffer.
        advance(6500);
        SeekBar bar = find(fragment, R.id.play_progress_sb);
        assertEquals("00:06", text(fragment, R.id.play_time_tv));
        assertEquals(200, bar.getProgress());
        assertEquals(1000, bar.getSecondaryProgress());

        // dragging: the time follows the thumb, the player's reports don't move it, the seek comes on release
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Progress 500 of 1000 is half of 30 s, so the label reads 00:15. It stays there through a
        // second of playback that would otherwise have moved it.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onProgressChanged(bar, 500, true);
        advance(1000);
        assertEquals("00:15", text(fragment, R.id.play_time_tv));
        assertEquals(500, bar.getProgress());
        // Release seeks to 15 s, and 1.5 s more plays to 16.5 s, shown floored as 00:16.
        drag.onStopTrackingTouch(bar);
        advance(1500);
        assertEquals("00:16", text(fragment, R.id.play_time_tv));

        // Clicking the play icon pauses: the icon deselects and the pause overlay appears, and
        // three idle seconds leave the clock at 00:16. Clicking the overlay resumes play and hides
        // it again.
        find(fragment, R.id.play_control_iv).performClick();
        assertFalse(find(fragment, R.id.play_control_iv).isSelected());
        assertEquals(View.VISIBLE, find(fragment, R.id.play_control_iv_pause).getVisibility());
        advance(3000);
        assertEquals("00:16", text(fragment, R.id.play_time_tv));
        find(fragment, R.id.play_control_iv_pause).performClick();
        assertEquals(View.GONE, find(fragment, R.id.play_control_iv_pause).getVisibility());

        // The speed button opens a popup whose fourth child is the 1.5 x choice. Picking it
        // relabels the button, and playback carries on from the resumed position.
        find(fragment, R.id.tv_speed).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(3).performClick();
        assertEquals("1.5 x", text(fragment, R.id.tv_speed));
        advance(2500);
        assertEquals("00:19", text(fragment, R.id.play_time_tv));
    }

    @Test
    public void likesBulletinsGreetingsAndActions() throws Exception {
        // Zero likes hides the count label, and hasShop false hides the shop icon.
        PLVECPalybackHomeFragment fragment = playback("{\"likes\":\"0\",\"hasShop\":false}");
        assertEquals(View.GONE, find(fragment, R.id.commodity_iv_new).getVisibility());
        assertEquals(View.GONE, find(fragment, R.id.like_count_tv).getVisibility());
        // Events go straight into the fragment's chatroom view, as a presenter would deliver them,
        // built from JSON with Gson.
        IPLVChatroomContract.IChatroomView room = fragment.getChatroomView();
        Gson gson = new Gson();

        // The count reaches the label through the main looper, hence the idle before reading it. A
        // non-zero count also makes the label visible.
        room.onLikesEvent(gson.fromJson("{\"count\":5}", PolyvLikesEvent.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", text(fragment, R.id.like_count_tv));
        assertEquals(View.VISIBLE, find(fragment, R.id.like_count_tv).getVisibility());

        // The second, identical bulletin is expected to be dropped, leaving two rows in the chat
        // list. <br/> turns into a newline in the stored text.
        room.onBulletinEvent(gson.fromJson("{\"content\":\"line one<br/>line two\"}", PolyvBulletinVO.class));
        room.onBulletinEvent(gson.fromJson("{\"content\":\"line one<br/>line two\"}", PolyvBulletinVO.class));
        room.onBulletinEvent(gson.fromJson("{\"content\":\"another\"}", PolyvBulletinVO.class));
        shadowOf(Looper.getMainLooper()).idle();
        PLVECChatMessageAdapter chat = (PLVECChatMessageAdapter) ((androidx.recyclerview.widget.RecyclerView) find(fragment, R.id.chat_msg_rv)).getAdapter();
        assertEquals(2, chat.getItemCount());
        assertEquals("line one\nline two", chat.getDataList().get(0).getData());

        // A login event carrying the nick Ann shows a visible greeting that names the user,
        // without any looper idle.
        room.onLoginEvent(gson.fromJson("{\"user\":{\"userId\":\"u9\",\"nick\":\"Ann\"}}", PolyvLoginEvent.class));
        TextView greeting = find(fragment, R.id.greet_ly);
        assertTrue(greeting.getText().toString().contains("Ann"));
        assertEquals(View.VISIBLE, greeting.getVisibility());

        // Actions is a subscriber from ChatRowsTest that records action names in order. It is
        // unregistered before the assert, so only these two clicks count.
        ChatRowsTest.Actions actions = new ChatRowsTest.Actions();
        EventBus.getDefault().register(actions);
        // performClick fires the listener even on a GONE view, so the hidden shop icon still posts
        // shop, and the inform icon posts report.
        find(fragment, R.id.commodity_iv_new).performClick();
        find(fragment, R.id.inform_iv).performClick();
        EventBus.getDefault().unregister(actions);
        assertEquals(Arrays.asList("shop", "report"), actions.actions);
    }

    @Test
    public void controlLayerHandsTheVideoAreaToItsListener() throws Exception {
        // A playback screen only hosts the second, hand-built layer; just its activity is used.
        FragmentActivity screen = playback("{\"likes\":\"0\"}").getActivity();
        List<Rect> areas = new ArrayList<>();
        PLVECPalybackHomeFragment layer = new PLVECPalybackHomeFragment();
        LiveInfoDTO info = new LiveInfoDTO();
        info.setHasShop(false);
        layer.setData(info);
        // The listener is a dynamic proxy that records each Rect passed to
        // onSetVideoViewRectAction. For other calls it returns 0, 0f, false or null by return
        // type, because a handler returning null for a primitive return throws
        // NullPointerException on unboxing.
        layer.setOnViewActionListener((PLVECPalybackHomeFragment.OnViewActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PLVECPalybackHomeFragment.OnViewActionListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onSetVideoViewRectAction")) areas.add((Rect) args[0]);
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == float.class ? 0f : type == boolean.class ? false : null;
                }));
        // The presenter is built on the layer's chatroom view before the layer is added.
        new PLVChatroomPresenter(layer.getChatroomView(), "9", "Ann");
        // commitNow attaches the layer synchronously, and after the idle exactly one video area is
        // expected.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, layer).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, areas.size());
    }

    @Test
    public void liveIntroductionShowsTheBrandWithLinksOrStaysBare() throws Exception {
        // Type 0 opens the live introduction, with the publisher given as an HTML anchor and an
        // empty desc.
        FragmentActivity screen = open("{\"publisher\":\"<a href=\\\"https://brand.example\\\">Brand</a>\",\"desc\":\"\"}",
                "type", 0, "channelId", "ch1", "item", new JavaOnlyMap());
        await(() -> screen.findViewById(R.id.tv_person_name) != null);
        TextView title = screen.findViewById(R.id.tv_person_name);
        assertEquals("Brand", title.getText().toString());
        // The title keeps the anchor as a URLSpan over the five characters of Brand, and
        // LinkMovementMethod makes it tappable. An empty desc hides tv_content.
        assertEquals("https://brand.example", ((Spanned) title.getText()).getSpans(0, 5, URLSpan.class)[0].getURL());
        assertTrue(title.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_content).getVisibility());

        // The first screen is destroyed before the next open, so the second screen starts fresh.
        // An empty publisher then leaves the title empty.
        command(PLVCorePlayerView.COMMAND_DESTROY, "rest", true);
        FragmentActivity bare = open("{\"publisher\":\"\",\"desc\":\"About\"}", "type", 0, "channelId", "ch1", "item", new JavaOnlyMap());
        await(() -> bare.findViewById(R.id.tv_person_name) != null);
        assertEquals("", ((TextView) bare.findViewById(R.id.tv_person_name)).getText().toString());
    }

    @Test
    public void answerSheetTakesThePlayerViewsHeight() {
        // Lays out the player container at 300 × 480 before the answer view is measured.
        layout.layout(0, 0, 300, 480);
        PolyvAnswerFFFWebView answer = new PolyvAnswerFFFWebView(activity.get());
        // The 320 width limit is taken in full, while the exact 100 height is overridden by the
        // container's 480.
        answer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        assertEquals(320, answer.getMeasuredWidth());
        assertEquals(480, answer.getMeasuredHeight());
    }
}
