/*
 * Ties music playback to system audio focus, phone call state and media buttons. initAudioManager
 * must be called first. It wraps the caller's OnMediaFocusChangeLis in a MediaFocusChangeListener
 * and a ServicePhoneStateListener, and sets up the system services. requestAudioFocus asks for
 * music-stream focus. If focus is granted, it routes media buttons through the legacy receiver
 * registration before Lollipop, or through a MediaSessionCompat whose callback forwards key events
 * to MediaButtonIntentReceiver. abandonAudioFocus undoes focus, call listening and media button
 * routing.
 */
package com.velrezo.aliyun.video.music.audiofocus;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.velrezo.aliyun.video.utils.ApplicationContextUtil;

public class AliyunAudioResourceManager {
    private AudioManager mAudioManager;
    private ComponentName mRemoteComponentName;
    private MediaFocusChangeListener focusChangeListener;
    private TelephonyManager mTelephonyManager;
    private ServicePhoneStateListener mPhoneStateListener;
    private MediaSessionCompat mSessionCompat;
    private MediaButtonIntentReceiver mMediaButtonIntentReceiver = new MediaButtonIntentReceiver();

    /**
     * 初始化 音频 相关 信息
     *
     * @param context 一般传application的context
     *  注意：必须在处理完音频所有业务逻辑后调用  abandonAudioFocus() 来释放资源
     */
    public void initAudioManager(@NonNull Context context, @NonNull OnMediaFocusChangeLis onMediaFocusChangeLis) {
        focusChangeListener = new MediaFocusChangeListener(onMediaFocusChangeLis);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mRemoteComponentName = new ComponentName(context.getPackageName(), MediaButtonIntentReceiver.class.getName());
        // Call-state listening starts here; abandonAudioFocus stops it and a granted
        // requestAudioFocus starts it again.
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new ServicePhoneStateListener(onMediaFocusChangeLis);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }


    /**
     * 请求 音频焦点
     */
    public void requestAudioFocus() {
        // Relies on initAudioManager having set mAudioManager, focusChangeListener and
        // mTelephonyManager. If it is called earlier, these fields are still null.
        int audioFocusRequest = mAudioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // 注册远端音频播放控制
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mAudioManager.registerMediaButtonEventReceiver(mRemoteComponentName);
            } else {
                // From Lollipop on, the session is built with the application context from
                // ApplicationContextUtil, not the context given to initAudioManager.
                setMediaButtonEvent(ApplicationContextUtil.getCurrentApplication());
            }
        }
    }

    /**
     * 停止 音频播放时，释放 所有 音频相关资源
     */
    public void abandonAudioFocus() {
        // Does nothing if initAudioManager never ran, because these fields are only set there.
        if (mAudioManager == null || mRemoteComponentName == null || focusChangeListener == null) {
            return;
        } else {
            // 停止对事件监听
            mAudioManager.abandonAudioFocus(focusChangeListener);
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mAudioManager.unregisterMediaButtonEventReceiver(mRemoteComponentName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mSessionCompat != null) {
                mSessionCompat.setCallback(null);
                mSessionCompat.setActive(false);
                mSessionCompat.release();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setMediaButtonEvent(@NonNull Context context) {
        ComponentName component = new ComponentName(context, MediaButtonIntentReceiver.class.getName());
        // Enables the receiver component at runtime so the media-button broadcast can be delivered
        // to it. DONT_KILL_APP avoids stopping the app on this change.
        context.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
        i.setComponent(component);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of this kind
        // instead of reusing it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        // A session from an earlier granted request is released before it is replaced.
        if (mSessionCompat != null) {
            mSessionCompat.release();
        }
        mSessionCompat = new MediaSessionCompat(context, "music", component, null);
        // Without these flags the session would not be handed media button and transport control
        // events.
        mSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSessionCompat.setMediaButtonReceiver(pi);
        // Every media button intent is passed straight to the receiver's onReceive, where the
        // headset click and long-press logic lives. Returning true marks the event as handled. The
        // handler makes these callbacks run on the main thread.
        mSessionCompat.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                mMediaButtonIntentReceiver.onReceive(ApplicationContextUtil.getCurrentApplication(), mediaButtonIntent);
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
        // Publishes an initial STATE_NONE playback state before the session is activated.
        setPlayStats(PlaybackStateCompat.STATE_NONE);
        if (!mSessionCompat.isActive()) {
            mSessionCompat.setActive(true);
        }
    }

    /**
     * Sets the state with position 0 and speed 1. This requires mSessionCompat, which exists only
     * after a granted focus request on Lollipop or later.
     */
    public void setPlayStats(int state) {
        PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setState(state, 0, 1);
        mSessionCompat.setPlaybackState(playbackStateBuilder.build());
    }


}
