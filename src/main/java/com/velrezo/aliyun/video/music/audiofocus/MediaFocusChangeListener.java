/*
 * Forwards system audio focus changes to an OnMediaFocusChangeLis. Regaining focus calls
 * onGainAudioFocus, permanent or transient loss calls onLoseAudioFocus, and ducking or any other
 * value is ignored. A null listener is tolerated in every case.
 */
package com.velrezo.aliyun.video.music.audiofocus;

import android.media.AudioManager;

public class MediaFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

    private OnMediaFocusChangeLis focusChangeLis;

    public MediaFocusChangeListener(OnMediaFocusChangeLis onMediaFocusChangeLis) {
        this.focusChangeLis = onMediaFocusChangeLis;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: // 重新获得焦点
                if (focusChangeLis != null) {
                    focusChangeLis.onGainAudioFocus();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS: // 永久丢失焦点
                if (focusChangeLis != null) {
                    focusChangeLis.onLoseAudioFocus();
                }
                break;
            // Transient loss is reported the same way as permanent loss, so the listener cannot
            // tell them apart.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: // 暂时丢失焦点
                if (focusChangeLis != null) {
                    focusChangeLis.onLoseAudioFocus();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 瞬间失去焦点，不处理
                break;
        }
    }
}
