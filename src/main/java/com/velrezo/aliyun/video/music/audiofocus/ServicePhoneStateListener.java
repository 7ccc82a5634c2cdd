/*
 * Reports ringing or off-hook calls through onLoseAudioFocus, the same callback used for focus
 * loss. The idle state triggers nothing, so nothing here resumes playback after a call ends. A
 * null listener is tolerated.
 */
package com.velrezo.aliyun.video.music.audiofocus;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ServicePhoneStateListener extends PhoneStateListener {
    private OnMediaFocusChangeLis onMediaFocusChangeLis;

    public ServicePhoneStateListener(OnMediaFocusChangeLis onMediaFocusChangeLis) {
        this.onMediaFocusChangeLis = onMediaFocusChangeLis;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
            // 关闭音乐
            if (onMediaFocusChangeLis != null) {
                onMediaFocusChangeLis.onLoseAudioFocus();
            }
        }
    }
}
