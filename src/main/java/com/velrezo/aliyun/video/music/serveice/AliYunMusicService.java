/*
 * Background audio service. It builds a play source (play-auth, STS or local URL) from a parameter
 * map, takes audio focus and hands the source to the AliyunMusicPlayer singleton.
 * mIsSupposedToBePlaying is the flag it reports as isPlaying. setIsSupposedToBePlaying updates
 * that flag, records when play stopped and drives AliYunNotificationManager. Commands arrive as
 * binder calls through AliYunMusicPlayerStub, as start intents, and as broadcasts from the
 * notification buttons and headset or HDMI unplugs. Player callbacks and audio-focus changes also
 * update the flag.
 */
package com.velrezo.aliyun.video.music.serveice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.velrezo.aliyun.video.music.PlayerIntentActions;
import com.velrezo.aliyun.video.music.audiofocus.AliyunAudioResourceManager;
import com.velrezo.aliyun.video.music.audiofocus.OnMediaFocusChangeLis;
import com.velrezo.aliyun.video.music.interfaces.IAliYunMediaInfo;
import com.velrezo.aliyun.video.music.interfaces.IMusicStateCallBack;
import com.velrezo.aliyun.video.music.notification.AliYunNotificationManager;
import com.velrezo.aliyun.video.music.player.AliyunMusicPlayer;

import java.util.Map;

public class AliYunMusicService extends Service implements IAliYunMusicPlayerInterface, IAliYunMediaInfo {

    private AliYunNotificationManager notificationManager;

    private AliyunAudioResourceManager audioResourceManager;

    /**
     * Created in the field initializer, before onCreate; the stub stores only a weak reference to
     * this service.
     */
    private final IBinder mBinder = new AliYunMusicPlayerStub(this);


    /**
     * May differ from the player's own state: the source setters set it true right after handing
     * over a source, before the first frame arrives.
     */
    private boolean mIsSupposedToBePlaying = false;
    /**
     * Time the flag last went false; 0 at start, so recentlyPlayed is false until the first stop
     * unless the flag is true.
     */
    private long mLastPlayedTime;
    /**
     * -1 until onStartCommand stores a real start id.
     */
    private int mServiceStartId = -1;

    //初始化service
    @Override
    public void onCreate() {
        super.onCreate();
        initReceive();
        initConfig();
    }

    private void initConfig() {
        audioResourceManager = new AliyunAudioResourceManager();
        audioResourceManager.initAudioManager(this, new OnMediaFocusChangeLis() {
            @Override
            public void onLoseAudioFocus() {
                // The flag and notification change before the player is paused.
                setIsSupposedToBePlaying(false, true);
                AliyunMusicPlayer.getInstance().pausePlayerState();
            }

            @Override
            public void onGainAudioFocus() {
                // The flag follows the player state as it is once resumePlayerState has run.
                AliyunMusicPlayer.getInstance().resumePlayerState();
                setIsSupposedToBePlaying(AliyunMusicPlayer.getInstance().getPlayerState() == IAliyunVodPlayer.PlayerState.Started, true);

            }
        });

        notificationManager = new AliYunNotificationManager(this, this);

        // Each player event refreshes the flag and notification; cleared again in onDestroy.
        AliyunMusicPlayer.getInstance().setMusicStateCallBack(new IMusicStateCallBack() {
            @Override
            public void onFirstFrameStart() {
                setIsSupposedToBePlaying(true, true);
            }

            @Override
            public void onComplete() {
                setIsSupposedToBePlaying(false, true);
            }

            @Override
            public void onError() {
                setIsSupposedToBePlaying(false, true);
            }

        });
        //自动播放
        AliyunMusicPlayer.getInstance().setAutoPlay(true);

    }


    private void initReceive() {
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(PlayerIntentActions.PLAYSTATE_TOGGLE_PAUSE);
        commandFilter.addAction(PlayerIntentActions.PLAYSTATE_CLOSE);
        commandFilter.addAction(PlayerIntentActions.PLAYSTATE_TOGGLE_FORWARD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ACTION_HEADSET_PLUG is sticky, so registering can deliver the last state at once;
            // state 0 then reaches pauseMusic, which acts only if playback is running.
            commandFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            commandFilter.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        }

        registerReceiver(mIntentReceiver, commandFilter);
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    //在服务卸载的时候
    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding clears the in-use flag, cancels the notification and stops the service.
        // Returning true asks the system to call onRebind on the next bind.
        mServiceInUse = false;
        releaseServiceUiAndStop();
        stopSelf(mServiceStartId);
        return true;
    }

