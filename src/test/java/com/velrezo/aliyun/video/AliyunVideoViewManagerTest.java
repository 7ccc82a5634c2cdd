/*
 * Robolectric tests for the video view manager and its overlay child, both created through the
 * React host with Wi-Fi set as the active network. The play helper sets a source prop and drains
 * the looper. The tips helper flattens recorded RCTEventEmitter calls into short strings, and
 * player reads the view's private player by reflection. The tests check the event sequence for
 * play, end and error, the prompt on a mobile network, and the overlay's commands and visibility
 * prop.
 */
package com.velrezo.aliyun.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velrezo.aliyun.video.rntipview.RNVideoChildGroup;
import com.zendevan.bookmarket.FakeCatalystInstance;
import com.zendevan.bookmarket.ReactHost;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AliyunVideoViewManagerTest {
    private final ReactHost host = new ReactHost();
    private AliyunVideoViewManager manager;
    private RNVideoChildGroupManager overlayManager;
    private AliyunVideoViewManager.AliyunVideoView video;
    private RNVideoChildGroup overlay;

    /**
     * Makes the connectivity manager report a connected network of the given type; the
     * mobile-network test depends on the reported type.
     */
    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() {
        network(ConnectivityManager.TYPE_WIFI);
        manager = host.viewManager("RNAliyunVideoView");
        overlayManager = host.viewManager("RNVideoChildGroup");
        video = host.createView("RNAliyunVideoView", new JavaOnlyMap());
        overlay = host.createView("RNVideoChildGroup", new JavaOnlyMap());
        // Adds the overlay as the video's only child at index 0; the first test checks this link
        // before playing.
        manager.addView(video, overlay, 0);
    }

    private void play(Object... source) {
        // The source is given as flat key/value pairs and wrapped as a prop diff, as React would
        // pass it.
        manager.updateProperties(video, new ReactStylesDiffMap(JavaOnlyMap.of("source", JavaOnlyMap.of(source))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay's events so far, as "name" or "name key=value". */
    private List<String> tips(String key) {
        List<String> found = new ArrayList<>();
        for (FakeCatalystInstance.JsCall call : host.catalyst.jsCalls) {
            // Only event-emitter calls are counted. Their second argument is the event name and
            // their third is the data map.
            if (call.module != RCTEventEmitter.class) continue;
            ReadableMap data = (ReadableMap) call.args.get(2);
            String name = (String) call.args.get(1);
            // Worked example: an onReplayTipChanged event whose data has isReplay false becomes
            // "onReplayTipChanged isReplay=false". Events without the key, or with null data, give
            // just the name.
            found.add(data == null || key == null || !data.hasKey(key) ? name : name + " " + key + "=" + data.toHashMap().get(key));
        }
        return found;
    }

    private AliyunVodPlayer player() {
        // The player is a private field of the view, read here by reflection.
        return ReflectionHelpers.getField(video, "player");
    }

    @Test
    public void playsTheSourceAndDrivesTheOverlayTips() {
        assertEquals(1, manager.getChildCount(video));
        assertEquals(overlay, manager.getChildAt(video, 0));
        play("url", "https://media.example/clip.mp4");
        List<String> events = new ArrayList<>();
        for (FakeCatalystInstance.JsCall call : host.catalyst.jsCalls) events.add((String) call.args.get(1));
        // One play of a URL source sends exactly these five events, in this order.
        assertEquals(List.of("onHideAllTipView", "onResourcePrepare", "onBufferTipChanged", "onBufferTipChanged", "onResourcePrepare"), events);
        assertTrue(player().isPlaying());

        // Advancing 31 s of looper time carries playback past the clip's end, and the newest event
        // then sets isReplay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ReadableMap replay = (ReadableMap) host.catalyst.jsCalls.get(host.catalyst.jsCalls.size() - 1).args.get(2);
        assertTrue(replay.getBoolean("isReplay"));

        host.catalyst.jsCalls.clear();
        // A missing local path ends with an error event carrying isOnError and code 4003.
        play("url", "/missing/clip.mp4");
        ReadableMap error = (ReadableMap) host.catalyst.jsCalls.get(host.catalyst.jsCalls.size() - 1).args.get(2);
        assertTrue(error.getBoolean("isOnError"));
        assertEquals(4003, error.getInt("errorCode"));
    }

    @Test
    public void mobileNetworkAsksBeforePlaying() {
        network(ConnectivityManager.TYPE_MOBILE);
        // On a mobile network the video holds back and asks with is4GNet; the continue command
        // from the overlay then starts it.
        play("vidStsObj", JavaOnlyMap.of("videoId", "v1", "securityToken", "ST"));
        assertFalse(player().isPlaying());
        ReadableMap asked = (ReadableMap) host.catalyst.jsCalls.get(host.catalyst.jsCalls.size() - 1).args.get(2);
        assertTrue(asked.getBoolean("is4GNet"));

        overlayManager.receiveCommand(overlay, RNVideoChildGroupManager.COMMAND_CONTINUE_PLAY, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player().isPlaying());
    }

    @Test
    public void overlayCommandsActOnThePlayer() {
        play("url", "https://media.example/clip.mp4", "autoPlay", true);
        overlayManager.receiveCommand(overlay, RNVideoChildGroupManager.COMMAND_STOP_PLAY, null);
        assertFalse(player().isPlaying());
        overlayManager.receiveCommand(overlay, RNVideoChildGroupManager.COMMAND_CONTINUE_PLAY, null);
        assertTrue(player().isPlaying());

        // Past the end the player stops. Replay restarts it and sends a replay tip with isReplay
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(player().isPlaying());
        overlayManager.receiveCommand(overlay, RNVideoChildGroupManager.COMMAND_REPLAY, null);
        assertTrue(player().isPlaying());
        assertEquals("onReplayTipChanged isReplay=false", tips("isReplay").get(tips("isReplay").size() - 1));

        host.catalyst.jsCalls.clear();
        overlayManager.receiveCommand(overlay, RNVideoChildGroupManager.COMMAND_RETRY_PLAY, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Retry first hides all tips and then sends a prepare event with isOnPrepare true.
        assertEquals(List.of("onHideAllTipView", "onResourcePrepare isOnPrepare=true"), tips("isOnPrepare").subList(0, 2));
        assertTrue(player().isPlaying());

        // The visible prop maps false to GONE and true to VISIBLE on the overlay.
        overlayManager.updateProperties(overlay, new ReactStylesDiffMap(JavaOnlyMap.of("visible", false)));
        assertEquals(View.GONE, overlay.getVisibility());
        overlayManager.updateProperties(overlay, new ReactStylesDiffMap(JavaOnlyMap.of("visible", true)));
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }
}
