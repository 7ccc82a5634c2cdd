/*
 * Binder stub that forwards each IAliYunMusicPlayer call to the owning AliYunMusicService. It
 * holds the service through a weak reference, so the binder does not keep the service alive. Every
 * method calls mService.get() directly and relies on the service still being reachable.
 */
package com.velrezo.aliyun.video.music.serveice;

import android.os.RemoteException;

import com.velrezo.aliyun.video.IAliYunMusicPlayer;

import java.lang.ref.WeakReference;
import java.util.Map;

public class AliYunMusicPlayerStub extends IAliYunMusicPlayer.Stub {
    /**
     * Weak, so the binder alone doesn't keep the service alive.
     */
    private final WeakReference<AliYunMusicService> mService;

    public AliYunMusicPlayerStub(AliYunMusicService service) {
        mService = new WeakReference<AliYunMusicService>(service);
    }

    @Override
    public void setVidSts(Map params) throws RemoteException {
        mService.get().setVidSts(params);
    }

    @Override
    public void setLocalSource(Map params) throws RemoteException {
        mService.get().setLocalSource(params);

    }

    @Override
    public void startPlayer() throws RemoteException {
        mService.get().startPlay();
    }


    @Override
    public void stopPlayer() throws RemoteException {
        mService.get().stopPlay();
    }

    @Override
    public void resumeMusic() {
        mService.get().resumeMusic();
    }

    @Override
    public void pauseMusic() {
        mService.get().pauseMusic();
    }

    @Override
    public boolean isPlaying() throws RemoteException {
        return mService.get().isPlaying();
    }

    @Override
    public void closeMusic() throws RemoteException {
        mService.get().closeMusic();
    }

    @Override
    public long seek(int mill) throws RemoteException {
        // Passes back the service's value, which its seek always returns as 0.
        return mService.get().seek(mill);
    }

    @Override
    public synchronized void seekRelative(int mill) throws RemoteException {
            mService.get().seekRelative(mill);
    }



    @Override
    public void setAuthInfo(Map params) throws RemoteException {
        mService.get().setAuthInfo(params);
    }

    @Override
    public void setAutoPlay(boolean autoPlay) throws RemoteException {
        mService.get().setAutoPlay(autoPlay);
    }

}
