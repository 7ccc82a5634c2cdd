/*
 * Stand-in for the live-video SDK's scene sign-in (no registry serves the SDK): it asks the API
 * (PolyvApi); a refused answer or an error reaches onFailed with its message.
 */
package com.easefun.polyv.livecommon.modules.login;

import com.easefun.polyv.foundationsdk.net.PolyvResponseBean;
import com.easefun.polyv.foundationsdk.net.PolyvApi;
import com.easefun.polyv.foundationsdk.net.PolyvResponseExcutor;
import com.easefun.polyv.foundationsdk.net.PolyvrResponseCallback;
import com.easefun.polyv.livecommon.net.IPLVNetRequestListener;

import io.reactivex.disposables.CompositeDisposable;

public class PLVSceneLoginManager implements IPLVSceneLoginManager {

    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    public void loginLive(String userId, String appSecret, String channelId, String appId, final IPLVNetRequestListener<PLVLiveLoginResult> listener) {
        requests.add(PolyvResponseExcutor.excuteDataBean(PolyvApi.Client.get().liveLogin(userId, appSecret, channelId, appId),
                new PolyvrResponseCallback<PLVLiveLoginResult>() {
                    @Override public void onSuccess(PLVLiveLoginResult result) { listener.onSuccess(result); }
                    @Override public void onFailure(PolyvResponseBean<PLVLiveLoginResult> bean) { listener.onFailed(bean.getMessage(), new Exception(bean.getMessage())); }
                    @Override public void onError(Throwable e) { listener.onFailed(e.getMessage(), e); }
                }));
    }

    @Override
    public void loginPlayback(String userId, String appSecret, String channelId, String vid, String appId, final IPLVNetRequestListener<PLVPlaybackLoginResult> listener) {
        requests.add(PolyvResponseExcutor.excuteDataBean(PolyvApi.Client.get().playbackLogin(userId, appSecret, channelId, vid, appId),
                new PolyvrResponseCallback<PLVPlaybackLoginResult>() {
                    @Override public void onSuccess(PLVPlaybackLoginResult result) { listener.onSuccess(result); }
                    @Override public void onFailure(PolyvResponseBean<PLVPlaybackLoginResult> bean) { listener.onFailed(bean.getMessage(), new Exception(bean.getMessage())); }
                    @Override public void onError(Throwable e) { listener.onFailed(e.getMessage(), e); }
                }));
    }

    @Override
    public void destroy() {
        requests.dispose();
    }
}
