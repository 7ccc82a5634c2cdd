/*
 * Action strings for intents sent to AliYunMusicService. MediaButtonIntentReceiver maps media
 * keys, headset clicks and the audio-becoming-noisy broadcast onto the start, stop and
 * toggle-pause actions.
 */
package com.velrezo.aliyun.video.music;

public class PlayerIntentActions {
    public static final String FROM_MEDIA_BUTTON = "frommediabutton";
    public static final String PLAYSTATE_START = "com.aliyun.video.music.action.start";
    /**
     * 暂停
     */
    public static final String PLAYSTATE_STOP = "com.aliyun.video.music.action.stop";
    public static final String PLAYSTATE_TOGGLE_PAUSE = "com.aliyun.video.music.action.togglepause";
    public static final String PLAYSTATE_TOGGLE_FORWARD = "com.aliyun.video.music.action.forward";
    /**
     * 关闭
     */
    public static final String PLAYSTATE_CLOSE = "com.aliyun.video.music.action.CLOSE";
}
