/*
 * Stand-in for the video SDK's player interface (no registry serves the SDK): its states and
 * listeners.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    enum PlayerState { Idle, Prepared, Started, Paused, Stopped, Completed, Error }

    interface OnPreparedListener { void onPrepared(); }

    interface OnErrorListener { void onError(int code, int extra, String msg); }

    interface OnTimeExpiredErrorListener { void onTimeExpiredError(); }

    interface OnLoadingListener {
        void onLoadStart();

        void onLoadEnd();

        void onLoadProgress(int percent);
    }

    interface OnCompletionListener { void onCompletion(); }

    interface OnRePlayListener { void onReplaySuccess(); }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    interface OnFirstFrameStartListener { void onFirstFrameStart(); }

    interface OnUrlTimeExpiredListener { void onUrlTimeExpired(String videoId, String quality); }

    interface OnStoppedListener { void onStopped(); }

    interface OnBufferingUpdateListener { void onBufferingUpdate(int percent); }

    interface OnVideoSizeChangedListener { void onVideoSizeChanged(int width, int height); }

    interface OnCircleStartListener { void onCircleStart(); }
}