    /**
     * True from onStartCommand until onUnbind; while true, releaseServiceUiAndStop does not call
     * stopSelf.
     */
    boolean mServiceInUse = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mServiceStartId = startId;
        mServiceInUse = true;
        // Called on every start and before the intent is handled.
        fakeStartForeground();
        if (intent != null) {
            handleCommandIntent(intent);
        }
        if (intent != null && intent.getBooleanExtra(PlayerIntentActions.FROM_MEDIA_BUTTON, false)) {
            // Releases the wake lock held for media-button starts, only after the command has run.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
       // Sticky restarts deliver a null intent, which the null checks above handle.
       return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared first, so later player events no longer reach this service while it is torn
        // down.
        AliyunMusicPlayer.getInstance().setMusicStateCallBack(null);
        unregisterReceiver(mIntentReceiver);
        releaseServiceUiAndStop();
        stopSelf(mServiceStartId);
        AliyunMusicPlayer.getInstance().onDestroy();
        stopForeground(true);
    }


    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_HEADSET_PLUG.equalsIgnoreCase(action) || AudioManager.ACTION_HDMI_AUDIO_PLUG.equalsIgnoreCase(action)) {
                // Only an unplug (state 0) pauses. Plug events never reach handleCommandIntent. The
                // HDMI broadcast carries its state under its own key.
                String stateKey = AudioManager.ACTION_HDMI_AUDIO_PLUG.equalsIgnoreCase(action) ? AudioManager.EXTRA_AUDIO_PLUG_STATE : "state";
                if (intent.getIntExtra(stateKey, -1) == 0) {
                    pauseMusic();
                }
                return;
            }
            handleCommandIntent(intent);
        }
    };

    /**
     * Dispatch is on the action alone; unknown actions are ignored. The toggle reads the flag, not
     * the player's state.
     */
    private void handleCommandIntent(Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.equals(action, PlayerIntentActions.PLAYSTATE_START)) {
            resumeMusic();
        } else if (TextUtils.equals(action, PlayerIntentActions.PLAYSTATE_STOP)) {
            pauseMusic();
        } else if (TextUtils.equals(action, PlayerIntentActions.PLAYSTATE_TOGGLE_PAUSE)) {
            if (isPlaying()) {
                pauseMusic();
            } else {
                resumeMusic();
            }
        } else if (TextUtils.equals(action, PlayerIntentActions.PLAYSTATE_CLOSE)) {
            closeMusic();
        } else if (TextUtils.equals(action, PlayerIntentActions.PLAYSTATE_TOGGLE_FORWARD)) {
            // Pauses before asking the player for the next track.
            pauseMusic();
            AliyunMusicPlayer.getInstance().onNextClick();
        }
    }

    /**
     * Gives up audio focus and removes the notification; stops the service only when no start
     * command has marked it in use.
     */
    public void releaseServiceUiAndStop() {
        audioResourceManager.abandonAudioFocus();
        notificationManager.cancelNotification();
        if (!mServiceInUse) {
            stopSelf(mServiceStartId);
        }
    }

    /**
     * The stop time is recorded only when the flag changes from true to false. A repeated false
     * keeps the first stop time, so the five-minute window runs from the original stop.
     */
    private void setIsSupposedToBePlaying(boolean value, boolean updateNotification) {
        if (mIsSupposedToBePlaying != value) {
            mIsSupposedToBePlaying = value;
            if (!mIsSupposedToBePlaying) {
                mLastPlayedTime = System.currentTimeMillis();
            }
        }
        if (updateNotification) {
            notificationManager.updateNotification(mIsSupposedToBePlaying, recentlyPlayed());
        }
    }

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    private static final int IDLE_DELAY = 5 * 60 * 1000;

    /**
     * Example: stopped at T; an update at T + 4 min gives true (background mode), and one at T + 6
     * min gives false, which removes the notification. The result is only checked when an update
     * runs.
     */
    private boolean recentlyPlayed() {
        return isPlaying() || System.currentTimeMillis() - mLastPlayedTime < IDLE_DELAY;
    }

    @Override
    public void setAuthInfo(Map param) {
        // Map values must be String or null, because each get is cast to String; empty values are
        // skipped. The flag is cleared before setImageCover so the cover update runs in the
        // not-playing mode.
        mIsSupposedToBePlaying = false;
        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        if (!TextUtils.isEmpty((String) param.get("videoId"))) {
            builder.setVid((String) param.get("videoId"));
        }
        if (!TextUtils.isEmpty((String) param.get("auth"))) {
            builder.setPlayAuth((String) param.get("auth"));
        }
		if (!TextUtils.isEmpty((String) param.get("title"))) {
			builder.setTitle((String) param.get("title"));
		}
		if (!TextUtils.isEmpty((String) param.get("coverUrl"))) {
			setImageCover((String) param.get("coverUrl"));
		}

        audioResourceManager.requestAudioFocus();
        AliyunMusicPlayer.getInstance().requestAuthAndPlay(builder.build());
        // Set true before the first frame; onFirstFrameStart sets it again later.
        setIsSupposedToBePlaying(true, true);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        AliyunMusicPlayer.getInstance().setAutoPlay(autoPlay);
    }


    @Override
    public void setVidSts(Map param) {
        // Reads keys videoId, acId, akSceret, securityToken, title and coverUrl.
        mIsSupposedToBePlaying = false;
        AliyunVidSts vidSts = new AliyunVidSts();
        if (!TextUtils.isEmpty((String) param.get("videoId"))) {
            vidSts.setVid((String) param.get("videoId"));
        }
        if (!TextUtils.isEmpty((String) param.get("acId"))) {
            vidSts.setAcId((String) param.get("acId"));
        }
        if (!TextUtils.isEmpty((String) param.get("akSceret"))) {
            vidSts.setAkSceret((String) param.get("akSceret"));
        }
        if (!TextUtils.isEmpty((String) param.get("securityToken"))) {
            vidSts.setSecurityToken((String) param.get("securityToken"));
        }
        if (!TextUtils.isEmpty((String) param.get("title"))) {
            vidSts.setTitle((String) param.get("title"));
        }
		if (!TextUtils.isEmpty((String) param.get("coverUrl"))) {
			setImageCover((String) param.get("coverUrl"));
		}

        audioResourceManager.requestAudioFocus();
        AliyunMusicPlayer.getInstance().setVidSts(vidSts);
        setIsSupposedToBePlaying(true, true);
    }

    /**
     * Stores the URL, then updates at once with the current flags so the next build loads the
     * cover.
     */
    private void setImageCover(String url) {
        notificationManager.setCoverImageUrl(url);
        notificationManager.updateNotification(mIsSupposedToBePlaying, recentlyPlayed());
    }

    @Override
    public void setLocalSource(Map param) {
        // Reads keys url, title and coverUrl.
        mIsSupposedToBePlaying = false;
        AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder();
        if (!TextUtils.isEmpty((String) param.get("url"))) {
            builder.setSource((String) param.get("url"));
        }
        if (!TextUtils.isEmpty((String) param.get("title"))) {
            builder.setTitle((String) param.get("title"));
        }
        if (!TextUtils.isEmpty((String) param.get("coverUrl"))) {
            setImageCover((String) param.get("coverUrl"));
        }
        audioResourceManager.requestAudioFocus();
        AliyunMusicPlayer.getInstance().setLocalSource(builder.build());
        setIsSupposedToBePlaying(true, true);
    }

    @Override
    public void resumeMusic() {
        // The flag changes only when the player reports that start succeeded.
        if (AliyunMusicPlayer.getInstance().start()) {
            setIsSupposedToBePlaying(true, true);
        }
    }

    @Override
    public void pauseMusic() {
        // Acts when either the player state is Started or the player says it is playing; otherwise
        // the flag and notification are left as they are.
        if (AliyunMusicPlayer.getInstance().getPlayerState() == IAliyunVodPlayer.PlayerState.Started || AliyunMusicPlayer.getInstance().isPlaying()) {
            setIsSupposedToBePlaying(false, true);
            AliyunMusicPlayer.getInstance().pause();
        }
    }

    @Override
    public void startPlay() {
        if (AliyunMusicPlayer.getInstance().startPlay()) {
            setIsSupposedToBePlaying(true, true);
        }
    }

    @Override
    public void stopPlay() {
        // Only the player stops; the flag and notification stay unchanged.
        AliyunMusicPlayer.getInstance().stopPlay();
    }

    @Override
    public String getTitle() {
        // Passes "" to getTitle.
        return AliyunMusicPlayer.getInstance().getTitle("");
    }

    @Override
    public String getDescription() {
        // Always empty, so the notification's description line is blank.
        return "";
    }

    @Override
    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }

    @Override
    public long seek(int ms) {
        // Always returns 0, not the new position.
        AliyunMusicPlayer.getInstance().seekTo(ms);
        return 0;
    }

    @Override
    public void seekRelative(int deltaMillis) {
        // Runs only while playing. Forward moves stop 1000 ms before the end: at 10000 of 60000,
        // +55000 gives 65000, clamped to 59000. Backward moves that land at 1000 or below snap to
        // 0: at 1500, −1000 gives 500, then 0.
        if (AliyunMusicPlayer.getInstance().isPlaying()) {
            int currentPos = AliyunMusicPlayer.getInstance().getCurrentPosition();
            int duration = AliyunMusicPlayer.getInstance().getDuration();
            int newPos = currentPos + deltaMillis;

            if (deltaMillis > 0) {
                if (newPos > (duration - 1000)) {
                    newPos = duration - 1000;
                }
            } else {
                if (newPos <= 1000) {
                    newPos = 0;
                }
            }
            AliyunMusicPlayer.getInstance().seekTo(newPos);
        }
    }

    @Override
    public void closeMusic() {
        AliyunMusicPlayer.getInstance().closeMusic();
        notificationManager.cancelNotification();
        releaseServiceUiAndStop();
        // stopSelf without an id stops the service even if later start commands arrived.
        stopSelf();
    }

    // Placeholder foreground notification posted as soon as the service is started
    private void fakeStartForeground() {
        // Uses id 100001, separate from the manager's 1000, on channel "xhsd_video" (created by
        // RNAliMusicPlayerModule) with empty text.
        startForeground(100001, new NotificationCompat.Builder(this, "xhsd_video")
                .setContentTitle("").setContentText("").build());
    }

}
