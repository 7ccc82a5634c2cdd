/*
 * Base for screen tests: each test gets a mock HTTP server answering from the answers map, a
 * launched MainActivity set as the host's current activity, the live module initialised with fixed
 * credentials, and a player layout attached to the activity's content. Tests drive the layout with
 * view commands, wait with await for work the server's threads post back to the main looper, and
 * inspect the embedded screen the shadow started.
 */
package com.zendevan.bookmarket.module.polyv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.zendevan.bookmarket.MainActivity;
import com.zendevan.bookmarket.ReactHost;
import com.zendevan.bookmarket.ShadowLocalActivityManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * PLVCorePlayerView in the app's MainActivity as RN drives it, with the live API played on this
 * machine: the screens it opens, as a user meets them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public abstract class LiveScreenTest {
    protected final ReactHost host = new ReactHost();
    private final MockWebServer server = new MockWebServer();
    /** The live API's answers by path (without query); the requests it got. */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    /**
     * Written from server threads, so every access locks on the list itself.
     */
    protected final List<RecordedRequest> requests = new ArrayList<>();
    protected ActivityController<MainActivity> activity;
    protected PLVCorePlayerView manager;
    protected PLVCorePlayerLayout layout;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) { requests.add(request); }
                // Looked up by encoded path alone, so query parameters never affect which answer
                // is chosen; unknown paths get 404 with body no route.
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("no route");
            }
        });
        server.start();
        // Set before MainActivity, the module and the view are created below.
        System.setProperty("polyv.api.baseUrl", server.url("/").toString());
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Resume comes first so the current activity is set before initPLV and view creation.
        host.context.onHostResume(activity.get());
        ((PLVManagerModule) host.module("PLVManagerModule")).initPLV("u1", "app1", "secret1");
        manager = host.viewManager("PLVCorePlayerView");
        layout = host.createView("PLVCorePlayerView", new JavaOnlyMap());
        ((ViewGroup) activity.get().findViewById(android.R.id.content)).addView(layout); // in the RN view tree of the window
    }

    @After
    public void tearDown() throws Exception {
        // The default EventBus outlives the test, so a manager left registered would still receive
        // later tests' events.
        if (EventBus.getDefault().isRegistered(manager)) EventBus.getDefault().unregister(manager);
        activity.close();
        server.shutdown();
    }

    protected static MockResponse ok(String data) {
        // Data is spliced in unquoted, so callers pass JSON: a string answer carries its own
        // quotes, as in the live-status answers.
        return new MockResponse().setBody("{\"code\":200,\"message\":\"\",\"data\":" + data + "}");
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of running the main looper then sleeping 10 ms, about five seconds in
        // all, stopping as soon as the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // One more looper pass, then the assertion reports a timeout as a test failure.
        assertTrue(condition.getAsBoolean());
    }

    protected void command(int id, Object... map) {
        // Key/value pairs become one map wrapped in a one-element array, e.g. command(id, "rest",
        // true) sends [{rest: true}].
        manager.receiveCommand(layout, id, JavaOnlyArray.of(JavaOnlyMap.of(map)));
    }

    protected Activity player() {
        return activity.get().mActivityManager.getActivity("playerPLVActivity");
    }

    /** Opens a normal channel's screen, as RN's loadPlayerConfig does (type 0: cloud class, 1: live commerce, with vid: playback), with this class detail. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A open(String classDetail, Object... config) throws InterruptedException {
        // All routes name ch1, so the config passed in must use channel ch1.
        answers.put("/token/check", ok("{}"));
        answers.put("/channels/ch1/live-status", ok("\"live,alone\""));
        answers.put("/scene/live-login", ok("{\"normal\":true}"));
        answers.put("/scene/playback-login", ok("{\"normal\":true}"));
        answers.put("/channels/ch1/class-detail", ok(classDetail));
        command(PLVCorePlayerView.COMMAND_LOAD_PLAYER_CONFIG, config);
        await(() -> layout.getChildCount() == 1);
        return (A) player();
    }

    /** The first view of this type in the tree. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, parents before children; null when nothing in the tree matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
