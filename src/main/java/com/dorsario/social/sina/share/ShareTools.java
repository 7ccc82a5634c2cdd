/*
 * Builds a Weibo SDK multi-message from a share model and hands it to a caller's callback instead
 * of returning it. createSinaShareMessage validates the model, then either fetches the image first
 * through ImageDownloader or goes straight to the type switch. The download listener stores the
 * fetched bytes and a scaled thumbnail on the model itself before building, so the image and
 * webpage builders read fields filled only by that step. Every failure is reported through
 * onFailed with code "10007".
 */
package com.dorsario.social.sina.share;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.dorsario.social.base.model.TerminusSocialShareModel;
import com.dorsario.social.base.utils.DownloadParams;
import com.dorsario.social.base.utils.ImageDownloader;
import com.dorsario.social.base.utils.ImageUtil;

public class ShareTools {

    public static void createSinaShareMessage(TerminusSocialShareModel shareModel, SinaShareMessageCreateCallback callback){
        // A null model, or one whose shareContentCheck fails, stops here before any download
        // starts.
        if (shareModel == null || !shareModel.shareContentCheck()){
            callback.onFailed("10007", "share content is null", new Exception("share content is null"));
            return;
        }

        if(shareModel.isShareWithImage()){
            createBeforeImageDownload(shareModel,callback);
        }else{
            createSinaShareMsgByShareType(shareModel,callback);
        }
    }

    private static void createBeforeImageDownload(final TerminusSocialShareModel shareContent, final SinaShareMessageCreateCallback callback){
        DownloadParams params = new DownloadParams();
        params.setDownloadUrl(shareContent.image);
        // Passes 2D as the image size for the download; the listener then stores the raw result as
        // imageData and scales the same bytes by 0.03D for thumbData.
        params.setImageSize(2D);

        new ImageDownloader(new ImageDownloader.IDownloadListener() {
            @Override
            public void onDownloadFinish(byte[] result) {
                // Writes onto the caller's model, so the builders below see imageData and
                // thumbData filled in.
                shareContent.imageData = result;
                shareContent.thumbData = ImageUtil.scaleImage(result,0.03D);
                createSinaShareMsgByShareType(shareContent,callback);
            }
        }).execute(params);
    }

    private static void createSinaShareMsgByShareType(TerminusSocialShareModel shareModel, SinaShareMessageCreateCallback callback){
        WeiboMultiMessage weiboMessage = null;
        // Only "text", "image" and "webpage" are recognised; any other shareType leaves
        // weiboMessage null and takes the failure branch, which is the only check made on the
        // built message.
        if("text".equals(shareModel.shareType)){
            weiboMessage = createSinaTextMessage(shareModel);
        }else if("image".equals(shareModel.shareType)){
            weiboMessage = createSinaImageMessage(shareModel,callback);
        }else if("webpage".equals(shareModel.shareType)){
            weiboMessage = createSinaWebPageMessage(shareModel,callback);
        }
        if(weiboMessage == null){
            callback.onFailed("10007", "share content arguments error", new Exception("share content arguments error"));
        }else{
            callback.onSuccess(weiboMessage);
        }
    }

    private static WeiboMultiMessage createSinaTextMessage(TerminusSocialShareModel shareModel){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.title = shareModel.title;
        // The content goes into both description and text, so the text body matches the
        // description.
        textObject.description = textObject.text = shareModel.content;
        weiboMessage.textObject = textObject;
        return weiboMessage;
    }

    private static WeiboMultiMessage createSinaImageMessage(TerminusSocialShareModel shareModel, SinaShareMessageCreateCallback callback){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = shareModel.imageData;
        imageObject.title = shareModel.title;
        imageObject.description = shareModel.content;
        weiboMessage.imageObject = imageObject;
        return weiboMessage;
    }

    /**
     * Fills the text, image and webpage parts together: the webpage part takes thumbData and the
     * image part takes the full imageData, both set only when the model was shared with an image.
     */
    private static WeiboMultiMessage createSinaWebPageMessage(TerminusSocialShareModel shareModel, SinaShareMessageCreateCallback callback){
        TextObject textObject = new TextObject();
        textObject.title = shareModel.title;
        textObject.description = textObject.text = shareModel.content;

        ImageObject imageObject = new ImageObject();
        imageObject.imageData = shareModel.imageData;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        WebpageObject webpageObject = new WebpageObject();
        webpageObject.actionUrl = shareModel.url;
        webpageObject.thumbData = shareModel.thumbData;
        webpageObject.title = shareModel.title;
        webpageObject.description = shareModel.content;
        weiboMessage.mediaObject = webpageObject;
        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;
        return weiboMessage;
    }

    /**
     * Receives either the finished message through onSuccess, or a code, readable text and
     * exception through onFailed.
     */
    public interface SinaShareMessageCreateCallback{
        void onSuccess(WeiboMultiMessage weiboMultiMessage);
        void onFailed(String code,String message,Exception e);
    }
}
