/*
 * Bridges a music player that runs in a bound Android service to JavaScript. The first call to any
 * player method runs setupPlayer. On Android O and later it creates the notification channel, then
 * it starts and binds AliYunMusicService and registers callbacks on the AliyunMusicPlayer
 * singleton. Commands from JS go through the binder stub musicPlayerStub once onServiceConnected
 * has set it, while a few calls go straight to the singleton. Player callbacks become device
 * events named by MusicStateChangedEvent, and most carry the current sourceId so JS can tell which
 * track they concern.
 */
package com.velrezo.aliyun.video;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velrezo.aliyun.video.music.interfaces.IAliYunProgressNotify;
import com.velrezo.aliyun.video.music.interfaces.IMusicAuthError;
import com.velrezo.aliyun.video.music.interfaces.INotificitionClose;
import com.velrezo.aliyun.video.music.notification.AliYunNotificationManager;
import com.velrezo.aliyun.video.music.notification.NotificationRemoteView;
import com.velrezo.aliyun.video.music.player.AliyunMusicPlayer;
import com.velrezo.aliyun.video.music.serveice.AliYunMusicService;

import java.util.HashMap;

public class RNAliMusicPlayerModule extends ReactContextBaseJavaModule {
    /**
     * Binder proxy to the service, null until onServiceConnected runs and null again after
     * onServiceDisconnected, which is why every call through it sits in a try block.
     */
    private IAliYunMusicPlayer musicPlayerStub;
    private ServiceConnection binderConnection;
    /**
     * Set once setupPlayer has started and bound the service; later calls return at once, and
     * onCatalystInstanceDestroy reads it to decide whether there is a binding to undo.
     */
    private Boolean inited = false;
    private Boolean hasStartService = false;
    /**
     * A source set before the service connected; onServiceConnected applies it.
     */
    private ReadableMap pendingSource;

