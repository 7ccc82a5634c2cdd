package com.velrezo.aliyun.video.music.serveice;

import java.util.Map;

/**
 * Player control contract. Source setters take raw Maps, so their keys are not checked at compile
 * time, and a wrong key only shows up when the source is set.
 */
public interface IAliYunMusicPlayerInterface {
    void seekRelative(int delta);

    long seek(int time);
    /**
     * 设置当前流的source源地址
     *
     * @param source 视频url地址
     */
    void setLocalSource(Map source);

    /**
     * 设置点播Vid和Vidsts播放方式
     *
     * @param vidsts 视频Vidauth
     */
    void setVidSts(Map vidsts);

    /**
     * 设置鉴权方式的URL播放方式
     *
     * @param authInfo 视频Vidauth
     */
    void setAuthInfo(Map authInfo);

    /**
     * 设置是否自动播放
     *
     * @param autoPlay 是否自动播放
     */

    void setAutoPlay(boolean autoPlay);

    /**
     * 是否在播放
     * @return true 则是。false则不是
     */
    boolean isPlaying();

    /**
     * 开始播放
     */
    void startPlay();
    /**
     * 停止播放
     */
    void stopPlay();

    /**
     * 暂停播放
     */
    void pauseMusic();
    /**
     * 从停止状态变为播放状态
     */
    void resumeMusic();
    /**
     * 关闭播放器
     */
    void closeMusic();
}
