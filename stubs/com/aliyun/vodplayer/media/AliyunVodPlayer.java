/*
 * Stand-in for the video SDK's player, a renderer (no registry serves the SDK). It decodes
 * nothing: it keeps the states, positions and listeners the app reads, with a media clock on the
 * main looper. Each source plays for the system property "aliyun.vod.mediaDurationMs" (default
 * 30000). A source that can't be opened (no address, a local file that doesn't exist, a play auth
 * or STS source without its vid and credentials) ends in onError with ALIVC_ERR_INVALID_INPUTFILE.
 * Listeners are called on the main thread.
 */
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alivc.player.AliyunErrorCode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AliyunVodPlayer implements IAliyunVodPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            complete();
        }
    };

    private PlayerState state = PlayerState.Idle;
    private long duration;
    private long position;
    private long startedAt;
    private boolean autoPlay;
    private boolean circlePlay;
    private boolean firstFrameShown;
    private boolean nativeLog;
    private String cacheDir;
    private SurfaceHolder display;
    private AliyunMediaInfo mediaInfo;

    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnTimeExpiredErrorListener onTimeExpiredError;
    private OnLoadingListener onLoading;
    private OnCompletionListener onCompletion;
    private OnRePlayListener onRePlay;
    private OnSeekCompleteListener onSeekComplete;
    private OnFirstFrameStartListener onFirstFrameStart;
    private OnUrlTimeExpiredListener onUrlTimeExpired;
    private OnStoppedListener onStopped;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnCircleStartListener onCircleStart;

    public AliyunVodPlayer(Context context) {
    }

    /**
     * This stub returns a fixed text, where the SDK returns the version number of its own build.
     */
    public static String getSDKVersion() {
        return "stand-in";
    }

    public void enableNativeLog() { nativeLog = true; }
    public void disableNativeLog() { nativeLog = false; }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    /**
     * This stub never calls this listener or the URL-expiry listener, whereas the SDK calls them
     * when the play credentials or the address of the source expire.
     */
    public void setOnTimeExpiredErrorListener(OnTimeExpiredErrorListener l) { onTimeExpiredError = l; }
    public void setOnLoadingListener(OnLoadingListener l) { onLoading = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnRePlayListener(OnRePlayListener l) { onRePlay = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnFirstFrameStartListener(OnFirstFrameStartListener l) { onFirstFrameStart = l; }
    public void setOnUrlTimeExpiredListener(OnUrlTimeExpiredListener l) { onUrlTimeExpired = l; }
    public void setOnStoppedListner(OnStoppedListener l) { onStopped = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdate = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onVideoSizeChanged = l; }
    public void setOnCircleStartListener(OnCircleStartListener l) { onCircleStart = l; }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    /** Where frames would be drawn; the stand-in draws none. */
    public void setDisplay(SurfaceHolder holder) { display = holder; }
    public void setCirclePlay(boolean circlePlay) { this.circlePlay = circlePlay; }

    /**
     * This stub keeps only the enable flag and the folder; it ignores maxDuration and maxSize,
     * which the SDK uses to limit what it caches.
     */
    public void setPlayingCache(boolean enable, String saveDir, int maxDuration, long maxSize) {
        cacheDir = enable ? saveDir : null;
    }

    public void prepareAsync(AliyunLocalSource source) {
        String address = source == null ? null : source.getSource();
        boolean opens = !TextUtils.isEmpty(address);
        if (opens && Uri.parse(address).getScheme() == null || opens && "file".equals(Uri.parse(address).getScheme())) {
            opens = new File(Uri.parse(address).getPath()).exists();
        }
        prepare(opens, address, source == null ? null : source.getTitle());
    }

    public void prepareAsync(AliyunPlayAuth auth) {
        prepare(auth != null && !TextUtils.isEmpty(auth.getVideoId()) && !TextUtils.isEmpty(auth.getPlayAuth()),
                auth == null ? null : auth.getVideoId(), auth == null ? null : auth.getTitle());
    }

    public void prepareAsync(AliyunVidSts sts) {
        prepare(sts != null && !TextUtils.isEmpty(sts.getVid()) && !TextUtils.isEmpty(sts.getSecurityToken()),
                sts == null ? null : sts.getVid(), sts == null ? null : sts.getTitle());
    }

    private void prepare(final boolean opens, final String videoId, final String title) {
        main.post(new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(completion);
                state = PlayerState.Idle;
                position = 0;
                duration = 0;
                firstFrameShown = false;
                // This stub never calls onLoadProgress between these two calls, whereas the SDK
                // reports loading progress as a percentage.
                if (onLoading != null) onLoading.onLoadStart();
                if (!opens) {
                    state = PlayerState.Error;
                    if (onLoading != null) onLoading.onLoadEnd();
                    if (onError != null) {
                        onError.onError(AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode(), 0,
                                AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getDescription(null));
                    }
                    return;
                }
                duration = Long.getLong("aliyun.vod.mediaDurationMs", 30000);
                mediaInfo = new AliyunMediaInfo(videoId, title, duration);
                state = PlayerState.Prepared;
                if (onLoading != null) onLoading.onLoadEnd();
                if (onBufferingUpdate != null) onBufferingUpdate.onBufferingUpdate(100);
                if (onPrepared != null) onPrepared.onPrepared();
                if (autoPlay && state == PlayerState.Prepared) start();
            }
        });
    }

    public void start() {
        if (state != PlayerState.Prepared && state != PlayerState.Paused && state != PlayerState.Started) {
            return;
        }
        if (state != PlayerState.Started) {
            startedAt = SystemClock.uptimeMillis() - position;
            state = PlayerState.Started;
            scheduleCompletion();
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    // This stub always reports a size of 0 by 0, since it decodes nothing; the SDK
                    // reports the width and height of the video.
                    if (onVideoSizeChanged != null) onVideoSizeChanged.onVideoSizeChanged(0, 0);
                    if (onFirstFrameStart != null) onFirstFrameStart.onFirstFrameStart();
                }
            });
        }
    }

    public void pause() {
        if (state == PlayerState.Started) {
            position = getCurrentPosition();
            state = PlayerState.Paused;
            main.removeCallbacks(completion);
        }
    }

    public void stop() {
        boolean wasLoaded = state == PlayerState.Prepared || state == PlayerState.Started || state == PlayerState.Paused;
        main.removeCallbacks(completion);
        state = PlayerState.Stopped;
        position = 0;
        if (wasLoaded && onStopped != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    onStopped.onStopped();
                }
            });
        }
    }

    public void release() {
        main.removeCallbacks(completion);
        state = PlayerState.Idle;
        position = 0;
    }

    public void replay() {
        if (duration == 0) {
            return;
        }
        position = 0;
        state = PlayerState.Paused;
        start();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onRePlay != null) onRePlay.onReplaySuccess();
            }
        });
    }

    public void seekTo(int ms) {
        position = Math.max(0, Math.min(ms, duration));
        if (state == PlayerState.Started) {
            startedAt = SystemClock.uptimeMillis() - position;
            scheduleCompletion();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete();
            }
        });
    }

    public boolean isPlaying() { return state == PlayerState.Started; }

    public PlayerState getPlayerState() { return state; }

    public long getDuration() { return duration; }

    public long getCurrentPosition() {
        if (state == PlayerState.Started) {
            return Math.min(duration, SystemClock.uptimeMillis() - startedAt);
        }
        return position;
    }

    /** Everything prepared counts as buffered. */
    public int getBufferingPosition() { return (int) duration; }

    public AliyunMediaInfo getMediaInfo() { return mediaInfo; }

    public Map<String, String> getAllDebugInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("state", state.name());
        info.put("position", String.valueOf(getCurrentPosition()));
        info.put("duration", String.valueOf(duration));
        info.put("nativeLog", String.valueOf(nativeLog));
        info.put("cacheDir", String.valueOf(cacheDir));
        info.put("display", String.valueOf(display != null));
        return info;
    }

    private void scheduleCompletion() {
        main.removeCallbacks(completion);
        main.postDelayed(completion, Math.max(0, duration - position));
    }

    private void complete() {
        if (state != PlayerState.Started) {
            return;
        }
        if (circlePlay) {
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
            if (onCircleStart != null) onCircleStart.onCircleStart();
            return;
        }
        position = duration;
        state = PlayerState.Completed;
        if (onCompletion != null) onCompletion.onCompletion();
    }
}
