// The music service's binder (AliYunMusicPlayerStub), called by RNAliMusicPlayerModule.
package com.velrezo.aliyun.video;

interface IAliYunMusicPlayer {
    void setVidSts(in Map params);
    void setLocalSource(in Map params);
    void setAuthInfo(in Map params);
    void setAutoPlay(boolean autoPlay);
    void startPlayer();
    void stopPlayer();
    void resumeMusic();
    void pauseMusic();
    boolean isPlaying();
    void closeMusic();
    long seek(int mill);
    void seekRelative(int mill);
}
