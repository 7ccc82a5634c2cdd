/*
 * Drives the player view through load, action and destroy commands as JS would, with the live API
 * answered by the base class's mock server. The tests check which embedded screen opens and with
 * what intent, what the API requests carried, toasts for refused or failed calls, what the opened
 * screens show, and which player actions reach JS as onNotificationPost events before and after
 * the view is destroyed.
 */
package com.zendevan.bookmarket.module.polyv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.easefun.polyv.cloudclassdemo.watch.PolyvCloudClassHomeActivity;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.PolyvChatListAdapter;
import com.easefun.polyv.cloudclassdemo.watch.chat.adapter.viewholder.NewPolyvReceiveMessageHolder;
import com.easefun.polyv.liveecommerce.R;
import com.easefun.polyv.liveecommerce.control.PLVECActionControl;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageAdapter;
import com.easefun.polyv.liveecommerce.modules.chatroom.PLVECChatMessageCommonViewHolder;
import com.easefun.polyv.liveecommerce.scenes.PLVECLiveActivity;
import com.easefun.polyv.liveecommerce.scenes.PLVECPlaybackActivity;
import com.easefun.source.PLSourceEvent;
import com.easefun.source.PLSourceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zendevan.bookmarket.FakeCatalystInstance;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PLVCorePlayerViewTest extends LiveScreenTest {

    /**
     * First recorded request to the path, read under the same lock the dispatcher writes with; a
     * missing request fails the test.
     */
    private RecordedRequest request(String path) {
        synchronized (requests) {
            for (RecordedRequest r : requests) if (r.getRequestUrl().encodedPath().equals(path)) return r;
        }
        throw new AssertionError("no request to " + path);
    }

    private List<ReadableMap> notifications() {
        List<ReadableMap> found = new ArrayList<>();
        for (FakeCatalystInstance.JsCall call : host.catalyst.jsCalls) {
            // receiveEvent calls carry the event name second and the payload map third; other JS
            // calls are skipped.
            if (call.module == RCTEventEmitter.class && "onNotificationPost".equals(call.args.get(1))) found.add((ReadableMap) call.args.get(2));
        }
        return found;
    }

    @Test
    public void cloudClassLiveStartsInsideTheView() throws Exception {
        // chatDomain in the token answer; class detail supplies rtcType, viewer count, publisher
        // and description shown on the screen below.
        answers.put("/token/check", ok("{\"chatDomain\":\"chat.local\"}"));
        answers.put("/channels/ch1/live-status", ok("\"live,alone\""));
        answers.put("/channels/ch1/class-detail", ok("{\"rtcType\":\"urtc\",\"pageView\":99,\"publisher\":\"Brand\",\"desc\":\"About this class\"}"));
        // Type 0 with no vid selects the cloud-class live screen.
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 0, "channelId", "ch1", "item", new JavaOnlyMap());
        // The server answers on other threads, so the test waits for the layout to gain the screen
        // rather than asserting at once.
        await(() -> layout.getChildCount() == 1);

        Intent started = player().getIntent();
        assertEquals(PolyvCloudClassHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ch1", started.getStringExtra("channelid"));
        assertEquals("u1", started.getStringExtra("userid"));
        assertTrue(started.getBooleanExtra("normallive", false));
        // playtype differs between live and playback: 1002 here, 1001 in the playback test below.
        assertEquals(1002, started.getIntExtra("playtype", 0));
        assertEquals("urtc", started.getStringExtra("rtc_type"));
        RecordedRequest check = request("/token/check");
        // The token check carries the three credentials given to initPLV in setUp, as query
        // parameters.
        assertEquals("u1", check.getRequestUrl().queryParameter("userId"));
        assertEquals("secret1", check.getRequestUrl().queryParameter("appSecret"));
        assertEquals("app1", check.getRequestUrl().queryParameter("appId"));

        // the screen: viewer count, live introduction of the class detail, and the viewer's own messages
        Activity screen = player();
        // Class detail reaches the screen asynchronously, so the count is awaited; pageView 99
        // shows as plain 99.
        await(() -> "99".equals(((TextView) screen.findViewById(R.id.tv_count)).getText().toString()));
        assertEquals("Brand", ((TextView) screen.findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals("About this class", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
        // sendMsg from JS posts the text into the open screen's chat as the viewer's own message.
        command(PLVCorePlayerView.COMMAND_ACTIONCOMPLETION, "action", "sendMsg", "content", "hello");
        RecyclerView chat = find(screen.getWindow().getDecorView(), RecyclerView.class);
        // Row 0 is created and bound directly on the adapter, reading its data without any layout
        // pass.
        NewPolyvReceiveMessageHolder row = (NewPolyvReceiveMessageHolder) chat.getAdapter().onCreateViewHolder(chat, 0);
        ((PolyvChatListAdapter) chat.getAdapter()).onBindViewHolder(row, 0);
        // Sender shows as the user id u1, followed by a colon and two spaces before the text.
        assertEquals("u1:  hello", row.chatMsgTv.getText().toString());
    }

    @Test
    public void cloudClassPlaybackAsksThePlaybackType() throws Exception {
        answers.put("/token/check", ok("{}"));
        answers.put("/playback/v7/type", ok("{\"liveType\":\"ppt\"}"));
        // A vid switches type 0 to playback, which asks the playback type for that video.
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 0, "channelId", "ch1", "vid", "v7", "item", new JavaOnlyMap());
        await(() -> layout.getChildCount() == 1);
        Intent started = player().getIntent();
        assertEquals("v7", started.getStringExtra("videoid"));
        assertEquals(1001, started.getIntExtra("playtype", 0));
        assertTrue(started.getBooleanExtra("normallive_playback", false));
        assertEquals("", request("/token/check").getRequestUrl().queryParameter("appSecret"));
    }

    @Test
    public void refusedChecksAndHttpErrorsAreToasted() throws Exception {
        // HTTP 200 with code 400 in the body: the refusal's message is what the user sees as a
        // toast.
        answers.put("/token/check", new MockResponse().setBody("{\"code\":400,\"message\":\"token expired\"}"));
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 0, "channelId", "ch1", "item", new JavaOnlyMap());
        await(() -> "token expired".equals(ShadowToast.getTextOfLatestToast()));

        answers.put("/token/check", ok("{}"));
        // A failing HTTP status instead toasts the raw response body.
        answers.put("/channels/ch1/live-status", new MockResponse().setResponseCode(500).setBody("server down"));
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 0, "channelId", "ch1", "item", new JavaOnlyMap());
        await(() -> "server down".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure attaches a screen to the layout.
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void liveCommerceOpensLiveOrPlaybackForNormalChannels() throws Exception {
        answers.put("/scene/live-login", ok("{\"normal\":true}"));
        answers.put("/channels/ch2/class-detail", ok("{\"publisher\":\"Host\",\"pageView\":15499}"));
        // Type 1 opens the live-commerce screens; the item's uid becomes viewerId and its uName
        // the chat sender name.
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 1, "channelId", "ch2", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        await(() -> layout.getChildCount() == 1);
        PLVECLiveActivity live = (PLVECLiveActivity) player();
        assertEquals("9", live.getIntent().getStringExtra("viewerId"));
        await(() -> "Host".equals(((TextView) live.findViewById(R.id.tv_person_name)).getText().toString()));
        // pageView 15499 is shown in units of ten thousand with one decimal, 1.5499 becoming 1.5.
        assertEquals("1.5万人观看", ((TextView) live.findViewById(R.id.tv_person_num)).getText().toString());

        command(PLVCorePlayerView.COMMAND_ACTIONCOMPLETION, "action", "sendMsg", "content", "hello");
        command(PLVCorePlayerView.COMMAND_ACTIONCOMPLETION, "action", "like", "content", "ignored");
        RecyclerView chat = find(live.getWindow().getDecorView(), RecyclerView.class);
        PLVECChatMessageAdapter messages = (PLVECChatMessageAdapter) chat.getAdapter();
        // like leaves the chat alone, so only the sendMsg text is a row.
        assertEquals(1, messages.getItemCount());
        PLVECChatMessageCommonViewHolder row = messages.onCreateViewHolder(chat, messages.getItemViewType(0));
        messages.onBindViewHolder(row, 0);
        assertEquals("Ann:  hello", ((TextView) row.itemView.findViewById(R.id.chat_msg_tv)).getText().toString());

        answers.put("/scene/live-login", ok("{\"normal\":false}"));
        // A channel whose login answers normal false is refused with a toast instead of opening.
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 1, "channelId", "ch3", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        await(() -> "该场景不支持三分屏类型".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login toasts the message from the answer body.
        answers.put("/scene/live-login", new MockResponse().setBody("{\"code\":403,\"message\":\"no such channel\"}"));
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 1, "channelId", "ch4", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        await(() -> "no such channel".equals(ShadowToast.getTextOfLatestToast()));

        answers.put("/scene/playback-login", ok("{\"normal\":true}"));
        // The live screen is destroyed with rest before playback is loaded into the same layout.
        command(PLVCorePlayerView.COMMAND_DESTROY, "rest", true);
        // With vid v8 the live-commerce type opens the playback screen, passing the video as the
        // vid extra.
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, "type", 1, "channelId", "ch2", "vid", "v8", "item", JavaOnlyMap.of("uid", "9", "uName", "Ann"));
        await(() -> layout.getChildCount() == 1);
        assertTrue(player() instanceof PLVECPlaybackActivity);
        assertEquals("v8", player().getIntent().getStringExtra("vid"));
    }

    @Test
    public void playerActionsReachJsAndDeallocClears() throws Exception {
        // Static action calls and an EventBus event become notifications in the order they are
        // made, read here with no await.
        PLVECActionControl.back();
        PLVECActionControl.screenOrientation(true);
        PLVECActionControl.sendMsg("hi");
        HashMap<String, Object> mixed = new HashMap<>();
        mixed.put("action", "custom");
        mixed.put("count", 3);
        mixed.put("ratio", 0.5);
        // Integer and Double values pass to JS; the Long under big is left out of the payload.
        mixed.put("big", 5L);
        PLSourceEvent event = new PLSourceEvent();
        event.setMap(mixed);
        EventBus.getDefault().post(event);
        List<ReadableMap> posted = notifications();
        assertEquals("back", posted.get(0).getString("action"));
        assertTrue(posted.get(1).getBoolean("isFull"));
        assertEquals("hi", posted.get(2).getString("content"));
        assertEquals(3, posted.get(3).getInt("count"));
        assertEquals(0.5, posted.get(3).getDouble("ratio"), 0);
        assertFalse(posted.get(3).hasKey("big"));

        // A rest destroy notifies JS itself, carrying action rest and the command's from value.
        command(PLVCorePlayerView.COMMAND_DESTROY, "rest", true, "from", "js");
        ReadableMap rest = notifications().get(4);
        assertEquals("rest", rest.getString("action"));
        assertEquals("js", rest.getString("from"));
        // Replacing the field makes later commands target the new view.
        layout = host.createView("PLVCorePlayerView", new JavaOnlyMap()); // RN mounts the view again after the rest
        PLVECActionControl.like();
        // After a rest destroy, player actions still reach JS: like adds the sixth notification.
        assertEquals(6, notifications().size());

        // With no arguments the command sends an empty map: a full destroy clears the shared
        // source layout and the embedded screen.
        command(PLVCorePlayerView.COMMAND_DESTROY);
        assertNull(PLSourceManager.getSingleton().layout);
        assertNull(player());
        PLVECActionControl.like();
        // After a full destroy, like no longer reaches JS, so the count stays 6.
        assertEquals(6, notifications().size());
    }
}