    public RNAliMusicPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * Idempotent setup run at the top of each public player method, so JS never needs a separate
     * init call; the check before the lock lets repeat calls skip synchronisation.
     */
    private void setupPlayer() {
        if (inited) {
            return;
        }
        synchronized (this) {
            // From Android O a foreground service needs a channel for its notification; this one
            // is low importance with lights, vibration and sound turned off, so playback updates
            // stay silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                        (NotificationManager) getReactApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                String CHANNEL_ONE_ID = "xhsd_video";
                String CHANNEL_ONE_NAME = "xhsd_video";
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("xhsd");
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);

            }
            binderConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder binder) {
                    musicPlayerStub = IAliYunMusicPlayer.Stub.asInterface(binder);
                    // Replays a source that setSource parked while the bind was pending; the field
                    // is cleared first, and the nested setSource finds the stub set and setup
                    // done, so the source cannot be parked again.
                    if (pendingSource != null) {
                        ReadableMap source = pendingSource;
                        pendingSource = null;
                        setSource(source);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    // After a disconnect, commands fail inside their try blocks until
                    // onServiceConnected sets the stub again.
                    musicPlayerStub = null;
                }

            };
            // Before O a plain startService is enough, from O the foreground variant is required;
            // starting the service as well as binding it keeps it running after the binding ends,
            // which a bind alone would not.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                hasStartService = true;
                getReactApplicationContext().startService(new Intent(getReactApplicationContext(), AliYunMusicService.class));
                getReactApplicationContext().bindService(new Intent(getReactApplicationContext(), AliYunMusicService.class), binderConnection,
                        Context.BIND_AUTO_CREATE);
                // Listeners attach to the singleton directly, not through the binder, so they are
                // in place before the connection arrives.
                this.setPlayerListeners();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getReactApplicationContext().startForegroundService(new Intent(getReactApplicationContext(), AliYunMusicService.class));
                getReactApplicationContext().bindService(new Intent(getReactApplicationContext(), AliYunMusicService.class), binderConnection,
                        Context.BIND_AUTO_CREATE);
                this.setPlayerListeners();

            }
            inited = true;

        }

    }

    /**
     * Turns singleton callbacks into JS events; each sourceId is read from the singleton at emit
     * time, so it is the id given to the latest setSource, or -1 when that source had none.
     */
    private void setPlayerListeners() {
        AliyunMusicPlayer.getInstance().setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isBufferLoading", true);
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_BUFFER_LOADING.toString(), writableMap);
            }

            @Override
            public void onLoadEnd() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isBufferLoading", false);
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_BUFFER_LOADING.toString(), writableMap);
            }

            @Override
            public void onLoadProgress(int i) {

            }
        });
        AliyunMusicPlayer.getInstance().setOnStoppedListener(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isPlaying", false);
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_STOP.toString(), writableMap);
            }
        });
        AliyunMusicPlayer.getInstance().setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isPlaying", false);
                // On completion the current position is reported as the total duration, both
                // narrowed from long to int.
                writableMap.putInt("currentPosition", (int) (AliyunMusicPlayer.getInstance().getTotalDuration()));
                writableMap.putInt("totalPosition", (int) (AliyunMusicPlayer.getInstance().getTotalDuration()));
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_COMPLETE.toString(), writableMap);

            }
        });
        AliyunMusicPlayer.getInstance().setIAliYunProgressNotify(new IAliYunProgressNotify() {
            @Override
            public void onProgressNotify(int bufferProgress, long currentDuration, long totalDuration, boolean forceNotify) {
                try {
                    // Progress ticks go out only while the service reports playback, unless the
                    // caller forces one, so a forced tick while paused still sends isPlaying
                    // false; a remote failure or a null stub is caught and only logged.
                    if (musicPlayerStub.isPlaying() || forceNotify) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putDouble("bufferingPosition", bufferProgress);
                        writableMap.putDouble("currentPosition", currentDuration);
                        writableMap.putDouble("totalPosition", totalDuration);
                        writableMap.putBoolean("isPlaying", musicPlayerStub.isPlaying());
                        writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                        setEventMessage(MusicStateChangedEvent.EVENT_ON_PROGRESS_CHANGED.toString(), writableMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPause() {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isPlaying", false);
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_STOP.toString(), writableMap);
            }

            @Override
            public void onNextClick() {
                // Sent with a null payload, so JS handlers for next-click and close receive no
                // sourceId.
                setEventMessage(MusicStateChangedEvent.EVENT_ON_NEXT_CLICK.toString(), null);
            }
        });

        AliyunMusicPlayer.getInstance().setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int errorCode, int extra, String errorMsg) {
                // Playback errors and auth errors share one payload shape, errorInfo holding
                // errorCode and errorMsg, but go out under different event names.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isPlaying", false);
                WritableMap errorInfo = Arguments.createMap();
                errorInfo.putInt("errorCode", errorCode);
                errorInfo.putString("errorMsg", errorMsg);
                writableMap.putMap("errorInfo", errorInfo);
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_ERROR.toString(), writableMap);
            }
        });
        AliyunMusicPlayer.getInstance().setMusicAuthError(new IMusicAuthError() {
            @Override
            public void onAuthError(int errorCode, String errorMsg) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putBoolean("isPlaying", false);
                WritableMap errorInfo = Arguments.createMap();
                errorInfo.putInt("errorCode", errorCode);
                errorInfo.putString("errorMsg", errorMsg);
                writableMap.putMap("errorInfo", errorInfo);
                writableMap.putInt("sourceId",AliyunMusicPlayer.getInstance().getSourceId());
                setEventMessage(MusicStateChangedEvent.EVENT_ON_AUTH_ERROR.toString(), writableMap);
            }
        });
        AliyunMusicPlayer.getInstance().setNotificitionClose(new INotificitionClose() {
            @Override
            public void onNotificitionClose() {
                setEventMessage(MusicStateChangedEvent.EVENT_ON_MUSIC_CLOSE.toString(), null);
            }
        });

    }

    /**
     * Goes through the device event emitter, so any JS subscriber to the event name receives it,
     * not a particular view.
     */
    private void setEventMessage(String event, @Nullable WritableMap params) {
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unbinds only when setupPlayer ran, since unbinding a connection that was never bound
        // throws; the started service itself is not stopped here.
        if (inited) {
            getReactApplicationContext().unbindService(binderConnection);
        }
    }

    /**
     * Loads a track from sourceMap: autoPlay, seekTo and sourceId set options, and the source is
     * the first present of vidStsObj, url and vidAuthObj. For example {url:"a.mp3",
     * vidAuthObj:{videoId:"x"}} calls only setLocalSource with the whole map, while a vidStsObj
     * lacking videoId ends the chain and loads nothing.
     */
    @ReactMethod
    public void setSource(ReadableMap sourceMap) {
        if (sourceMap == null) {
            return;
        }
        this.setupPlayer();
        // The bind completes asynchronously: until then the source waits for the connection.
        if (musicPlayerStub == null) {
            // Only the latest parked source is kept; a second call before the connection replaces
            // the first.
            pendingSource = sourceMap;
            return;
        }
        // The singleton's player is initialised on every setSource call, before the options below
        // are written.
        AliyunMusicPlayer.getInstance().initAliVcPlayer();
        try {
            if (sourceMap.hasKey("autoPlay")) {
                musicPlayerStub.setAutoPlay(sourceMap.getBoolean("autoPlay"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 is what reaches setWillSeekToPosition when no seekTo key is given; sourceId falls
        // back to -1 in the same way, so events never carry the previous track's id.
        int seekTo = -1;
        if (sourceMap.hasKey("seekTo")) {
            seekTo = sourceMap.getInt("seekTo");
        }
        if (sourceMap.hasKey("sourceId")){
        	AliyunMusicPlayer.getInstance().setSourceId(sourceMap.getInt("sourceId"));
		}else {
			AliyunMusicPlayer.getInstance().setSourceId(-1);
		}
        AliyunMusicPlayer.getInstance().setWillSeekToPosition(seekTo);
        if (sourceMap.hasKey("vidStsObj") && sourceMap.getMap("vidStsObj") != null) {
            ReadableMap vidStsMap = sourceMap.getMap("vidStsObj");
            if (vidStsMap != null && vidStsMap.hasKey("videoId")) {
                HashMap<String, Object> vidStsInfo = vidStsMap.toHashMap();
                try {
                    musicPlayerStub.setVidSts(vidStsInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (sourceMap.hasKey("url")) {
            HashMap<String, Object> sourceInfo = sourceMap.toHashMap();
            try {
                musicPlayerStub.setLocalSource(sourceInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (sourceMap.hasKey("vidAuthObj") && sourceMap.getMap("vidAuthObj") != null) {
            ReadableMap vidAuthMap = sourceMap.getMap("vidAuthObj");
            if (vidAuthMap != null && vidAuthMap.hasKey("videoId")) {
                HashMap<String, Object> vidAuthInfo = vidAuthMap.toHashMap();
                try {
                    musicPlayerStub.setAuthInfo(vidAuthInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    @ReactMethod
    public void setNotifitionIcons(String bigIcon, String smallIcon) {
        this.setupPlayer();
        // Stored in static fields of NotificationRemoteView rather than sent through the binder,
        // so they live for the whole process.
        NotificationRemoteView.bigIconName = bigIcon;
        NotificationRemoteView.smallIconName = smallIcon;
    }

    @ReactMethod
    public void setNotifitionOnClickJumpUrl(String url) {
        this.setupPlayer();
        AliYunNotificationManager.notificationJumpUrl = url;
    }

    @ReactMethod
    public void setAutoPlay(boolean isAutoPlay) {
        this.setupPlayer();
        // Unlike the autoPlay key of setSource, which goes through the binder, this sets the flag
        // on the singleton directly.
        AliyunMusicPlayer.getInstance().setAutoPlay(isAutoPlay);
    }

    @ReactMethod
    public void startMusic() {
        this.setupPlayer();
        try {
            // Before the service connects the stub is null, and the exception is swallowed here
            // without logging, unlike stopMusic.
            musicPlayerStub.resumeMusic();
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void stopMusic() {
        this.setupPlayer();
        try {
            musicPlayerStub.pauseMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void startPlay() {
        this.setupPlayer();
        try {
            musicPlayerStub.startPlayer();
        } catch (Exception e) {

        }
    }

    @ReactMethod
    public void stopPlay() {
        this.setupPlayer();
        try {
            musicPlayerStub.stopPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void replay() {
        this.setupPlayer();
        try {
            // Replay goes to the singleton rather than the binder, so it does not wait for the
            // connection.
            AliyunMusicPlayer.getInstance().rePlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void seek(int duration) {
        this.setupPlayer();
        try {
            musicPlayerStub.seek(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void seekRelative(int delta) {
        this.setupPlayer();
        try {
            musicPlayerStub.seekRelative(delta);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void closeMusic() {
        this.setupPlayer();
        try {
            musicPlayerStub.closeMusic();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // JS finds the module under this name, which differs in case from the class name.
        return "RnAliMusicPlayerModule";
    }

    /**
     * Maps each player state change to the event name JS subscribes to; toString returns that name
     * for setEventMessage.
     */
    private enum MusicStateChangedEvent {
        EVENT_ON_COMPLETE("ALYMusic_onCompletion"),
        EVENT_ON_ERROR("ALYMusic_onError"),
        EVENT_ON_STOP("ALYMusic_onStop"),
        EVENT_ON_BUFFER_LOADING("ALYMusic_onBufferLoading"),
        EVENT_ON_PROGRESS_CHANGED("ALYMusic_onProgressChanged"),
        EVENT_ON_AUTH_ERROR("ALYMusic_onAuthFetchError"),
        EVENT_ON_MUSIC_CLOSE("ALYMusic_onMusicClose"),
        EVENT_ON_NEXT_CLICK("ALYMusic_onNextClick");

        private String mName;

        MusicStateChangedEvent(String str) {
            this.mName = str;
        }

        @Override
        public String toString() {
            return this.mName;
        }
    }

}
