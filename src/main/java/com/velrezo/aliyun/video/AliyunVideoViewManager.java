/*
 * Exposes an AliyunVodPlayer to React Native as a native view. The manager creates
 * AliyunVideoView, forwards the source prop to it and releases the player when React drops the
 * view. Its child methods shift React's indexes by one because a SurfaceView sits at index 0.
 * Inside the view, setSource defers play to the main loop. play resets the player and either holds
 * the source behind the mobile-network tip or calls prepare, which builds an STS, url or play-auth
 * source. Player listeners and a connectivity receiver drive the tips child, and its clicks come
 * back through the OnTipClickActions methods.
 */
package com.velrezo.aliyun.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.velrezo.aliyun.video.rnnetwork.VidAuthUtil;
import com.velrezo.aliyun.video.rntipview.OnTipClickActions;
import com.velrezo.aliyun.video.rntipview.RNVideoChildGroup;

/**
 * The video view: it plays the source JS gives (a url, a vidStsObj or a vidAuthObj, with autoPlay
 * and seekTo, as RnAliMusicPlayerModule.setSource takes them) and drives its RNVideoChildGroup
 * child's tips, whose clicks act on this player.
 */
public class AliyunVideoViewManager extends ViewGroupManager<AliyunVideoViewManager.AliyunVideoView> {

    @Override
    public String getName() {
        // The component name registered with React Native; JS refers to the view by this string.
        return "RNAliyunVideoView";
    }

    @Override
    protected AliyunVideoView createViewInstance(ThemedReactContext reactContext) {
        return new AliyunVideoView(reactContext);
    }

    @ReactProp(name = "source")
    public void setSource(AliyunVideoView view, ReadableMap source) {
        view.setSource(source);
    }

    @Override
    public void onDropViewInstance(AliyunVideoView view) {
        super.onDropViewInstance(view);
        // The player field is final, so a released view never gets a new player.
        view.release();
    }

    // The player's surface is the view's first child; React's children come after it.
    @Override
    public void addView(AliyunVideoView parent, View child, int index) {
        // For example, React's index 0 lands at view index 1, just after the surface.
        parent.addView(child, index + 1);
    }

    @Override
    public int getChildCount(AliyunVideoView parent) {
        // Hides the surface from React's count: a view holding the surface and one tips child
        // reports 1.
        return parent.getChildCount() - 1;
    }

    @Override
    public View getChildAt(AliyunVideoView parent, int index) {
        return parent.getChildAt(index + 1);
    }

    @Override
    public void removeViewAt(AliyunVideoView parent, int index) {
        parent.removeViewAt(index + 1);
    }

    /**
     * Owns one player for its whole life, drawing to its own SurfaceView. The source field holds
     * the latest prop, and deferred work compares against it by reference to drop results meant
     * for an older source.
     */
    public static class AliyunVideoView extends ReactViewGroup implements OnTipClickActions, SurfaceHolder.Callback {

        private final AliyunVodPlayer player;
        private final SurfaceView surface;
        private final Handler main = new Handler(Looper.getMainLooper());
        private RNVideoChildGroup tips;
        /**
         * The latest source prop, or null; posted runnables and auth replies check identity
         * against it.
         */
        private ReadableMap source;
        /** A source waits here while the net-change tip asks whether to play on a mobile network. */
        private boolean waitingForNet;
        /**
         * The position taken from the source's seekTo key and applied at the first frame; -1 means
         * no seek.
         */
        private int seekTo = -1;
        /**
         * Guards unregisterReceiver, which throws for a receiver that isn't registered.
         */
        private boolean receiverRegistered;

