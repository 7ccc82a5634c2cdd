/*
 * Turns a share model into a WeChat SDK WXMediaMessage and passes it to a callback.
 * createWXShareMediaObject validates the model, downloads the image first when the model shares
 * with an image, and then picks a builder by shareType. The download listener writes scaled
 * full-image and thumbnail bytes onto the model before building. The built message must hold a
 * media object whose checkArgs passes, or the caller gets "10007". The channel calls getSceneType
 * separately to choose where the message is sent.
 */
package com.dorsario.social.wechat.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.dorsario.social.base.model.TerminusSocialShareModel;
import com.dorsario.social.base.utils.DownloadParams;
import com.dorsario.social.base.utils.ImageDownloader;
import com.dorsario.social.base.utils.ImageUtil;

public class ShareTools {

    public static void createWXShareMediaObject(TerminusSocialShareModel shareModel, WXMediaObjectCreateCallback callback){
        // A null model, or one failing shareContentCheck, fails here before any download.
        if (shareModel == null || !shareModel.shareContentCheck()){
            callback.onFailed("10007", "share content is null", new Exception("share content is null"));
            return;
        }

        if(shareModel.isShareWithImage()){
            createBeforeImageDownload(shareModel,callback);
        }else{
            createWXMediaObjectByShareType(shareModel,callback);
        }
    }

    private static void createBeforeImageDownload(final TerminusSocialShareModel shareContent, final WXMediaObjectCreateCallback callback){
        DownloadParams params = new DownloadParams();
        params.setDownloadUrl(shareContent.image);
        // Passes -1D as the size; both stored images come from the same downloaded bytes through
        // scaleImage, with 10D for imageData and 0.032D for thumbData.
        params.setImageSize(-1D);

        new ImageDownloader(new ImageDownloader.IDownloadListener() {
            @Override
            public void onDownloadFinish(byte[] result) {
                shareContent.imageData = ImageUtil.scaleImage(result,10D);
                shareContent.thumbData = ImageUtil.scaleImage(result,0.032D);
                // Building waits for the listener, so the builders always see the scaled bytes
                // written above.
                createWXMediaObjectByShareType(shareContent,callback);
            }
        }).execute(params);
    }

    private static void createWXMediaObjectByShareType(TerminusSocialShareModel shareModel, WXMediaObjectCreateCallback callback){
        WXMediaMessage mediaMessage = null;
        // Recognises "text", "image", "webpage" and "miniProgram"; any other value leaves
        // mediaMessage null.
        if("text".equals(shareModel.shareType)){
            mediaMessage = createWXTextMessage(shareModel);
        }else if("image".equals(shareModel.shareType)){
            mediaMessage = createWXImageMessage(shareModel);
        }else if("webpage".equals(shareModel.shareType)){
            mediaMessage = createWXWebPageMessage(shareModel);
        }else if("miniProgram".equals(shareModel.shareType)){
            mediaMessage = createWXMiniProgram(shareModel);
        }
        // Final validation is left to the SDK's checkArgs on the media object; a missing message,
        // a missing media object or a failed check all report "10007".
        if(mediaMessage == null || mediaMessage.mediaObject == null || !mediaMessage.mediaObject.checkArgs()){
            callback.onFailed("10007", "share content arguments error", new Exception("share content arguments error"));
        }else{
            callback.onSuccess(mediaMessage);
        }
    }

    private static WXMediaMessage createWXTextMessage(TerminusSocialShareModel shareModel){
        WXTextObject wxTextObject = new WXTextObject();
        wxTextObject.text = shareModel.content;
        WXMediaMessage mediaMessage = new WXMediaMessage(wxTextObject);
        mediaMessage.title = shareModel.title;
        mediaMessage.description = shareModel.content;
        return mediaMessage;
    }

    private static WXMediaMessage createWXImageMessage(TerminusSocialShareModel shareModel){
        WXImageObject wxImageObject = new WXImageObject();
        wxImageObject.imageData = shareModel.imageData;
        WXMediaMessage mediaMessage = new WXMediaMessage(wxImageObject);
        mediaMessage.title = shareModel.title;
        mediaMessage.description = shareModel.content;
        return mediaMessage;
    }

    private static WXMediaMessage createWXWebPageMessage(TerminusSocialShareModel shareModel){
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = shareModel.url;
        WXMediaMessage mediaMessage = new WXMediaMessage(wxWebpageObject);
        mediaMessage.title = shareModel.title;
        mediaMessage.description = shareModel.content;
        // Only the webpage and mini-program builders attach thumbData; the text and image builders
        // leave it unset.
        mediaMessage.thumbData = shareModel.thumbData;
        return mediaMessage;
    }

    private static WXMediaMessage createWXMiniProgram(TerminusSocialShareModel shareModel){
        WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
        wxMiniProgramObject.userName = shareModel.userName;
        wxMiniProgramObject.webpageUrl = shareModel.url;
        wxMiniProgramObject.path = shareModel.path;
        // Share tickets are turned off, and the mini-program type is copied from the model
        // unchanged.
        wxMiniProgramObject.withShareTicket = false;
        wxMiniProgramObject.miniprogramType = shareModel.miniprogramType;
        WXMediaMessage mediaMessage = new WXMediaMessage(wxMiniProgramObject);
        mediaMessage.title = shareModel.title;
        mediaMessage.description = shareModel.content;
        mediaMessage.thumbData = shareModel.thumbData;
        return mediaMessage;
    }

    /**
     * Maps a channel name to a scene: "wechat_circle" gives the timeline, and "wechat", null or
     * any other string falls back to the chat session.
     */
    public static int getSceneType(String channel){
        if("wechat".equals(channel)){
            return SendMessageToWX.Req.WXSceneSession;
        }else if("wechat_circle".equals(channel)){
            return SendMessageToWX.Req.WXSceneTimeline;
        }
        return SendMessageToWX.Req.WXSceneSession;
    }


    /**
     * Receives either the finished message through onSuccess, or a code, readable text and
     * exception through onFailed.
     */
    public interface WXMediaObjectCreateCallback {
        void onSuccess(WXMediaMessage mediaMessage);
        void onFailed(String code, String message, Exception e);
    }
}
