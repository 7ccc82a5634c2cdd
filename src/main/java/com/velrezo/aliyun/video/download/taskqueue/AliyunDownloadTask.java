/*
 * Holds one requested download (video id, format, quality) and fetches the credentials it needs
 * before the download manager can prepare the media. TaskQueueManager.prepareAliyunDownloadTask
 * creates the task, stores it in its downloadQueue and then calls runStsTask or runAuthTask. Each
 * of these starts an asynchronous fetch. On success it builds an STS or play-auth source and hands
 * it to RnAliDownLoadManager.prepareDownloadMedia. On failure it takes the task out of
 * downloadQueue, which lets the early-return duplicate check in prepareAliyunDownloadTask pass for
 * that key again.
 */
package com.velrezo.aliyun.video.download.taskqueue;

import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.velrezo.aliyun.video.DebugLogTool;
import com.velrezo.aliyun.video.download.downmanager.RnAliDownLoadManager;
import com.velrezo.aliyun.video.rnnetwork.VidAuthUtil;
import com.velrezo.aliyun.video.utils.VidStsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunDownloadTask {

    private String videoId;
    private String quality;
    private String format;
    /**
     * Status value written into the error payload that runAuthTask passes to sendAuthFetchError.
     */
    private final static String AUTH_ERROR_STATE = "Error";

    /**
     *  get & set method   ;
     **/

    public String getVideoId() {
        return videoId;
    }

    public String getFormat() {
        return format;
    }

    public String getQuality() {
        return quality;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public AliyunDownloadTask(String vid, String format, String quality){
        this.videoId = vid;
        this.format = format;
        this.quality = quality;

    }

    //VidSts下载时任务获取
    public void runStsTask(){
        // Asynchronous: the download is prepared only in onSuccess. On failure the queue entry is
        // removed, so the user can retry the same download.
        VidStsUtil.getVidSts(videoId, new VidStsUtil.OnStsResultListener() {
            @Override
            public void onSuccess(String vid, String akid, String akSecret, String token) {
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(vid);
                vidSts.setAcId(akid);
                vidSts.setAkSceret(akSecret);
                vidSts.setSecurityToken(token);
                // An empty or null quality or format leaves the STS source's own value untouched
                // rather than setting an empty string.
                if (!TextUtils.isEmpty(quality)) {
                    vidSts.setQuality(quality);
                }

                if (!TextUtils.isEmpty(format)) {
                    vidSts.setFormat(format);
                }
                DebugLogTool.downLoadLog("getVidSts --- onSuccess--end");
                RnAliDownLoadManager.getInstance().prepareDownloadMedia(vidSts);
            }

            @Override
            public void onFail() {
                // The queue is keyed by the generated key, not by this object, so the entry is
                // found by value. AliyunDownloadTask does not override equals, so only the entry
                // holding this exact instance matches.
                TaskQueueManager.getInstance().downloadQueue.values().remove(AliyunDownloadTask.this);
                DebugLogTool.downLoadLog("getVidSts --- onFail");
            }
        });
    }


    //VidAuth下载时任务获取
    public void runAuthTask(){

        VidAuthUtil.getVidAuth(videoId, new VidAuthUtil.OnAuthResultListener() {
            @Override
            public void onSuccess(String videoID, String authInfo, int isEncripted) {
                AliyunPlayAuth.AliyunPlayAuthBuilder authBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                authBuilder.setPlayAuth(authInfo);
                authBuilder.setVid(videoID);

                // Unlike the STS path, format is set here even when empty or null, and quality is
                // never passed to the play-auth source.
                authBuilder.setFormat(format);
                authBuilder.setIsEncripted(isEncripted);

                RnAliDownLoadManager.getInstance().prepareDownloadMedia(authBuilder.build());
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // The entry is removed before the payload is built. If JSONObject.put throws, no
                // error is reported, but the queue entry is already gone.
                TaskQueueManager.getInstance().downloadQueue.values().remove(AliyunDownloadTask.this);
                JSONObject data = new JSONObject();
                try {
                    data.put("vid", videoId);
                    data.put("quality", quality);
                    data.put("format", format);
                    data.put("status",AUTH_ERROR_STATE);
                    RnAliDownLoadManager.getInstance().sendAuthFetchError(errorCode,errorMsg,data);
                } catch (JSONException e) {
                }

                DebugLogTool.downLoadLog("getVidAuth --- onFail");
            }
        });

    }

}
