/*
 * Robolectric tests drive RnAliDownLoadModule end to end against a MockWebServer that stands in
 * for the auth, STS and video hosts. Each test starts with the download singletons reset, a
 * freshly started server and a resumed MainActivity. It then calls the module's bridge methods and
 * polls the events the ReactHost has collected, parsing each event's downloadMediaInfo JSON. The
 * dispatcher records every requested path and each X-Token header, so tests can check which
 * endpoints were hit and how often. authAnswer is volatile because the server thread reads it
 * while a test changes it.
 */
package com.velrezo.aliyun.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.velrezo.aliyun.video.download.downmanager.RnAliDownLoadManager;
import com.velrezo.aliyun.video.download.taskqueue.TaskQueueManager;
import com.velrezo.aliyun.video.utils.Commen;
import com.velrezo.aliyun.video.utils.VidStsUtil;
import com.velrezo.aliyun.video.view.download.DownloadDataProvider;
import com.zendevan.bookmarket.MainActivity;
import com.zendevan.bookmarket.PromiseRecorder;
import com.zendevan.bookmarket.ReactHost;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RnAliDownLoadModuleTest {
    /**
     * Payload for the HD file; filling it with (byte) i gives a repeating 0..255 pattern instead
     * of all zeros, so a truncated or empty download cannot pass the byte-for-byte comparison.
     */
    static final byte[] VIDEO = new byte[40_000];
    static {
        for (int i = 0; i < VIDEO.length; i++) VIDEO[i] = (byte) i;
    }

    private final ReactHost host = new ReactHost();
    private final MockWebServer server = new MockWebServer();
    /**
     * Thread-safe collections, because the dispatcher writes to them on MockWebServer threads
     * while test threads read them.
     */
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private volatile String authAnswer = "{\"data\":{\"playAuth\":\"PA-1\"}}";
    private RnAliDownLoadModule module;
    private ActivityController<MainActivity> activity;

    @Before
    public void setUp() throws Exception {
        // a new app start: the download singletons begin empty
        ReflectionHelpers.setStaticField(RnAliDownLoadManager.Singleton.class, "instance", new RnAliDownLoadManager());
        ReflectionHelpers.setStaticField(TaskQueueManager.Singleton.class, "instance", new TaskQueueManager());
        ReflectionHelpers.setStaticField(AliyunDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadDataProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(Commen.class, "instance", null);

        // Routes by exact path: auth returns the current authAnswer, STS returns fixed
        // credentials, and the stream list needs an Authorization header or it answers 403. Only
        // the HD file is actually served; the SD file and any other path get 404.
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // Keyed by path, so repeated requests to the same path keep only the latest token;
                // playAuthErrorCodesAndRequestHeaders relies on this map.
                if (request.getHeader("X-Token") != null) tokens.put(request.getPath(), request.getHeader("X-Token"));
                switch (request.getPath()) {
                    case "/auth/v1": return new MockResponse().setBody(authAnswer);
                    case "/sts/v1": return new MockResponse().setBody("{\"data\":{\"accessKeyId\":\"AK\",\"accessKeySecret\":\"SK\",\"securityToken\":\"ST\"}}");
                    // The stream URLs are relative, so under the /vod/ host set below they resolve
                    // to /vod/files/v1-sd.mp4 and /vod/files/v1-hd.mp4, which are the paths the
                    // dispatcher and assertions use.
                    case "/vod/v1.json": return request.getHeader("Authorization") == null ? new MockResponse().setResponseCode(403) : new MockResponse().setBody("{\"title\":\"Lesson 1\",\"duration\":60,\"streams\":["
                            + "{\"quality\":\"SD\",\"format\":\"mp4\",\"url\":\"files/v1-sd.mp4\"},"
                            + "{\"quality\":\"HD\",\"format\":\"mp4\",\"url\":\"files/v1-hd.mp4\"}]}");
                    case "/vod/files/v1-hd.mp4": return new MockResponse().setBody(new Buffer().write(VIDEO));
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        // Points the download manager's video host at the mock server before the module is
        // created.
        System.setProperty(AliyunDownloadManager.VIDEO_HOST_PROPERTY, server.url("/vod/").toString());
        AuthRequestConfigureModule auth = host.module("AuthRequestConfigureModule");
        // The auth and STS base URLs end in '/', so a request for vid v1 arrives as /auth/v1 or
        // /sts/v1.
        auth.setAuthRequestUrl(server.url("/auth/").toString());
        auth.setStsRequestUrl(server.url("/sts/").toString());
        // Starts each test with no extra request headers; only playAuthErrorCodesAndRequestHeaders
        // sets X-Token.
        auth.setRequestHeaders(null);

        shadowOf(host.app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The host is resumed with the built activity before the module is fetched and
        // initConfigure runs, so the module sees a current activity from the start.
        host.context.onHostResume(activity.get());
        module = host.module("RnAliDownLoadModule");
        module.initConfigure();
    }

    @After
    public void tearDown() throws Exception {
        activity.close();
        server.shutdown();
    }

    /**
     * Polls up to 500 times with 10 ms sleeps (about 5 s), idling the main looper each time so
     * posted events get delivered. Events accumulate, so waiting for an event that already fired
     * returns at once; the latest occurrence's downloadMediaInfo is parsed. If nothing arrives, an
     * AssertionError naming the event is thrown.
     */
    private JSONObject waitFor(String event) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Object> found = host.events(event);
            if (!found.isEmpty()) return new JSONObject(((ReadableMap) found.get(found.size() - 1)).getString("downloadMediaInfo"));
            Thread.sleep(10);
        }
        throw new AssertionError("no " + event);
    }

    /**
     * Gives stray events about 300 ms (30 rounds of 10 ms) to arrive, so a test can then assert
     * that nothing more happened.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 30; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
    }

    /**
     * Builds a stored-download record in the shape startDownloadMedia and the stop and delete
     * methods take: HD mp4 with status Stop.
     */
    private static String record(String vid) {
        return "{\"vid\":\"" + vid + "\",\"quality\":\"HD\",\"format\":\"mp4\",\"title\":\"Lesson 1\",\"status\":\"Stop\"}";
    }

    @Test
    public void authTaskDownloadsTheStreamOnce() throws Exception {
        // The same task is added twice; the assertions below expect one auth fetch and a single
        // finished download.
        module.addDownloadTask(JavaOnlyMap.of("vid", "v1", "quality", "HD", "format", "mp4", "isAuthTask", true));
        module.addDownloadTask(JavaOnlyMap.of("vid", "v1", "quality", "HD", "format", "mp4", "isAuthTask", true));
        JSONObject done = waitFor("ALYPlayer_onCompletion");
        // Looked up after completion because events accumulate, so the earlier onStart and
        // onProgress are still there.
        assertEquals("v1", waitFor("ALYPlayer_onStart").getString("vid"));
        assertTrue(waitFor("ALYPlayer_onProgress").getInt("progress") > 0);
        assertEquals("HD", done.getString("quality"));
        assertEquals("Complete", done.getString("status"));
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(done.getString("savePath")).toPath()));
        assertEquals(1, paths.stream().filter("/auth/v1"::equals).count());
        // Only the requested HD quality may be fetched; the SD URL would have returned 404.
        assertFalse(paths.contains("/vod/files/v1-sd.mp4"));
        assertTrue(new File(host.app.getFilesDir(), "encryptedApp.dat").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stsTaskAsksForItsQualityAndFormat() throws Exception {
        // With isAuthTask false the task goes through STS, yet it still ends with the requested HD
        // quality.
        module.addDownloadTask(JavaOnlyMap.of("vid", "v1", "quality", "HD", "format", "mp4", "isAuthTask", false));
        assertEquals("HD", waitFor("ALYPlayer_onCompletion").getString("quality"));
        assertTrue(paths.contains("/sts/v1"));
    }

    @Test
    public void storedDownloadInAnStsAppRefreshesItsStsToken() throws Exception {
        ((AuthRequestConfigureModule) host.module("AuthRequestConfigureModule")).setAuthRequestUrl("");
        module.startDownloadMedia(record("v1"));
        assertEquals("Complete", waitFor("ALYPlayer_onCompletion").getString("status"));
        assertTrue(paths.contains("/sts/v1"));
    }

    @Test
    public void resetPathRightAfterInitKeepsTheDownloaderJoined() throws Exception {
        // Called directly after initConfigure; the file must land in other_dir under external
        // storage, not in the default directory.
        module.resetDownLoadPath("other_dir");
        module.startDownloadMedia(record("v1"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "other_dir").getAbsolutePath(),
                new File(waitFor("ALYPlayer_onCompletion").getString("savePath")).getParent());
    }

    @Test
    public void failedAuthFetchIsReported() throws Exception {
        // A body without data makes the fetch fail; the expected code 10500 carries the server's
        // error text as msg.
        authAnswer = "{\"error\":\"unknown vid\"}";
        module.addDownloadTask(JavaOnlyMap.of("vid", "v1", "quality", "HD", "format", "mp4", "isAuthTask", true));
        // Polls without idling the looper; the error event is expected to be recorded without
        // main-looper help.
        for (int i = 0; i < 500 && host.events("ALYPlayer_onAuthFetchError").isEmpty(); i++) Thread.sleep(10);
        ReadableMap error = (ReadableMap) host.events("ALYPlayer_onAuthFetchError").get(0);
        assertEquals(10500, error.getInt("code"));
        assertEquals("unknown vid", error.getString("msg"));
        assertEquals("Error", new JSONObject(error.getString("downloadMediaInfo")).getString("status"));
        // the user retries once the server answers
        authAnswer = "{\"data\":{\"playAuth\":\"PA-1\"}}";
        // The same vid is added again after the failure and must download normally, so an earlier
        // failed task does not block a retry.
        module.addDownloadTask(JavaOnlyMap.of("vid", "v1", "quality", "HD", "format", "mp4", "isAuthTask", true));
        assertEquals("Complete", waitFor("ALYPlayer_onCompletion").getString("status"));
    }

    @Test
    public void taskWithoutTheAuthFlagIsAnAuthTaskOnOldDevicesToo() throws Exception {
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Fakes an older SDK level and restores it in finally even if the wait throws, so later
        // tests see the real value. A task with no isAuthTask key must take the auth route.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 21);
        try {
            module.addDownloadTask(JavaOnlyMap.of("vid", "v1", "quality", "HD", "format", "mp4"));
            waitFor("ALYPlayer_onCompletion");
        } finally {
            ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(paths.contains("/auth/v1"));
        assertFalse(paths.contains("/sts/v1"));
    }

    @Test
    public void startStopAndDelete() throws Exception {
        module.startDownloadMedia(record("v1"));
        JSONObject done = waitFor("ALYPlayer_onCompletion");
        File file = new File(done.getString("savePath"));
        assertTrue(file.exists());
        assertTrue(paths.contains("/auth/v1"));

        // Deleting removes the file and leaves the persisted infos list as an empty JSON array.
        module.deleteAllDownloadInfo("[" + record("v1") + "]");
        assertFalse(file.exists());
        assertEquals("[]", host.app.getSharedPreferences("aliyun_download_media", 0).getString("infos", null));

        // Malformed JSON, an empty vid and stopping a vid that was never started must all be
        // ignored: no second onStart and no onStop.
        module.startDownloadMedia("{not json");
        module.startDownloadMedia(record(""));
        module.stopDownloadMedias("[" + record("v2") + "]");
        settle();
        assertEquals(1, host.events("ALYPlayer_onStart").size());
        assertTrue(host.events("ALYPlayer_onStop").isEmpty());
    }

    @Test
    public void stopAndClearStopTheRunningDownload() throws Exception {
        // This dispatcher serves the file throttled at 1000 bytes per 50 ms, so the 40,000-byte
        // payload takes about 40 × 50 ms = 2 s. The download is therefore still running when stop
        // or clear arrives.
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/vod/v1.json")) return new MockResponse().setBody("{\"streams\":[{\"quality\":\"HD\",\"format\":\"mp4\",\"url\":\"slow.mp4\"}]}");
                if (request.getPath().startsWith("/auth/")) return new MockResponse().setBody(authAnswer);
                return new MockResponse().setBody(new Buffer().write(VIDEO)).throttleBody(1000, 50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });
        module.startDownloadMedia(record("v1"));
        waitFor("ALYPlayer_onProgress");
        module.stopDownloadMedias("[" + record("v1") + "]");
        assertEquals("Stop", waitFor("ALYPlayer_onStop").getString("status"));

        module.startDownloadMedia(record("v1"));
        // Waits for the second onStart so clearAndStopAllTask hits a running download, which
        // should give a second onStop and no completion.
        for (int i = 0; i < 500 && host.events("ALYPlayer_onStart").size() < 2; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        module.clearAndStopAllTask();
        settle();
        assertEquals(2, host.events("ALYPlayer_onStop").size());
        assertTrue(host.events("ALYPlayer_onCompletion").isEmpty());
    }

    @Test
    public void fsInfoGivesTheDataPartition() {
        // 1000 total, 400 free and 300 available blocks. With the shadow's 4096-byte block size,
        // freeSpace must come from the free count (400 × 4096), not the available one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        PromiseRecorder promise = new PromiseRecorder();
        module.getFSInfo(promise);
        ReadableMap info = (ReadableMap) promise.value;
        assertEquals(1000 * 4096.0, info.getDouble("totalSpace"), 0);
        assertEquals(400 * 4096.0, info.getDouble("freeSpace"), 0);
    }

    @Test
    public void playAuthErrorCodesAndRequestHeaders() throws Exception {
        ((AuthRequestConfigureModule) host.module("AuthRequestConfigureModule")).setRequestHeaders(JavaOnlyMap.of("X-Token", "t1"));
        // The three bad answers map in order: an empty body gives 10404 with a fixed message,
        // while an empty playAuth or non-JSON text gives 10500 with the raw body as msg.
        String[] answers = {"", "{\"data\":{\"playAuth\":\"\"}}", "not json"};
        int[] codes = {10404, 10500, 10500};
        String[] messages = {"网络请求错误", "{\"data\":{\"playAuth\":\"\"}}", "not json"};
        for (int i = 0; i < answers.length; i++) {
            authAnswer = answers[i];
            // Turns the async callback into a value the test can wait on for up to 5 seconds; any
            // success completes it with "ok", which fails the comparison.
            java.util.concurrent.CompletableFuture<String> failed = new java.util.concurrent.CompletableFuture<>();
            com.velrezo.aliyun.video.rnnetwork.VidAuthUtil.getVidAuth("v1", new com.velrezo.aliyun.video.rnnetwork.VidAuthUtil.OnAuthResultListener() {
                @Override public void onSuccess(String vid, String auth, int quality) { failed.complete("ok"); }
                @Override public void onFail(int code, String msg) { failed.complete(code + ":" + msg); }
            });
            assertEquals(codes[i] + ":" + messages[i], failed.get(5, java.util.concurrent.TimeUnit.SECONDS));
        }
        // The synchronous lookups get 404 from the dispatcher's default branch and are expected to
        // return null.
        assertEquals(null, com.velrezo.aliyun.video.rnnetwork.VidAuthUtil.getVidAuth("missing"));
        assertEquals(null, VidStsUtil.getVidSts("missing"));
        // Exactly these three paths carried X-Token: the async auth calls on /auth/v1 and both
        // synchronous calls. So the configured headers reach the async and sync auth requests and
        // the STS request.
        assertEquals(Map.of("/auth/v1", "t1", "/auth/missing", "t1", "/sts/missing", "t1"), tokens);
    }
}
