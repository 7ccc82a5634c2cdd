/*
 * Wraps one process-wide AliyunVodPlayer for audio playback, built once through a holder class and
 * bound to the application context. Callers pick a source with setLocalSource, setVidSts or
 * requestAuthAndPlay; the last fetches a play auth through VidAuthUtil and only prepares once the
 * answer arrives. The player's own callbacks are hooked once in initAliVcPlayer and forward to
 * whichever outer listeners and musicStateCallBack are stored when they fire, so those setters may
 * be called in any order. startPlay and stopPlay record the current source's id so that onPrepared
 * can apply a start or pause requested while preparation was still running. A Handler loop reports
 * progress once per second from the first frame until completion, error or onDestroy.
 */
package com.velrezo.aliyun.video.music.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.velrezo.aliyun.video.constants.PlayParameter;
import com.velrezo.aliyun.video.music.interfaces.IAliYunProgressNotify;
import com.velrezo.aliyun.video.music.interfaces.IMusicAuthError;
import com.velrezo.aliyun.video.music.interfaces.IMusicStateCallBack;
import com.velrezo.aliyun.video.music.interfaces.INotificitionClose;
import com.velrezo.aliyun.video.rnnetwork.VidAuthUtil;
import com.velrezo.aliyun.video.utils.ApplicationContextUtil;
import com.velrezo.aliyun.video.utils.NetWatchdog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliyunMusicPlayer {
    private AliyunVodPlayer mAliyunVodPlayer;
    /**
     * Snapshot taken by savePlayerState and read by resumePlayerState; it is never cleared, so a
     * second resume repeats the last saved decision.
     */
    private IAliyunVodPlayer.PlayerState mPlayerState;

    private IAliyunVodPlayer.OnErrorListener mOutErrorListener = null;

    private boolean isCompleted = false;
    /**
     * Created with the singleton, so the Handler binds to the Looper of the thread that first
     * calls getInstance; onDestroy sets it to null and startProgressUpdateTimer builds a new one
     * on demand.
     */
    private ProgressUpdateTimer mProgressUpdateTimer = new ProgressUpdateTimer(this);
    /**
     * clearAllSource nulls these four before a new source is chosen; mPrepareAliyunPlayAuth holds
     * the request still waiting for its auth and stays set after the answer, while mAliyunPlayAuth
     * holds the auth actually prepared.
     */
    private AliyunVidSts mAliyunVidSts;
    private AliyunPlayAuth mAliyunPlayAuth;
    private AliyunLocalSource mAliyunLocalSource;
    private AliyunPlayAuth mPrepareAliyunPlayAuth;
    /**
     * Ids of the source that startPlay or stopPlay was called for; onPrepared compares them with
     * the current source to apply the deferred action, and resetPreVideoId keeps at most one of
     * the two set.
     */
    private String preStartVideoId;
    private String preStopVideoId;

    private IAliyunVodPlayer.OnRePlayListener mOutRePlayListener = null;
    private IAliyunVodPlayer.OnPreparedListener mOutPreparedListener = null;
    private IAliyunVodPlayer.OnCompletionListener mOutCompletionListener = null;
    private IAliyunVodPlayer.OnFirstFrameStartListener onFirstFrameStartListener;
    private IAliyunVodPlayer.OnSeekCompleteListener mOuterSeekCompleteListener = null;
    private IAliyunVodPlayer.OnTimeExpiredErrorListener mOutTimeExpiredErrorListener = null;
    private IAliyunVodPlayer.OnUrlTimeExpiredListener mOutUrlTimeExpiredListener = null;

    private IAliYunProgressNotify mIAliYunProgressNotify = null;

    /**
     * Pending position applied once at first frame when above zero; -1 means none.
     */
    private int willSeekToPosition = -1;
    /**
     * Filled at first frame from getDuration and zeroed by clearAllSource; because getDuration
     * gives 0 unless the player is playing, it stays 0 if the first frame arrives while not
     * playing.
     */
    private int totalDuration = 0;

    /**
     * Stored for callers only; nothing in this class reads it.
     */
    private int sourceId = -1;

    private IMusicAuthError mMusicAuthError;
    private IMusicStateCallBack musicStateCallBack;

    private INotificitionClose iNotificitionClose;

    /**
     * True from seekTo until onSeekComplete, completion, replay, retry or reset; while set the
     * timer skips its report so the old position does not overwrite the seek target.
     */
    private boolean inSeek = false;

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceId() {
        return sourceId;
    }

    //开始播放的视频id
    private void setPreStartVideoId() {
        // Clearing both first means a start request cancels any pending stop request, and
        // setPreStopVideoId does the reverse.
        resetPreVideoId();
        preStartVideoId = gainPreVideoId();
    }

    private void setPreStopVideoId() {
        resetPreVideoId();
        preStopVideoId = gainPreVideoId();
    }

    /**
     * Checks the pending auth request first, then the local source path, then the STS vid; with no
     * source set it returns null, and onPrepared then skips the deferred action because the id is
     * empty.
     */
    private String gainPreVideoId() {
        if (mPrepareAliyunPlayAuth != null) {
            return mPrepareAliyunPlayAuth.getVideoId();
        }
        if (mAliyunLocalSource != null) {
            return mAliyunLocalSource.getSource();
        }
        if (mAliyunVidSts != null) {
            return mAliyunVidSts.getVid();
        }

        return null;
    }

    private void resetPreVideoId() {
        preStartVideoId = null;
        preStopVideoId = null;
    }

    //开始播放的视频的处理
    private void playAction() {
        // Starts only if the recorded id still names the current source. Example: startPlay during
        // preparation of track A records A; if setVidSts(B) runs before A is prepared, onPrepared
        // finds B here and does nothing.
        if (mAliyunPlayAuth != null) {
            if (TextUtils.equals(preStartVideoId, mAliyunPlayAuth.getVideoId())) {
                start();
            }
        } else if (mAliyunLocalSource != null) {
            if (TextUtils.equals(preStartVideoId, mAliyunLocalSource.getSource())) {
                start();
            }
        } else if (mAliyunVidSts != null) {
            if (TextUtils.equals(preStartVideoId, mAliyunVidSts.getVid())) {
                start();
            }
        }
        // Cleared whether or not it matched, so a stale request cannot fire on a later prepare.
        resetPreVideoId();
    }

    //停止播放的视频的处理
    private boolean stopAction() {
        // Mirror of playAction for a pause requested before preparation finished; the result is
        // true only when the STS branch paused, and onPrepared does not read it.
        if (mAliyunPlayAuth != null) {
            if (TextUtils.equals(preStopVideoId, mAliyunPlayAuth.getVideoId())) {
                pause();
            }
        } else if (mAliyunLocalSource != null) {
            if (TextUtils.equals(preStopVideoId, mAliyunLocalSource.getSource())) {
                pause();
            }
        } else if (mAliyunVidSts != null) {
            if (TextUtils.equals(preStopVideoId, mAliyunVidSts.getVid())) {
                pause();
                return true;
            }
        }
        resetPreVideoId();
        return false;
    }


    public void setMusicStateCallBack(IMusicStateCallBack musicStateCallBack) {
        this.musicStateCallBack = musicStateCallBack;
    }

    public void setMusicAuthError(IMusicAuthError mMusicAuthError) {
        this.mMusicAuthError = mMusicAuthError;
    }

    public void setNotificitionClose(INotificitionClose iNotificitionClose) {
        this.iNotificitionClose = iNotificitionClose;
    }

    public void setIAliYunProgressNotify(IAliYunProgressNotify mIAliYunProgressNotify) {
        this.mIAliYunProgressNotify = mIAliYunProgressNotify;
    }

    /**
     * Holder class: class initialization creates the instance, and with it the native player,
     * once, on the first getInstance call.
     */
    private static class PlayerInstance {
        private static AliyunMusicPlayer playerInstance = new AliyunMusicPlayer();
    }


    public static AliyunMusicPlayer getInstance() {
        return PlayerInstance.playerInstance;
    }

    /**
     * Private so getInstance is the only way in; the player is built here, so the application
     * context must be available before the first getInstance call.
     */
    private AliyunMusicPlayer() {
        initAliVcPlayer();
    }

    private Context getContext() {
        return ApplicationContextUtil.getCurrentApplication();
    }

    /**
     * Does nothing while a player exists; after onDestroy it builds a new player and registers the
     * internal listeners again. Outer listeners stored in fields keep working, but listeners
     * handed straight to the player by setOnStoppedListener and the similar setters are lost and
     * must be set again.
     */
    public void initAliVcPlayer() {
        if (mAliyunVodPlayer != null) {
            return;
        }
        mAliyunVodPlayer = new AliyunVodPlayer(getContext());
        mAliyunVodPlayer.enableNativeLog();

        mAliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Guards against a callback arriving after onDestroy has dropped the player.
                if (mAliyunVodPlayer == null) {
                    return;
                }
                //播放id判断id是否相关
                if (!TextUtils.isEmpty(preStopVideoId)) {
                    stopAction();
                } else if (!TextUtils.isEmpty(preStartVideoId)) {
                    playAction();
                }
                resetPreVideoId();
                if (mOutPreparedListener != null) {
                    mOutPreparedListener.onPrepared();
                }
            }
        });

        // An invalid-input-file error is refined: missing storage write permission replaces only
        // the message, while no network replaces both code and message; any other code passes
        // through unchanged. Every path ends in onErrorState, which pauses and stops the player.
        mAliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int code, int extra, String msg) {
                //判断错误码，是否为无效文件(代表断网或者没有权限)
                if (code == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
                    //判断权限
                    if (ContextCompat.checkSelfPermission(getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //没有写sd卡权限
                        msg = AliyunErrorCode.ALIVC_ERR_NO_STORAGE_PERMISSION.getDescription(getContext());
                    } else if (!NetWatchdog.hasNet(getContext())) {
                        code = AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode();
                        msg = AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(getContext());
                    }
                }
                onErrorState(code, extra, msg);
            }
        });

        // Forwards the expiry to its own listener and also reports it to the outer error listener
        // as a fixed code with the auth-expired message, so callers that only listen for errors
        // still see it; unlike onError it neither stops the player nor calls musicStateCallBack.
        mAliyunVodPlayer.setOnTimeExpiredErrorListener(new IAliyunVodPlayer.OnTimeExpiredErrorListener() {
            @Override
            public void onTimeExpiredError() {
                if (mOutTimeExpiredErrorListener != null) {
                    mOutTimeExpiredErrorListener.onTimeExpiredError();
                }
                if (mOutErrorListener != null) {
                    mOutErrorListener.onError(4002
                            , 0, "ALIVC_ERR_AUTH_EXPIRED");
                }
            }
        });

        // Empty placeholder; setOnLoadingListener replaces it on the player directly.
        mAliyunVodPlayer.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
            @Override
            public void onLoadStart() {

            }

            @Override
            public void onLoadEnd() {

            }

            @Override
            public void onLoadProgress(int i) {

            }
        });

        mAliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Reports the full duration as buffered, current and total with the final flag
                // true, so the last report shows the end of the track even if the last timer tick
                // came up to a second earlier.
                if (mAliyunVodPlayer != null && mIAliYunProgressNotify != null) {
                    mIAliYunProgressNotify.onProgressNotify((int) mAliyunVodPlayer.getDuration(),
                            mAliyunVodPlayer.getDuration(),
                            mAliyunVodPlayer.getDuration(), true);
                }
                // Stopping the timer ends the per-second loop; it restarts on replay or on the
                // next first frame.
                inSeek = false;
                stopProgressUpdateTimer();
                if (mOutCompletionListener != null) {
                    mOutCompletionListener.onCompletion();
                }
                if (musicStateCallBack != null) {
                    musicStateCallBack.onComplete();
                }
            }
        });

        mAliyunVodPlayer.setOnRePlayListener(new IAliyunVodPlayer.OnRePlayListener() {
            @Override
            public void onReplaySuccess() {
                // Completion stopped the timer, so a replay must restart it.
                startProgressUpdateTimer();
                if (mOutRePlayListener != null) {
                    mOutRePlayListener.onReplaySuccess();
                }
            }
        });

        mAliyunVodPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                inSeek = false;
                if (mOuterSeekCompleteListener != null) {
                    mOuterSeekCompleteListener.onSeekComplete();
                }
            }
        });

        //首帧渲染回调
        mAliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {

            @Override
            public void onFirstFrameStart() {
                // Read before any pending seek; see the totalDuration field for why it can be 0.
                totalDuration = getDuration();
                startProgressUpdateTimer();
                // A pending resume position is applied only here, after the first frame, and start
                // follows so playback goes on from there. It is consumed once and reset to -1, so
                // a later first frame, such as after reTry, starts from the beginning.
                if (willSeekToPosition > 0) {
                    seekTo(willSeekToPosition);
                    start();
                }
                setWillSeekToPosition(-1);
                if (onFirstFrameStartListener != null) {
                    onFirstFrameStartListener.onFirstFrameStart();
                }
                if (musicStateCallBack != null) {
                    musicStateCallBack.onFirstFrameStart();
                }
            }
        });

        mAliyunVodPlayer.setOnUrlTimeExpiredListener(new IAliyunVodPlayer.OnUrlTimeExpiredListener() {

            @Override
            public void onUrlTimeExpired(final String videoId, final String quality) {
                // Fetches a fresh auth for the expired video; the answer is used only if the
                // current auth still names that video, so a late answer for a track already left
                // is dropped. The rebuilt auth carries no title. The outer listener below is told
                // at once, before the fetch answers.
                VidAuthUtil.getVidAuth(videoId, new VidAuthUtil.OnAuthResultListener() {

                    @Override
                    public void onSuccess(String vid, String vidAuth, int quality) {
                        if (mAliyunPlayAuth != null && TextUtils.equals(mAliyunPlayAuth.getVideoId(), videoId)) {
                            AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                            builder.setVid(vid);
                            builder.setPlayAuth(vidAuth);
                            prepareAuth(builder.build());
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        if (mAliyunPlayAuth != null && TextUtils.equals(mAliyunPlayAuth.getVideoId(), videoId)) {
                            if (mMusicAuthError != null) {
                                mMusicAuthError.onAuthError(code, msg);
                            }
                            if (musicStateCallBack != null) {
                                musicStateCallBack.onError();
                            }
                        }
                    }
                });
                if (mOutUrlTimeExpiredListener != null) {
                    mOutUrlTimeExpiredListener.onUrlTimeExpired(videoId, quality);
                }
            }
        });
    }

    /**
     * Shared error path: stops progress reporting, pauses and stops the player, then notifies the
     * outer listener and musicStateCallBack in that order.
     */
    private void onErrorState(int code, int extra, String msg) {
        stopProgressUpdateTimer();
        dealError();
        if (mOutErrorListener != null) {
            mOutErrorListener.onError(code, extra, msg);
        }
        if (musicStateCallBack != null) {
            musicStateCallBack.onError();
        }
    }

    private boolean isLocalSource() {
        boolean isLocal = false;
        String type = null;
        if ("vidsts".equals(PlayParameter.PLAY_PARAM_TYPE)) {
            return false;
        } else if ("localSource".equals(PlayParameter.PLAY_PARAM_TYPE)) {
            type = Uri.parse(PlayParameter.PLAY_PARAM_URL).getScheme();
        }
        if (type == null) {
            isLocal = true;
        }
        return isLocal;
    }

    /**
     * Returns 0 unless playing, so a paused or merely prepared player reports 0 rather than its
     * real duration.
     */
    public int getDuration() {
        if (mAliyunVodPlayer != null && mAliyunVodPlayer.isPlaying()) {
            return (int) mAliyunVodPlayer.getDuration();
        }
        return 0;
    }

    //获取当前播放的位置
    public int getCurrentPosition() {
        if (mAliyunVodPlayer != null && mAliyunVodPlayer.isPlaying()) {
            return (int) mAliyunVodPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Used after an error; pause also sends onPause to the progress listener before the stop.
     */
    public void dealError() {
        pause();
        stop();
    }

    //获取视频标题
    public String getTitle(String defaultTitle) {
        String title;
        if (mAliyunLocalSource != null) {
            title = mAliyunLocalSource.getTitle();
        } else if (mAliyunPlayAuth != null) {
            title = mAliyunPlayAuth.getTitle();
        } else if (mAliyunVidSts != null) {
            title = mAliyunVidSts.getTitle();
        } else if (mPrepareAliyunPlayAuth != null) {
            title = mPrepareAliyunPlayAuth.getTitle();
        } else {
            title = defaultTitle;
        }
        if (TextUtils.isEmpty(title)) {
            title = defaultTitle;
        }
        return title;
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener listener) {
        this.mOutPreparedListener = listener;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener onFirstFrameStartListener) {
        this.onFirstFrameStartListener = onFirstFrameStartListener;
    }

    /**
     * 首帧渲染后要跳转到的位置,小于等于0表示不跳转
     *
     * @param willSeekToPosition
     */
    public void setWillSeekToPosition(int willSeekToPosition) {
        this.willSeekToPosition = willSeekToPosition;
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener listener) {
        this.mOutErrorListener = listener;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
        this.mOutCompletionListener = listener;
    }

    public void setOnRePlayListener(IAliyunVodPlayer.OnRePlayListener listener) {
        this.mOutRePlayListener = listener;
    }

    public void setOnTimeExpiredErrorListener(IAliyunVodPlayer.OnTimeExpiredErrorListener listener) {
        this.mOutTimeExpiredErrorListener = listener;
    }

    public void setOnUrlTimeExpiredListener(IAliyunVodPlayer.OnUrlTimeExpiredListener listener) {
        this.mOutUrlTimeExpiredListener = listener;
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener listener) {
        this.mOuterSeekCompleteListener = listener;
    }

    /**
     * This and the setters below go straight to the current player, so they do nothing before init
     * and are lost if onDestroy later replaces the player.
     */
    public void setOnStoppedListener(IAliyunVodPlayer.OnStoppedListener listener) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setOnStoppedListner(listener);
        }
    }

    public void setOnLoadingListener(IAliyunVodPlayer.OnLoadingListener listener) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setOnLoadingListener(listener);
        }
    }

    public void setOnBufferingUpdateListener(IAliyunVodPlayer.OnBufferingUpdateListener listener) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnVideoSizeChangedListener(IAliyunVodPlayer.OnVideoSizeChangedListener listener) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setOnVideoSizeChangedListener(listener);
        }
    }

    public void setOnCircleStartListener(IAliyunVodPlayer.OnCircleStartListener listener) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setOnCircleStartListener(listener);
        }
    }

    /**
     * Also zeroes totalDuration; the pending start and stop ids are left alone.
     */
    private void clearAllSource() {
        totalDuration = 0;
        mAliyunVidSts = null;
        mAliyunLocalSource = null;
        mAliyunPlayAuth = null;
        mPrepareAliyunPlayAuth = null;
    }

    /**
     * Unlike setVidSts and requestAuthAndPlay, this does not stop the current player before
     * preparing the new source.
     */
    public void setLocalSource(AliyunLocalSource source) {
        if (mAliyunVodPlayer == null) {
            return;
        }
        clearAllSource();
        this.mAliyunLocalSource = source;
        prepareLocalSource(source);
    }

    /**
     * 准备本地资源
     *
     * @param localSource 本地资源
     */
    private void prepareLocalSource(AliyunLocalSource localSource) {
        mAliyunVodPlayer.prepareAsync(localSource);
    }

    /**
     * Stops the player, remembers the request, then asks for a play auth. On success the answer is
     * dropped if stopPlay already named this video or if a newer request replaced the pending one:
     * request A then B, and A's late answer finds B pending and is ignored. Otherwise the auth is
     * rebuilt with the original title and prepared through setAuthInfo; failures are reported only
     * for the still-pending request.
     */
    public void requestAuthAndPlay(final AliyunPlayAuth aliyunPlayAuth) {
        if (mAliyunVodPlayer == null) {
            return;
        }
        clearAllSource();
        reset();
        this.mPrepareAliyunPlayAuth = aliyunPlayAuth;
        VidAuthUtil.getVidAuth(aliyunPlayAuth.getVideoId(), new VidAuthUtil.OnAuthResultListener() {

            @Override
            public void onSuccess(String vid, String vidAuth, int quality) {
                if (mPrepareAliyunPlayAuth != null) {
                    if (TextUtils.equals(preStopVideoId, mPrepareAliyunPlayAuth.getVideoId())) {
                        return;
                    }
                    if (TextUtils.equals(mPrepareAliyunPlayAuth.getVideoId(), aliyunPlayAuth.getVideoId())) {
                        AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                        builder.setVid(vid);
                        builder.setPlayAuth(vidAuth);
                        builder.setTitle(aliyunPlayAuth.getTitle());
                        setAuthInfo(builder.build());
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (mPrepareAliyunPlayAuth != null && TextUtils.equals(mPrepareAliyunPlayAuth.getVideoId(), aliyunPlayAuth.getVideoId())) {
                    if (mMusicAuthError != null) {
                        mMusicAuthError.onAuthError(code, msg);
                    }
                    if (musicStateCallBack != null) {
                        musicStateCallBack.onError();
                    }
                }
            }
        });

    }

    /**
     * Prepares the given auth directly; it neither clears the other source fields nor stops the
     * player first.
     */
    public void setAuthInfo(AliyunPlayAuth auth) {
        this.mAliyunPlayAuth = auth;
        prepareAuth(auth);
    }

    public void setVidSts(AliyunVidSts vidSts) {
        if (mAliyunVodPlayer == null) {
            return;
        }
        clearAllSource();
        reset();
        this.mAliyunVidSts = vidSts;
        prepareVidsts(vidSts);
    }

    /**
     * 准备播放资源
     *
     * @param vidPlayAuth 资源
     */
    private void prepareAuth(AliyunPlayAuth vidPlayAuth) {
        // An auth answer can arrive after onDestroy() has released the player.
        if (mAliyunVodPlayer == null) {
            return;
        }
        mAliyunVodPlayer.prepareAsync(vidPlayAuth);
    }

    /**
     * No null check here; every caller checks the player before calling.
     */
    private void prepareVidsts(AliyunVidSts aliyunVidSts) {
        mAliyunVodPlayer.prepareAsync(aliyunVidSts);
    }


    /**
     * 重新播放,并把进度通知为0
     */
    public void rePlay() {
        // Clears seek state, replays, and reports position 0 with the final flag set; the timer
        // restarts from onReplaySuccess.
        isCompleted = false;
        inSeek = false;
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.replay();
            if (mAliyunVodPlayer != null && mIAliYunProgressNotify != null) {
                mIAliYunProgressNotify.onProgressNotify(0,
                        0, mAliyunVodPlayer.getDuration(), true);
            }
        }
    }

    /**
     * 重新准备当前资源,并从头开始
     */
    public void reTry() {
        // Re-prepares the current auth if set; otherwise isLocalSource picks between the local and
        // STS fields from the global settings. seekTo(0) is sent right after prepareAsync, before
        // preparation completes.
        inSeek = false;
        isCompleted = false;
        if (mAliyunVodPlayer == null) {
            return;
        }
        if (mAliyunPlayAuth != null) {
            prepareAuth(mAliyunPlayAuth);
        } else {
            if (isLocalSource()) {
                mAliyunVodPlayer.prepareAsync(mAliyunLocalSource);
            } else {
                mAliyunVodPlayer.prepareAsync(mAliyunVidSts);
            }
        }
        mAliyunVodPlayer.seekTo(0);
    }

    /**
     * 内部接口,这里只做播放器的操作,不做资源上的操作
     */
    private void reset() {
        // Clearing seek state keeps the timer from staying silent for the next source.
        inSeek = false;
        isCompleted = false;
        stop();
    }

    /**
     * 设置是否打开边播边下的功能
     *
     * @param enable
     */
    public void setPlayingCache(boolean enable, String saveDir, int duration, long maxSize) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setPlayingCache(enable, saveDir, duration, maxSize);
        }
    }


    /**
     * Removes any queued tick before posting a new one 1000 ms ahead, so repeated calls never
     * build parallel loops; each tick calls this again, so the loop runs until
     * stopProgressUpdateTimer removes the queued message.
     */
    private void startProgressUpdateTimer() {
        if (mProgressUpdateTimer == null) {
            mProgressUpdateTimer = new ProgressUpdateTimer(this);
        }
        mProgressUpdateTimer.removeMessages(0);
        mProgressUpdateTimer.sendEmptyMessageDelayed(0, 1000);
    }

    //停止定时器
    private void stopProgressUpdateTimer() {
        if (mProgressUpdateTimer != null) {
            mProgressUpdateTimer.removeMessages(0);
        }
    }


    //handle 子类
    private static class ProgressUpdateTimer extends Handler {
        /**
         * Weak so a queued message does not keep the player alive; a tick arriving after it is
         * collected does nothing and does not reschedule.
         */
        private WeakReference<AliyunMusicPlayer> playerWeakReference;

        ProgressUpdateTimer(AliyunMusicPlayer player) {
            playerWeakReference = new WeakReference<AliyunMusicPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AliyunMusicPlayer player = playerWeakReference.get();
            if (player != null) {
                player.handleProgressUpdateMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    //更新进度
    private void handleProgressUpdateMessage(Message msg) {
        if (mAliyunVodPlayer != null && mIAliYunProgressNotify != null) {
            // During a seek the report is skipped, but the next tick is still scheduled below.
            if (!inSeek) {
                mIAliYunProgressNotify.onProgressNotify(mAliyunVodPlayer.getBufferingPosition(),
                        (int) mAliyunVodPlayer.getCurrentPosition(), mAliyunVodPlayer.getDuration(), false);
            }
        }
        startProgressUpdateTimer();
    }

    /**
     * 暂停时,记录播放器状态
     */
    public void pausePlayerState() {
        savePlayerState();
    }

    /**
     * 恢复时,恢复播放器状态
     */
    public void resumePlayerState() {
        // Acts on the state saved by pausePlayerState: Paused stays paused; Started resumes,
        // except that a source counted as local by isLocalSource is prepared again through reTry,
        // which seeks to 0. Any other saved state, or none, does nothing.
        if (mAliyunVodPlayer == null) {
            return;
        }
        if (mPlayerState == IAliyunVodPlayer.PlayerState.Paused) {
            pause();
        } else if (mPlayerState == IAliyunVodPlayer.PlayerState.Started) {
            if (isLocalSource()) {
                reTry();
            } else {
                start();
            }
        }
    }

    /**
     * 记录播放器状态并暂停
     */
    private void savePlayerState() {
        if (mAliyunVodPlayer == null) {
            return;
        }
        // Saved before pausing so Started is recorded rather than the Paused state this call
        // causes.
        mPlayerState = mAliyunVodPlayer.getPlayerState();
        pause();
    }

    public AliyunMediaInfo getMediaInfo() {
        if (mAliyunVodPlayer != null) {
            return mAliyunVodPlayer.getMediaInfo();
        }
        return null;
    }

    /**
     * Stops and releases the native player, ends the progress loop and drops both objects; the
     * singleton itself survives, and initAliVcPlayer must run before it can play again, until
     * which most calls do nothing.
     */
    public void onDestroy() {
        stop();
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.release();
        }
        stopProgressUpdateTimer();
        mProgressUpdateTimer = null;
        mAliyunVodPlayer = null;
    }

    public boolean isPlaying() {
        if (mAliyunVodPlayer != null) {
            return mAliyunVodPlayer.isPlaying();
        }
        return false;
    }

    public IAliyunVodPlayer.PlayerState getPlayerState() {
        if (mAliyunVodPlayer != null) {
            return mAliyunVodPlayer.getPlayerState();
        }
        return null;
    }


    public boolean startPlay() {
        // Records the current source as one to start, so if preparation is still running
        // onPrepared starts it then; returns whether start took effect now.
        setPreStartVideoId();
        return start();
    }

    public void stopPlay() {
        // Records a pause for the current source so that a preparation finishing later is paused
        // by onPrepared, and pauses now.
        setPreStopVideoId();
        pause();
    }

    /**
     * 开始播放,只在暂停、准备完成或正在播放时生效
     */
    public boolean start() {
        // Returns false in any other state, such as Idle or Stopped, so startPlay then depends on
        // the deferred start in onPrepared.
        if (mAliyunVodPlayer != null) {
            IAliyunVodPlayer.PlayerState playerState = mAliyunVodPlayer.getPlayerState();
            if (playerState == IAliyunVodPlayer.PlayerState.Paused ||
                    playerState == IAliyunVodPlayer.PlayerState.Prepared ||
                    mAliyunVodPlayer.isPlaying()) {
                mAliyunVodPlayer.start();
                return true;
            }
        }
        return false;
    }

    public void closeMusic() {
        // Tells the notification listener first, then pauses; the source stays loaded so playback
        // can resume.
        if (iNotificitionClose != null) {
            iNotificitionClose.onNotificitionClose();
        }
        pause();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mAliyunVodPlayer == null) {
            return;
        }
        // onPause goes to the progress listener even when nothing is playing; the native pause is
        // sent only while Started or playing.
        if (mIAliYunProgressNotify != null) {
            mIAliYunProgressNotify.onPause();
        }
        if (mAliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started || mAliyunVodPlayer.isPlaying()) {
            mAliyunVodPlayer.pause();
        }
    }

    /**
     * 内部接口,这里只做播放器的操作,不做资源上的操作
     */
    private void stop() {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.stop();
        }
    }


    /**
     * 跳转到指定位置,正在播放时立即通知进度
     *
     * @param position
     */
    public void seekTo(int position) {
        if (mAliyunVodPlayer == null) {
            return;
        }
        // Set before the native seek so the next timer tick cannot report the old position;
        // onSeekComplete clears it.
        inSeek = true;
        mAliyunVodPlayer.seekTo(position);
        // When playing, reports the target as both buffered and current position with the final
        // flag, so the progress display jumps at once instead of waiting up to a second for the
        // next tick.
        if (isPlaying() && mIAliYunProgressNotify != null) {
            synchronized (mIAliYunProgressNotify) {
                mIAliYunProgressNotify.onProgressNotify(position,
                        position,
                        mAliyunVodPlayer.getDuration(), true);
            }
        }
    }

    /**
     * 打开native日志
     */
    public void enableNativeLog() {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.enableNativeLog();
        }
    }

    /**
     * 关闭native日志
     */
    public void disableNativeLog() {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.disableNativeLog();
        }
    }

    /**
     * 获取native sdk当前版本
     *
     * @return Sdk版本号
     */
    public String getSDKVersion() {
        return AliyunVodPlayer.getSDKVersion();
    }

    /**
     * 设置准备完自动播放
     *
     * @param auto 是否自动播放
     */
    public void setAutoPlay(boolean auto) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setAutoPlay(auto);
        }
    }

    /**
     * 获取播放器的所有调试信息
     *
     * @return map
     */
    public Map<String, String> getAllDebugInfo() {
        if (mAliyunVodPlayer != null) {
            return mAliyunVodPlayer.getAllDebugInfo();
        }
        return null;
    }

    /**
     * 设置循环播放
     *
     * @param circlePlay 是否开启
     */
    public void setCirclePlay(boolean circlePlay) {
        if (mAliyunVodPlayer != null) {
            mAliyunVodPlayer.setCirclePlay(circlePlay);
        }
    }

    public void onNextClick() {
        // Only forwards the click to the progress listener; changing track is left to it.
        if (mIAliYunProgressNotify != null) {
            mIAliYunProgressNotify.onNextClick();
        }
    }

    public int getTotalDuration() {
        // Value captured at first frame; see the totalDuration field.
        return totalDuration;
    }
}