        /**
         * On a switch to mobile data, it pauses the player only if the player is playing, and then
         * shows the tip asking whether to continue. On any other connectivity change it hides that
         * tip. It never resumes playback itself; that waits for the user's continue click.
         */
        private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isMobileNet()) {
                    if (player.isPlaying()) {
                        player.pause();
                        if (tips != null) {
                            tips.showNetChangeTipView();
                        }
                    }
                } else if (tips != null) {
                    tips.hideNetChangeTipView();
                }
            }
        };

        public AliyunVideoView(Context context) {
            super(context);
            surface = new SurfaceView(context);
            surface.getHolder().addCallback(this);
            addView(surface, 0);
            player = new AliyunVodPlayer(context);
            // A default before any source arrives; play sets it from each source's autoPlay key.
            player.setAutoPlay(true);
            player.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (tips != null) {
                        tips.hideNetLoadingTipView();
                    }
                }
            });
            player.setOnLoadingListener(new IAliyunVodPlayer.OnLoadingListener() {
                @Override
                public void onLoadStart() {
                    if (tips != null) {
                        tips.showBufferLoadingTipView();
                    }
                }

                @Override
                public void onLoadEnd() {
                    if (tips != null) {
                        tips.hideBufferLoadingTipView();
                    }
                }

                @Override
                public void onLoadProgress(int percent) {
                    if (tips != null) {
                        tips.updateLoadingPercent(percent);
                    }
                }
            });
            player.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
                @Override
                public void onFirstFrameStart() {
                    // A seekTo of 0 or below skips the seek. Resetting to -1 afterwards makes the
                    // seek apply once per play call.
                    if (seekTo > 0) {
                        player.seekTo(seekTo);
                    }
                    seekTo = -1;
                }
            });
            player.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    if (tips != null) {
                        tips.showReplayTipView();
                    }
                }
            });
            player.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
                @Override
                public void onError(int code, int extra, String msg) {
                    showError(code, extra, msg);
                }
            });
        }

        /** The overlay child: its tips follow this player, and its clicks come here. */
        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            // Only an RNVideoChildGroup becomes the tips target, and if several are added the last
            // one wins. Until one is added, every tips call in this class is skipped.
            if (child instanceof RNVideoChildGroup) {
                tips = (RNVideoChildGroup) child;
                tips.setOnTipClickActions(this);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Only the surface is laid out here, filling the view's bounds; the other children are
            // not positioned by this method.
            surface.layout(0, 0, right - left, bottom - top);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registration happens on every attach, so a view that is detached and re-attached
            // listens again. The flag stops detach from unregistering twice.
            getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (receiverRegistered) {
                getContext().unregisterReceiver(netReceiver);
                receiverRegistered = false;
            }
        }

        /** Applied once the props and children of this UI batch are in place. */
        void setSource(final ReadableMap source) {
            this.source = source;
            // If a second source arrives before this runnable runs, the earlier runnable sees a
            // different this.source and does nothing, so only the last source plays.
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (source == AliyunVideoView.this.source) {
                        play();
                    }
                }
            });
        }

        private void play() {
            // The current playback stops and all tips are cleared before the new source is read,
            // so a null source leaves the player stopped and the overlay empty.
            player.stop();
            if (tips != null) {
                tips.hideAll();
            }
            if (source == null) {
                return;
            }
            // autoPlay is true unless the key is present and false.
            player.setAutoPlay(!source.hasKey("autoPlay") || source.getBoolean("autoPlay"));
            seekTo = source.hasKey("seekTo") ? source.getInt("seekTo") : -1;
            // On mobile data the source is held rather than prepared. waitingForNet makes the
            // tip's continue click call prepare instead of start.
            if (isMobileNet()) {
                waitingForNet = true;
                if (tips != null) {
                    tips.showNetChangeTipView();
                }
                return;
            }
            prepare();
        }

        private void prepare() {
            // Cleared first so that a later continue click resumes the player instead of preparing
            // the source again.
            waitingForNet = false;
            if (source == null) {
                return;
            }
            if (tips != null) {
                tips.showNetLoadingTipView();
            }
            // The checks run in order: vidStsObj takes precedence over url, and url over
            // vidAuthObj.
            if (source.hasKey("vidStsObj") && source.getMap("vidStsObj") != null) {
                ReadableMap sts = source.getMap("vidStsObj");
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(string(sts, "videoId"));
                vidSts.setAcId(string(sts, "acId"));
                vidSts.setAkSceret(string(sts, "akSceret"));
                vidSts.setSecurityToken(string(sts, "securityToken"));
                vidSts.setTitle(string(sts, "title"));
                player.prepareAsync(vidSts);
            } else if (source.hasKey("url")) {
                AliyunLocalSource.AliyunLocalSourceBuilder builder = new AliyunLocalSource.AliyunLocalSourceBuilder();
                // string returns null for an absent or null key, so the source and title passed to
                // the builder may be null.
                builder.setSource(string(source, "url"));
                builder.setTitle(string(source, "title"));
                player.prepareAsync(builder.build());
            } else if (source.hasKey("vidAuthObj") && source.getMap("vidAuthObj") != null) {
                final ReadableMap auth = source.getMap("vidAuthObj");
                // Captured so that, when the asynchronous auth reply arrives, it can tell whether
                // this source is still the current one.
                final ReadableMap asked = source;
                VidAuthUtil.getVidAuth(string(auth, "videoId"), new VidAuthUtil.OnAuthResultListener() {
                    @Override
                    public void onSuccess(final String vid, final String playAuth, int quality) {
                        // The reply is posted to the main thread before it reads the source field
                        // or touches the player.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (asked != source) {
                                    return; // a newer source replaced this one
                                }
                                AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                                builder.setVid(vid);
                                builder.setPlayAuth(playAuth);
                                builder.setTitle(string(auth, "title"));
                                player.prepareAsync(builder.build());
                            }
                        });
                    }

                    @Override
                    public void onFail(final int code, final String msg) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failure belonging to a replaced source is dropped. The extra
                                // code is 0 because an auth failure carries only a code and a
                                // message.
                                if (asked == source) {
                                    showError(code, 0, msg);
                                }
                            }
                        });
                    }
                });
            }
        }

        private void showError(int code, int extra, String msg) {
            if (tips != null) {
                // The loading tip is hidden first so that it doesn't stay up under the error tip.
                tips.hideNetLoadingTipView();
                tips.showErrorTipView(code, extra, msg);
            }
        }

        private boolean isMobileNet() {
            ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // Only a connected network of mobile type counts. Wi-Fi, no active network or a
            // missing service all give false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        private static String string(ReadableMap map, String key) {
            // Returns null for an absent or null key, so getString is never asked for a missing
            // one.
            return map.hasKey(key) && !map.isNull(key) ? map.getString(key) : null;
        }

        void release() {
            player.release();
        }

        @Override
        public void onContinuePlay() {
            if (tips != null) {
                tips.hideNetChangeTipView();
            }
            // If the source was held for mobile data, it is prepared now. Otherwise the player was
            // paused by the receiver, so it resumes.
            if (waitingForNet) {
                prepare();
            } else {
                player.start();
            }
        }

        @Override
        public void onStopPlay() {
            player.pause();
        }

        @Override
        public void onRetryPlay() {
            if (tips != null) {
                tips.hideAll();
            }
            player.stop();
            // stop then prepare runs the current source again from scratch, keeping the autoPlay
            // setting from the last play call.
            prepare();
        }

        @Override
        public void onReplay() {
            if (tips != null) {
                tips.hideReplayTipView();
            }
            player.replay();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The player draws only while the surface exists; surfaceDestroyed clears the display
            // so the player doesn't keep a destroyed holder.
            player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            player.setDisplay(null);
        }
    }
}
