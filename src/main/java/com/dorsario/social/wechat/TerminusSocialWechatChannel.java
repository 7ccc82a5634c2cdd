/*
 * Implements the WeChat social channel. It wraps an IWXAPI made in channelInit and routes share
 * and login through it, then reports the outcome when WeChat's response reaches onResp.
 * channelInit must run first, because each operation goes through channelCheck, which fails with
 * "10003" while wxApi is null and with "10001" when the app is not installed. Responses arrive
 * through handleActivityResult, which passes a matching intent to wxApi.handleIntent with this
 * object as handler. The pending callback sits in one field, so a later share or login replaces
 * the callback of an earlier unfinished one.
 */
package com.dorsario.social.wechat;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.ITerminusSocialChannel;
import com.dorsario.social.base.model.TerminusSocialChannelInfo;
import com.dorsario.social.base.model.TerminusSocialShareModel;
import com.dorsario.social.wechat.response.LoginResult;
import com.dorsario.social.wechat.response.ShareResult;
import com.dorsario.social.wechat.share.ShareTools;

import java.util.Arrays;

public class TerminusSocialWechatChannel implements ITerminusSocialChannel, IWXAPIEventHandler {

    /**
     * Both codes must match in handleActivityResult for an intent to be handled as a WeChat
     * response.
     */
    public static final int REQUEST_CODE = 10001;
    public static final int RESULT_CODE = 10001;

    private IWXAPI wxApi;
    private ITerminusSocialCallback _callback;

    @Override
    public void channelInit(Context context) {
        // The shorter overloads chain down with null for missing arguments; the final overload
        // uses only the context and appId.
        this.channelInit(context,null,null);
    }

    @Override
    public void channelInit(Context context, String appId, String channelKey) {
        this.channelInit(context,appId,channelKey,null);
    }

    @Override
    public void channelInit(Context context, String appId, String channelKey, String universalLink) {
        this.wxApi = WXAPIFactory.createWXAPI(context, appId, true);
        this.wxApi.registerApp(appId);
    }

    @Override
    public TerminusSocialChannelInfo getChannelInfo() {
        TerminusSocialChannelInfo channelInfo = new TerminusSocialChannelInfo();
        channelInfo.setChannelName("wechat");

        // Without init, only the name and sub-channel are set; with wxApi, all four flags come
        // from the same install check.
        if(wxApi != null){
            channelInfo.setChannelAppInstall(wxApi.isWXAppInstalled());
            channelInfo.setChannelSupport(wxApi.isWXAppInstalled());
            channelInfo.setSupportLogin(wxApi.isWXAppInstalled());
            channelInfo.setSupportShare(wxApi.isWXAppInstalled());
        }

        // Lists "wechat_circle" as a sub-channel, the name that getSceneType maps to the timeline
        // scene.
        channelInfo.setSubChannel(Arrays.asList("wechat_circle"));
        return channelInfo;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode == REQUEST_CODE && resultCode == RESULT_CODE && wxApi != null){
            wxApi.handleIntent(intent,this);
            return true;
        }
        return false;
    }

    @Override
    public void share(final TerminusSocialShareModel shareModel, ITerminusSocialCallback callback) {
        if(!channelCheck(callback)){
            return;
        }
        // Stored before building, so build failures and later WeChat responses report to this
        // caller.
        this._callback = callback;
        ShareTools.createWXShareMediaObject(shareModel, new ShareTools.WXMediaObjectCreateCallback() {
            @Override
            public void onSuccess(WXMediaMessage wxMediaMessage) {
                // The scene comes from the model's channel: "wechat_circle" sends to the timeline,
                // and "wechat" or any other value sends to a chat session.
                sendShareReq(wxMediaMessage, ShareTools.getSceneType(shareModel.channel));
            }

            @Override
            public void onFailed(String code, String message, Exception e) {
                if(_callback != null){
                    _callback.onError(code, e);
                }
            }
        });
    }

    @Override
    public void login(ReadableMap config, ITerminusSocialCallback callback) {
        if(!channelCheck(callback)){
            return;
        }
        this._callback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "Social_Wechat_Login";
        // Login finishes only in onResp, where an OK SendAuth.Resp yields a LoginResult carrying
        // the returned code.
        wxApi.sendReq(req);
    }

    @Override
    public void logout(ITerminusSocialCallback callback) {
        if(!channelCheck(callback)){
            return;
        }
        callback.onError("10002", new Exception("not support logout"));
    }

    private boolean channelCheck(ITerminusSocialCallback callback){
        if (wxApi == null) {
            callback.onError("10003", new Exception("wechat channel not init"));
            return false;
        }

        if(!wxApi.isWXAppInstalled()){
            callback.onError("10001", new Exception("wechat app not install"));
            return false;
        }
        return true;
    }

    private void sendShareReq(WXMediaMessage wxMediaMessage, int sceneType){
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = wxMediaMessage;
        req.scene = sceneType;
        // Mini-program messages carry the transaction tag "miniProgram"; other types leave it
        // unset.
        if(wxMediaMessage != null && wxMediaMessage.mediaObject != null && wxMediaMessage.mediaObject instanceof WXMiniProgramObject){
            req.transaction = "miniProgram";
        }

        boolean result = wxApi.sendReq(req);
        // A false return from sendReq is reported at once as "10007"; a true return means the
        // outcome comes later through onResp.
        if(!result && _callback != null){
            _callback.onError("10007", new Exception("argument limit"));
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        // Responses that arrive before any share or login has stored a callback are dropped.
        if(_callback == null){
            return;
        }
        // An OK response is split by type, and an OK response of any other type calls no callback.
        // A null or non-OK response is reported as "10000", using the SDK's errStr when a response
        // exists.
        if(baseResp != null && baseResp.errCode == BaseResp.ErrCode.ERR_OK){
            if(baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp loginResp = (SendAuth.Resp) baseResp;
                _callback.onComplete(new LoginResult(loginResp.code));
            }else if(baseResp instanceof SendMessageToWX.Resp){
                _callback.onComplete(new ShareResult());
            }
        }else{
            Exception e = baseResp != null ? new Exception(baseResp.errStr) : new Exception("login failed");
            _callback.onError("10000", e);
        }
    }
}
