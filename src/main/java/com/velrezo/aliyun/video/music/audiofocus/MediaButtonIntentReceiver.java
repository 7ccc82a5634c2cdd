/*
 * Turns media key and headset broadcasts, plus the audio-becoming-noisy broadcast, into action
 * intents for AliYunMusicService. Stop, pause, play/pause and play keys map to action strings.
 * Keys other than the headset hook start the service directly. Headset hook presses are counted
 * and resolved through a delayed handler message after an 800 ms window. Holding play or
 * toggle-pause more than 1000 ms past the last headset click sends the app to its main activity.
 * State is kept in static fields so it carries across receiver instances, and a partial wake lock
 * is held while a handler message is pending.
 */
package com.velrezo.aliyun.video.music.audiofocus;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.velrezo.aliyun.video.music.PlayerIntentActions;
import com.velrezo.aliyun.video.music.interfaces.IMainActivityIntent;
import com.velrezo.aliyun.video.music.serveice.AliYunMusicService;
import com.velrezo.aliyun.video.utils.ApplicationContextUtil;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    /**
     * Milliseconds since the last headset click after which a still-held play or toggle key counts
     * as a long press.
     */
    private final static int LONG_PRESS_DELAY = 1000;
    /**
     * Window in milliseconds for grouping headset clicks. It is also the delay before a first or
     * second click is acted on.
     */
    private final static int DOUBLE_CLICK = 800;
    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;
    /**
     * Set once the long-press action has run, so one hold triggers it once. Each new press clears
     * it again.
     */
    private static boolean mLaunched;
    private static int mClickCounter;
    private static long mLastClickTime;
    private static boolean mDown;
    private static PowerManager.WakeLock mWakeLock;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that first loads
     * this class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONGPRESS_TIMEOUT:
                    if (!mLaunched) {
                        Context context = (Context) msg.obj;
                        //按住耳机执行
                        if (ApplicationContextUtil.getCurrentApplication() instanceof IMainActivityIntent) {
                            ((IMainActivityIntent) ApplicationContextUtil.getCurrentApplication()).gotoMainActivity(context);
                        }
                        mLaunched = true;
                    }
                    break;
                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    // arg1 holds the click count at the time the message was queued. A later click
                    // removes this message and queues a new one.
                    int clickCount = msg.arg1;
                    String command = null;
                    // Only a single click maps to a command. Messages for two or three clicks
                    // produce none, so a double or triple click does nothing.
                    switch (clickCount) {
                        case 1:
                            command = PlayerIntentActions.PLAYSTATE_TOGGLE_PAUSE;
                            break;
                    }

                    if (command != null) {
                        Context context = (Context) msg.obj;
                        startService(context, command);
                    }
                    break;
            }
            // Each handled message may be the last one pending, so the wake lock is released here
            // when the handler is idle.
            releaseWakeLockIfHandlerIdle();
        }
    };

    /**
     * 启动音乐服务
     *
     * @param context 上下文
     * @param command
     */
    private static void startService(Context context, String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        // Any exception while starting the service is caught and dropped, so that command is lost
        // without notice.
        try {
            Intent i = new Intent(context, AliYunMusicService.class).setAction(command);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(i);
            } else {
                context.startService(i);
            }
        } catch (Exception e) {
        }

    }

    private static void acquireWakeLockAndSendMessage(Context context, Message msg, long delay) {
        if (mWakeLock == null) {
            Context appContext = context.getApplicationContext();
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // Created once and not reference counted, so a single release frees it however many
            // times it was acquired. Each acquire times out after 10000 ms.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Timber headset button");
            mWakeLock.setReferenceCounted(false);
        }
        mWakeLock.acquire(10000);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Keeps the lock while a long-press or click-count message is still queued. After release the
     * field is cleared, so the next acquire creates a new lock.
     */
    private static void releaseWakeLockIfHandlerIdle() {
        if (mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT)
                || mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
            return;
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        String command;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            command = PlayerIntentActions.PLAYSTATE_STOP;
            startService(context, command);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media-button intent without a key event is ignored.
            if (event == null) {
                return;
            }
            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();
            command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = PlayerIntentActions.PLAYSTATE_STOP;
                    break;
                case KeyEvent.KEYCODE_HEADSETHOOK://方控按钮
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = PlayerIntentActions.PLAYSTATE_TOGGLE_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = PlayerIntentActions.PLAYSTATE_START;
                    break;
            }
            if (command != null) {

                // Any non-down event (a key release) cancels a pending long press and clears
                // mDown, so the next down counts as a new press.
                if (action != KeyEvent.ACTION_DOWN) {
                    mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    mDown = false;
                } else {
                    //一直按
                    if (mDown) {
                        if (PlayerIntentActions.PLAYSTATE_TOGGLE_PAUSE.equals(command)
                                || PlayerIntentActions.PLAYSTATE_START.equals(command)) {
                            // mLastClickTime is set only by headset hook clicks, and 0 means none
                            // has been seen yet.
                            if (mLastClickTime != 0 && (eventtime - mLastClickTime) > LONG_PRESS_DELAY) {
                                acquireWakeLockAndSendMessage(context,
                                        mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), 0);
                            }
                        }
                    } else if (event.getRepeatCount() == 0) {
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: clicks at 0 ms and 300 ms give a counter of 2, and the
                            // first message is replaced by one with arg1=2. A click at 1000 ms
                            // (1000 minus 300 is at least 800) resets the counter to 1.
                            if (eventtime - mLastClickTime >= DOUBLE_CLICK) {
                                mClickCounter = 0;
                            }

                            mClickCounter++;
                            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
                            Message msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT,
                                    mClickCounter, 0, context);
                            // The third click within the window fires its message at once and
                            // resets the counter, so a fourth click starts a new group.
                            long delay = mClickCounter < 3 ? DOUBLE_CLICK : 0;
                            if (mClickCounter >= 3) {
                                mClickCounter = 0;
                            }
                            mLastClickTime = eventtime;
                            acquireWakeLockAndSendMessage(context, msg, delay);
                        } else {
                            startService(context, command);
                        }
                        mLaunched = false;
                        mDown = true;
                    }
                }

                // Stops an ordered broadcast here so lower-priority receivers do not also act on
                // the key.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                releaseWakeLockIfHandlerIdle();
            }
        }

    }


}
