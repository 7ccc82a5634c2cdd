/*
 * Robolectric tests for the music player module with its background service, notification and
 * media-button receiver. setUp puts a new player into the static singleton, then creates the
 * service and registers its binder so the module's bind reaches that instance. Playback runs on
 * the simulated main-looper clock, so advance moves time and events are read from the host. The
 * tests cover URL, vidSts and vidAuth sources and a source set before the service connects. They
 * also cover an auth reply arriving after destroy, playback commands, error codes, the
 * notification and its buttons, the start command's channel, media keys, audio focus and calls.
 */
package com.velrezo.aliyun.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.velrezo.aliyun.video.music.audiofocus.MediaButtonIntentReceiver;
import com.velrezo.aliyun.video.music.player.AliyunMusicPlayer;
import com.velrezo.aliyun.video.music.serveice.AliYunMusicService;
import com.velrezo.aliyun.video.rnnetwork.VidAuthUtil;
import com.zendevan.bookmarket.MainActivity;
import com.zendevan.bookmarket.ReactHost;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RNAliMusicPlayerModuleTest {
    private ReactHost host;
    private RNAliMusicPlayerModule module;
    private ServiceController<AliYunMusicService> serviceController;
    private AliYunMusicService service;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // a new app start: a fresh player singleton
        ReflectionHelpers.setStaticField(Class.forName("com.velrezo.aliyun.video.music.player.AliyunMusicPlayer$PlayerInstance"),
                "playerInstance", ReflectionHelpers.callConstructor(AliyunMusicPlayer.class));
        host = new ReactHost();
        module = host.module("RnAliMusicPlayerModule");
        serviceController = Robolectric.buildService(AliYunMusicService.class);
        service = serviceController.create().get();
        // Robolectric returns this binder for any bind to the service component, so the module
        // controls the same service object the tests inspect.
        shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, AliYunMusicService.class), service.onBind(null));
        // Starts with empty icon names; the notification test sets a play icon itself.
        module.setNotifitionIcons("", "");
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ReadableMap last(String event) {
        List<Object> events = host.events(event);
        // Returns the newest event of that name, or null if none, so a test can check an event did
        // not happen.
        return events.isEmpty() ? null : (ReadableMap) events.get(events.size() - 1);
    }

    private void waitFor(String event) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms for work on other threads to send the event. A last idle
        // then runs what its arrival posted.
        for (int i = 0; i < 500 && host.events(event).isEmpty(); i++) { idle(); Thread.sleep(10); }
        idle();
    }

    private void playUrl(int sourceId) {
        // The source id also names the URL and the title "Song N", with autoPlay on.
        module.setSource(JavaOnlyMap.of("url", "https://media.example/" + sourceId + ".mp3", "title", "Song " + sourceId, "autoPlay", true, "sourceId", sourceId));
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void urlSourcePlaysReportingBufferProgressAndCompletion() {
        playUrl(7);
        List<Object> buffer = host.events("ALYMusic_onBufferLoading");
        // A URL source sends two buffer events: the first has the loading flag set and the second
        // carries the sourceId.
        assertEquals(2, buffer.size());
        assertTrue(((ReadableMap) buffer.get(0)).getBoolean("isBufferLoading"));
        assertEquals(7, ((ReadableMap) buffer.get(1)).getInt("sourceId"));
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());

        // Progress ticks once per second of looper time. After 3000 ms there are three, and the
        // third reports 3000 of a 30000 ms track.
        advance(3000);
        List<Object> progress = host.events("ALYMusic_onProgressChanged");
        assertEquals(3, progress.size());
        ReadableMap tick = (ReadableMap) progress.get(2);
        assertEquals(3000, tick.getDouble("currentPosition"), 0);
        assertEquals(30000, tick.getDouble("totalPosition"), 0);
        assertEquals(7, tick.getInt("sourceId"));

        // Another 30000 ms passes the track's end: completion reports 30000, the sourceId, and
        // isPlaying false.
        advance(30000);
        ReadableMap done = last("ALYMusic_onCompletion");
        assertEquals(30000, done.getInt("currentPosition"));
        assertEquals(7, done.getInt("sourceId"));
        assertFalse(done.getBoolean("isPlaying"));
    }

    @Test
    public void vidStsAndVidAuthSources() throws Exception {
        // A vidSts source carries its credentials in the map and plays without any HTTP request.
        module.setSource(JavaOnlyMap.of("vidStsObj", JavaOnlyMap.of("videoId", "v8", "acId", "AK", "akSceret", "SK", "securityToken", "ST"), "sourceId", 8));
        idle();
        assertEquals(8, last("ALYMusic_onBufferLoading").getInt("sourceId"));
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());

        // Two answers are queued in order: the first holds a playAuth for v9, and the second an
        // error body for v10.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"playAuth\":\"PA\"}}"));
        server.enqueue(new MockResponse().setBody("{\"error\":\"vid expired\"}"));
        server.start();
        // The auth URL is a static field. The request path is this base plus the video id, so
        // "/auth/" and "v9" give "/auth/v9".
        VidAuthUtil.authRequestUrl = server.url("/auth/").toString();
        host.catalyst.jsCalls.clear();
        module.setSource(JavaOnlyMap.of("vidAuthObj", JavaOnlyMap.of("videoId", "v9", "title", "Lecture"), "sourceId", 9));
        waitFor("ALYMusic_onBufferLoading");
        assertEquals("/auth/v9", server.takeRequest().getPath());
        assertEquals(9, last("ALYMusic_onBufferLoading").getInt("sourceId"));
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());
        // The title from the vidAuth map reaches the service, which uses it as the track title.
        assertEquals("Lecture", service.getTitle());

        module.setSource(JavaOnlyMap.of("vidAuthObj", JavaOnlyMap.of("videoId", "v10"), "sourceId", 10));
        waitFor("ALYMusic_onAuthFetchError");
        ReadableMap error = last("ALYMusic_onAuthFetchError");
        // An error body from the auth server comes back as errorCode 10500, with the body's error
        // text as errorMsg and the request's sourceId.
        assertEquals(10500, error.getMap("errorInfo").getInt("errorCode"));
        assertEquals("vid expired", error.getMap("errorInfo").getString("errorMsg"));
        assertEquals(10, error.getInt("sourceId"));
    }

    @Test
    public void sourceSetBeforeTheServiceConnectsPlaysOnceItDoes() {
        // A module made directly, not through the host, binds to the service itself. A source it
        // gets at once still plays after the looper runs.
        RNAliMusicPlayerModule first = new RNAliMusicPlayerModule(host.context);
        first.setSource(JavaOnlyMap.of("url", "https://media.example/1.mp3", "sourceId", 1));
        idle();
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());
    }

    @Test
    public void authAnswerAfterThePlayerIsDestroyedIsDropped() throws Exception {
        // The answer's headers are held back 200 ms, so the player is destroyed before the reply
        // arrives. The 600 ms sleep lets it arrive, and no error event may follow.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"playAuth\":\"PA\"}}").setHeadersDelay(200, java.util.concurrent.TimeUnit.MILLISECONDS));
        server.start();
        VidAuthUtil.authRequestUrl = server.url("/auth/").toString();
        module.setSource(JavaOnlyMap.of("vidAuthObj", JavaOnlyMap.of("videoId", "v9"), "sourceId", 9));
        AliyunMusicPlayer.getInstance().onDestroy();
        server.takeRequest();
        Thread.sleep(600);
        idle();
        assertNull(last("ALYMusic_onAuthFetchError"));
    }

    @Test
    public void playbackCommands() {
        playUrl(1);
        module.stopMusic();
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());
        assertFalse(last("ALYMusic_onStop").getBoolean("isPlaying"));
        module.startMusic();
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());

        // Worked example: after seeking to 5000, +60000 would give 65000 and is capped at 29000,
        // one second before the 30000 end. Then 29000 − 60000 would give −31000 and is held at 0.
        module.seek(5000);
        assertEquals(5000, last("ALYMusic_onProgressChanged").getDouble("currentPosition"), 0);
        module.seekRelative(60000);
        assertEquals(29000, last("ALYMusic_onProgressChanged").getDouble("currentPosition"), 0);
        module.seekRelative(-60000);
        assertEquals(0, last("ALYMusic_onProgressChanged").getDouble("currentPosition"), 0);

        module.stopPlay();
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());
        module.startPlay();
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());

        // 31000 ms reaches the end; replay starts again from position 0.
        advance(31000);
        assertNotNull(last("ALYMusic_onCompletion"));
        module.replay();
        idle();
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());
        assertEquals(0, last("ALYMusic_onProgressChanged").getDouble("currentPosition"), 0);

        // With autoPlay off, a new source loads but does not play.
        module.setAutoPlay(false);
        module.setSource(JavaOnlyMap.of("url", "https://media.example/2.mp3", "sourceId", 2));
        idle();
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());

        module.closeMusic();
        assertEquals(1, host.events("ALYMusic_onMusicClose").size());
    }

    @Test
    public void playerErrorsTellPermissionAndNetwork() {
        // Without storage permission, a local path fails with code 4003 and the permission
        // message.
        module.setSource(JavaOnlyMap.of("url", "/no/such/file.mp3", "sourceId", 3));
        idle();
        ReadableMap noPermission = last("ALYMusic_onError").getMap("errorInfo");
        assertEquals(4003, noPermission.getInt("errorCode"));
        assertEquals("No permission to read storage", noPermission.getString("errorMsg"));

        // With permission granted but no active network, the same path fails with code 4008 and
        // the new sourceId.
        shadowOf(host.app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        module.setSource(JavaOnlyMap.of("url", "/no/such/file.mp3", "sourceId", 4));
        idle();
        ReadableMap noNetwork = last("ALYMusic_onError");
        assertEquals(4008, noNetwork.getMap("errorInfo").getInt("errorCode"));
        assertEquals(4, noNetwork.getInt("sourceId"));
    }

    @Test
    public void notificationFollowsPlaybackAndItsButtonsAct() throws Exception {
        // The second name sets the notification's small icon, and the jump URL becomes the data of
        // its content intent.
        module.setNotifitionIcons("", "note_btn_play");
        module.setNotifitionOnClickJumpUrl("bookmarket://player");
        playUrl(5);
        Notification playing = shadowOf(service).getLastForegroundNotification();
        // The service runs in the foreground with notification id 1000 while playing.
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(shadowOf(service).isForegroundStopped());
        assertEquals(R.drawable.note_btn_play, playing.getSmallIcon().getResId());
        // a play triangle points right: its flat side, the tallest column, is its leftmost one
        BufferedImage icon = ImageIO.read(host.app.getResources().openRawResource(R.drawable.note_btn_play));
        int[] heights = new int[icon.getWidth()];
        for (int x = 0; x < icon.getWidth(); x++) {
            // Counts the opaque pixels in each column, using the top alpha byte of each ARGB
            // value. The two loops below skip empty columns on both sides, so the first and last
            // drawn columns are compared.
            for (int y = 0; y < icon.getHeight(); y++) heights[x] += (icon.getRGB(x, y) >>> 24) != 0 ? 1 : 0;
        }
        int first = 0, last = heights.length - 1;
        while (heights[first] == 0) first++;
        while (heights[last] == 0) last--;
        assertTrue(heights[first] > heights[last]);
        assertEquals("bookmarket://player", shadowOf(playing.contentIntent).getSavedIntent().getDataString());
        // Inflates the notification's custom view to read the title shown on it.
        View shown = playing.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("Song 5", ((TextView) shown.findViewById(R.id.text_title)).getText().toString());

        host.app.sendBroadcast(new Intent("com.aliyun.video.music.action.togglepause"));
        idle();
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());
        // Pausing leaves the foreground state but keeps notification 1000 posted.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNotNull(shadowOf(notifications()).getNotification(1000));

        // five minutes after the pause the next update takes the notification away
        ReflectionHelpers.setField(service, "mLastPlayedTime", System.currentTimeMillis() - 6 * 60 * 1000);
        host.app.sendBroadcast(new Intent("com.aliyun.video.music.action.togglepause"));
        idle();
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());
        host.app.sendBroadcast(new Intent("com.aliyun.video.music.action.togglepause"));
        idle();
        // The notification is still there after this pause, so the test sets the old play time
        // again before the focus loss that removes it.
        assertNotNull(shadowOf(notifications()).getNotification(1000));
        ReflectionHelpers.setField(service, "mLastPlayedTime", System.currentTimeMillis() - 6 * 60 * 1000);
        ((AudioManager.OnAudioFocusChangeListener) ReflectionHelpers.getField(ReflectionHelpers.getField(service, "audioResourceManager"), "focusChangeListener"))
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(shadowOf(notifications()).getNotification(1000));

        // The forward action reaches JS as a next-click event. The close action sends one close
        // event and the service stops itself.
        host.app.sendBroadcast(new Intent("com.aliyun.video.music.action.forward"));
        idle();
        assertEquals(1, host.events("ALYMusic_onNextClick").size());
        host.app.sendBroadcast(new Intent("com.aliyun.video.music.action.CLOSE"));
        idle();
        assertEquals(1, host.events("ALYMusic_onMusicClose").size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startCommandPostsForegroundOnACreatedChannel() {
        // A bare start command posts a foreground notification at once, and its channel must exist
        // in the notification manager.
        service.onStartCommand(new Intent(host.app, AliYunMusicService.class), 0, 1);
        Notification placeholder = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notifications().getNotificationChannel(placeholder.getChannelId()));
    }

    private static Intent key(int action, int keycode) {
        long now = SystemClock.uptimeMillis();
        // Builds a media-button intent carrying a key event with the given action and key code,
        // timed now.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, keycode, 0));
    }

    private String pressed(int keycode) {
        // Presses down and up, then advances one second so the receiver's delayed handling starts
        // the service. Robolectric only records started services, so the intent is given to the
        // service by hand and its action is returned.
        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
        receiver.onReceive(host.app, key(KeyEvent.ACTION_DOWN, keycode));
        receiver.onReceive(host.app, key(KeyEvent.ACTION_UP, keycode));
        advance(1000);
        Intent started = shadowOf(host.app).getNextStartedService();
        assertEquals(AliYunMusicService.class.getName(), started.getComponent().getClassName());
        service.onStartCommand(started, 0, 2);
        return started.getAction();
    }

    @Test
    public void mediaButtonsAndAudioFocus() {
        playUrl(6);
        shadowOf(host.app).clearStartedServices();
        // Headset hook and play/pause toggle, play starts, and pause stops; each press is checked
        // against the player's state.
        assertEquals("com.aliyun.video.music.action.togglepause", pressed(KeyEvent.KEYCODE_HEADSETHOOK));
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());
        assertEquals("com.aliyun.video.music.action.start", pressed(KeyEvent.KEYCODE_MEDIA_PLAY));
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());
        assertEquals("com.aliyun.video.music.action.stop", pressed(KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());
        assertEquals("com.aliyun.video.music.action.togglepause", pressed(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertTrue(AliyunMusicPlayer.getInstance().isPlaying());

        // Audio becoming noisy maps straight to the stop action, with no delay.
        new MediaButtonIntentReceiver().onReceive(host.app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("com.aliyun.video.music.action.stop", shadowOf(host.app).getNextStartedService().getAction());

        // A headset unplug, state 0, pauses playback.
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle();
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());

        module.startMusic();
        ((AudioManager.OnAudioFocusChangeListener) ReflectionHelpers.getField(ReflectionHelpers.getField(service, "audioResourceManager"), "focusChangeListener"))
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());
        ((AudioManager.OnAudioFocusChangeListener) ReflectionHelpers.getField(ReflectionHelpers.getField(service, "audioResourceManager"), "focusChangeListener"))
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.catalyst.jsCalls.clear();
        advance(1000);
        assertTrue(last("ALYMusic_onProgressChanged").getBoolean("isPlaying"));

        module.startMusic();
        // An incoming call, seen as the ringing state, pauses playback.
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(AliyunMusicPlayer.getInstance().isPlaying());

        // a long press of the headset button opens the app
        MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
        long now = SystemClock.uptimeMillis();
        receiver.onReceive(host.app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
        // A second key down 1500 ms later with repeat count 1 makes the press a long one. The
        // release then opens the main activity in a new task.
        receiver.onReceive(host.app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(now, now + 1500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1)));
        idle();
        receiver.onReceive(host.app, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
