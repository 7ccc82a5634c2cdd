/*
 * Wraps the Aliyun VOD download manager for a React Native bridge, turning its download callbacks
 * into named events that carry media info as JSON strings. initDownLoadConfigure must run first:
 * it stores the event sink and copies an asset into app storage, and either outcome of that copy
 * calls initDownloadConfig. That method builds the Aliyun manager only once the external download
 * directory passes a write probe. Most public operations call checkDownloadConfig to retry that
 * setup lazily, and they do nothing while downloadManager is still null. The shared instance holds
 * the directory name, the manager and the data provider.
 */
package com.velrezo.aliyun.video.download.downmanager;

import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.downloader.AliyunDownloadConfig;
import com.aliyun.vodplayer.downloader.AliyunDownloadInfoListener;
import com.aliyun.vodplayer.downloader.AliyunDownloadManager;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.downloader.AliyunRefreshPlayAuthCallback;
import com.aliyun.vodplayer.downloader.AliyunRefreshStsCallback;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.utils.JsonUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.velrezo.aliyun.video.DebugLogTool;
import com.velrezo.aliyun.video.download.taskqueue.TaskQueueManager;
import com.velrezo.aliyun.video.rnnetwork.VidAuthUtil;
import com.velrezo.aliyun.video.utils.ApplicationContextUtil;
import com.velrezo.aliyun.video.utils.Commen;
import com.velrezo.aliyun.video.utils.VidStsUtil;
import com.velrezo.aliyun.video.view.download.DownloadDataProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RnAliDownLoadManager implements IDownLoadManager {

    /**
     * The listener gets this reference when the manager is first built; initDownloadConfig returns
     * early after that, so a sink set later reaches sendAuthFetchError but not the listener.
     */
    private IDownLoadSendEvent downLoadSendEvent;

    /**
     * The instance is created eagerly when the nested Singleton holder class loads, so every
     * caller shares one directory name, manager and provider.
     */
    public static RnAliDownLoadManager getInstance() {
        return Singleton.instance;
    }

    /**
     * A folder name under the external storage root, not a full path; resetDownLoadPath replaces
     * it only when given a non-empty name.
     */
    private String downLoadDir = "player_save_xhds";

    /**
     * Setup continues in the copy callback, not here: success and failure both call
     * initDownloadConfig, and failure also shows a toast with the error message or a default text.
     */
    public void initDownLoadConfigure(IDownLoadSendEvent downLoadSendEvent) {
        this.downLoadSendEvent = downLoadSendEvent;
        // The "encrypt" asset is copied to the same app-private path that initDownloadConfig later
        // passes as the secret image path, so the two must stay in step.
        commenUtils = Commen.getInstance(ApplicationContextUtil.getCurrentApplication()).copyAssetsToSD("encrypt",
                getEncryptAbsolutePath());
        commenUtils.setFileOperateCallback(new Commen.FileOperateCallback() {
            @Override
            public void onSuccess() {
                initDownloadConfig();
            }

            @Override
            public void onFailed(String errorMsg) {
                DebugLogTool.downLoadLog("init fail");
                initDownloadConfig();
                Toast.makeText(ApplicationContextUtil.getCurrentApplication(), errorMsg == null ? "下载组件初始化错误" : errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static class Singleton {
        private static RnAliDownLoadManager instance = new RnAliDownLoadManager();
    }

    /**
     * Supplies fresh STS credentials for a vid through VidStsUtil; quality, format, title and the
     * encryption flag are ignored.
     */
    private static class MyRefreshStsCallback implements AliyunRefreshStsCallback {

        @Override
        public AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript) {
            return VidStsUtil.getVidSts(vid);
        }
    }

    /**
     * Translates Aliyun download callbacks into bridge events and records started or finished
     * media in the data provider; the provider is held weakly, so each use checks that it is still
     * reachable.
     */
    private static class MyDownloadInfoListener implements AliyunDownloadInfoListener {
        private WeakReference<DownloadDataProvider> downloadDataProvider;
        private IDownLoadSendEvent downLoadSendEvent;


        @Override
        public void onPrepared(List<AliyunDownloadMediaInfo> infos) {
            // Only media that TaskQueueManager already knows are acted on: unfinished ones are
            // started through the queue, finished ones are recorded and reported as completed, and
            // unknown ones are ignored.
            DebugLogTool.downLoadLog("onPrepared" + infos.size());
            for (int i = 0; i < infos.size(); i++) {
                AliyunDownloadMediaInfo mediaInfo = infos.get(i);
                if (TaskQueueManager.getInstance().hasDownloadMediaInfo(mediaInfo) != null) {
                    if (mediaInfo.getStatus() != AliyunDownloadMediaInfo.Status.Complete) {
                        TaskQueueManager.getInstance().startAliyunDownloadTask(mediaInfo);
                    } else {
                        //下载完成
                        if (downloadDataProvider.get() != null) {
                            downloadDataProvider.get().addDownloadMediaInfo(mediaInfo);
                        }
                        sendEvent(DownLoadEvent.EVENT_ON_COMPLETION.toString(), formatInfoToJsonobj(mediaInfo));
                    }
                }
            }
        }

        public MyDownloadInfoListener(DownloadDataProvider downloadDataProvider, IDownLoadSendEvent downLoadSendEvent) {
            this.downloadDataProvider = new WeakReference<>(downloadDataProvider);
            this.downLoadSendEvent = downLoadSendEvent;
        }

        /**
         * The media is stored in the provider before the start event goes out, so anything that
         * reacts to the event can already find it there.
         */
        @Override
        public void onStart(AliyunDownloadMediaInfo mediaInfo) {
            DebugLogTool.downLoadLog("onStart:---begin");
            if (downloadDataProvider.get() != null) {
                downloadDataProvider.get().addDownloadMediaInfo(mediaInfo);
            }
            sendEvent(DownLoadEvent.EVENT_ON_START.toString(), formatInfoToJsonobj(mediaInfo));
            DebugLogTool.downLoadLog("onStart:---end");
        }

        @Override
        public void onProgress(AliyunDownloadMediaInfo mediaInfo, int percent) {
            // The emitted JSON carries the media's own progress value, and updates are suppressed
            // until that value is above zero.
            if (mediaInfo != null && mediaInfo.getProgress() > 0) {
                sendEvent(DownLoadEvent.EVENT_ON_PROGRESS.toString(), formatInfoToJsonobj(mediaInfo));
            }
        }

        @Override
        public void onStop(AliyunDownloadMediaInfo mediaInfo) {
            sendEvent(DownLoadEvent.EVENT_ON_STOP.toString(), formatInfoToJsonobj(mediaInfo));

        }

        @Override
        public void onCompletion(AliyunDownloadMediaInfo mediaInfo) {
            DebugLogTool.downLoadLog("onCompletion");
            if (downloadDataProvider.get() != null) {
                downloadDataProvider.get().addDownloadMediaInfo(mediaInfo);
            }
            sendEvent(DownLoadEvent.EVENT_ON_COMPLETION.toString(), formatInfoToJsonobj(mediaInfo));
        }

        /**
         * No event is sent without a sink. A write error gets a fixed file-permission hint in
         * place of the library's message, code 4114 produces no event, and every other code passes
         * its message through.
         */
        @Override
        public void onError(AliyunDownloadMediaInfo mediaInfo, int errorCode, String errorMsg, String requestId) {
            DebugLogTool.downLoadLog("onError" + errorMsg + errorCode);
            if (downLoadSendEvent != null) {
                if (AliyunDownloadManager.ERROR_WRITE == errorCode) {
                    //写入SD卡权限错误，
                    WritableMap map = Arguments.createMap();
                    map.putString("downloadMediaInfo", formatInfoToJsonobj(mediaInfo));
                    map.putInt("code", errorCode);
                    map.putString("msg", "请检查是否开启文件读写权限");
                    downLoadSendEvent.sendEvent(DownLoadEvent.EVENT_ON_ERROR.toString(), map);
                } else if (4114 != errorCode) {
                    WritableMap map = Arguments.createMap();
                    map.putString("downloadMediaInfo", formatInfoToJsonobj(mediaInfo));
                    map.putInt("code", errorCode);
                    map.putString("msg", errorMsg);
                    downLoadSendEvent.sendEvent(DownLoadEvent.EVENT_ON_ERROR.toString(), map);
                }
            }

        }

        /**
         * Wraps the JSON string under the "downloadMediaInfo" key. An empty or null value is
         * dropped, which covers the null that formatInfoToJsonobj returns for null media or a
         * serialization failure.
         */
        public void sendEvent(String eventName, @Nullable String eventValue) {
            DebugLogTool.downLoadLog("sendEvent:" + eventName + "eventValue:" + eventValue);
            if (downLoadSendEvent == null) {
                return;
            }
            if (TextUtils.isEmpty(eventValue)) {
                return;
            }
            WritableMap map = Arguments.createMap();
            map.putString("downloadMediaInfo", eventValue);
            downLoadSendEvent.sendEvent(eventName, map);
        }

        @Override
        public void onM3u8IndexUpdate(AliyunDownloadMediaInfo mediaInfo, int index) {
        }

        @Override
        public void onWait(AliyunDownloadMediaInfo mediaInfo) {
        }
    }


    /**
     * Set in initDownloadConfig, so deleteAllDownloadInfo and clearAndStopAllTask do nothing until
     * setup has succeeded.
     */
    private DownloadDataProvider downloadDataProvider;
    private Commen commenUtils;
    /**
     * Stays null until initDownloadConfig passes its path check; most public methods treat null as
     * "not ready" and return without acting.
     */
    private AliyunDownloadManager downloadManager;

    /**
     * The guards run in order: an unwritable download directory aborts first, and an existing
     * manager makes the call a no-op, so callbacks and the listener are registered only once.
     */
    private void initDownloadConfig() {

        if (!isDownloadPathValid(getDownLoadAbsolutePath())) {
            return;
        }
        if (downloadManager != null) {
            return;
        }
        AliyunDownloadConfig config = new AliyunDownloadConfig();
        config.setSecretImagePath(getEncryptAbsolutePath());
        String downloadDirPath = new File(getDownLoadAbsolutePath()).getAbsolutePath();
        config.setDownloadDir(downloadDirPath);

        // Uses the same value as resetDownLoadPath, which rebuilds this config.
        config.setMaxNums(2);

        downloadManager = AliyunDownloadManager.getInstance(ApplicationContextUtil.getCurrentApplication());
        downloadManager.setDownloadConfig(config);
        downloadDataProvider = DownloadDataProvider.getSingleton(ApplicationContextUtil.getCurrentApplication());
        downloadManager.setRefreshAuthCallBack(new AliyunRefreshPlayAuthCallback() {
            @Override
            public AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean encript) {
                // Returns null when no auth string can be fetched; otherwise the auth is rebuilt
                // with the requested quality, format and title, and the encryption flag maps true
                // to 1 and false to 0.
                String playAuth = VidAuthUtil.getVidAuth(vid);
                if (TextUtils.isEmpty(playAuth)) {
                    return null;
                }
                AliyunPlayAuth.AliyunPlayAuthBuilder playAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                playAuthBuilder.setVid(vid);
                playAuthBuilder.setPlayAuth(playAuth);
                playAuthBuilder.setQuality(quality);
                playAuthBuilder.setFormat(format);
                playAuthBuilder.setTitle(title);
                playAuthBuilder.setIsEncripted(encript ? 1 : 0);
                return playAuthBuilder.build();
            }
        });
        downloadManager.setRefreshStsCallback(new MyRefreshStsCallback());
        downloadManager.setDownloadInfoListener(new MyDownloadInfoListener(downloadDataProvider, downLoadSendEvent));
        DebugLogTool.downLoadLog("init complete");
    }

    @Override
    public void startDownloadMedia(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, boolean needRefreshPlayAuth) {
        // Retries setup first; if it still fails, the request is dropped without any event.
        checkDownloadConfig();
        if (downloadManager != null) {
            DebugLogTool.downLoadLog("startDownloadMedia--hhh:");
            downloadManager.startDownloadMedia(aliyunDownloadMediaInfo);
        }
    }

    /**
     * Overload for STS credentials; like the play-auth overload, it retries setup and silently
     * does nothing if the manager is still missing.
     */
    public void prepareDownloadMedia(AliyunVidSts aliyunVidSts) {
        checkDownloadConfig();
        if (downloadManager != null) {
            downloadManager.prepareDownloadMedia(aliyunVidSts);
        }
    }

    public void prepareDownloadMedia(AliyunPlayAuth aliyunPlayAuth) {
        checkDownloadConfig();
        if (downloadManager != null) {
            downloadManager.prepareDownloadMedia(aliyunPlayAuth);
        }
    }

    /**
     * getDownLoadAbsolutePath is called for its side effect of creating the folder, so the write
     * probe in initDownloadConfig can pass; its return value is discarded.
     */
    private void checkDownloadConfig() {
        getDownLoadAbsolutePath();
        initDownloadConfig();
    }


    /**
     * Valid only if the directory exists and a probe file can be created and then removed. A
     * leftover probe is deleted first; if it survives, or anything throws, the result is false.
     */
    private boolean isDownloadPathValid(String downloadDir) {
        try {
            File downDirFile = new File(downloadDir);
            if (!downDirFile.exists()) {
                return false;
            }
            File testFile = new File(downloadDir + "/xhsd_app_market_video.demo");
            if (testFile.exists()) {
                testFile.delete();
            }

            if (testFile.exists()) {
                return false;
            }
            if (testFile.createNewFile()) {
                testFile.delete();
                return true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Builds external root + "/" + downLoadDir + "/", for example "<root>/player_save_xhds/" by
     * default, tries mkdirs, and returns the path even when creation fails, so callers must check
     * the directory themselves.
     */
    private String getDownLoadAbsolutePath() {

        try {
            String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + downLoadDir + "/";
            File saveDirectory = new File(saveDir);
            if (!saveDirectory.exists()) {
                saveDirectory.mkdirs();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + downLoadDir + "/";
    }

    /**
     * Points into app-private storage, so this path is not affected by the download directory or
     * resetDownLoadPath.
     */
    private String getEncryptAbsolutePath() {
        String applicationDir = ApplicationContextUtil.getCurrentApplication().getFilesDir().getAbsolutePath();
        return applicationDir + "/encryptedApp.dat";
    }

    /**
     * Delegates to the data provider; before setup it does nothing, and any error is printed
     * rather than thrown.
     */
    @Override
    public void deleteAllDownloadInfo(ArrayList<AliyunDownloadMediaInfo> aliyunDownloadMediaInfoList) {
        try {
            if (downloadDataProvider != null) {
                downloadDataProvider.deleteAllDownloadInfo(aliyunDownloadMediaInfoList);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addDownloadTask(String vid, String format, String quality, boolean needRefreshPlayAuth) {
        checkDownloadConfig();
        DebugLogTool.downLoadLog("addDownloadTask --- begin:" + format + quality + vid);
        if (downloadManager == null) {
            return;
        }
        TaskQueueManager.getInstance().prepareAliyunDownloadTask(vid, format, quality, needRefreshPlayAuth);
    }


    /**
     * Unlike addDownloadTask, this hands an existing media info directly to the Aliyun manager,
     * bypassing the task queue.
     */
    public void addDownloadMedia(AliyunDownloadMediaInfo aliyunDownloadMediaInfo) {
        checkDownloadConfig();
        if (downloadManager == null) {
            return;
        }
        downloadManager.addDownloadMedia(aliyunDownloadMediaInfo);
    }

    /**
     * Before setup this returns a new empty list instead of null, so callers can iterate it
     * without a check.
     */
    public List<AliyunDownloadMediaInfo> getDownloadInfos() {
        if (downloadManager != null) {
            return downloadManager.getDownloadingMedias();
        }
        return new ArrayList<>();
    }

    public void stopAllDownLoad() {
        if (downloadManager != null) {
            // Stops whatever the manager reports as currently downloading; the provider's stored
            // records are left alone.
            downloadManager.stopDownloadMedias(downloadManager.getDownloadingMedias());
        }
    }

    @Override
    public void stopDownloadMedias(List<AliyunDownloadMediaInfo> downloadingMedias) {
        if (downloadManager != null) {
            downloadManager.stopDownloadMedias(downloadingMedias);
        }
    }

    @Override
    public void clearAndStopAllTask() {

        // Nothing happens until the provider exists. Active downloads are stopped before the
        // provider's records are cleared.
        if (downloadDataProvider != null) {
            if (downloadManager != null) {
                downloadManager.stopDownloadMedias(downloadManager.getDownloadingMedias());
            }
            downloadDataProvider.clearAliyunDownloadMediaInfo();
        }

    }

    @Override
    public void resetDownLoadPath(String dirName) {
        checkDownloadConfig();
        clearAndStopAllTask();
        try {
            AliyunDownloadConfig config = new AliyunDownloadConfig();
            config.setSecretImagePath(getEncryptAbsolutePath());
            if (!TextUtils.isEmpty(dirName)) {
                downLoadDir = dirName;
            }

            File dir = new File(getDownLoadAbsolutePath());
            if (!dir.exists()) {
                dir.mkdir();
            }
            String downloadDirPath = dir.getAbsolutePath();
            config.setDownloadDir(downloadDirPath);
            config.setMaxNums(2);

            // The rebuilt config, with the new folder and the same limit of 2, is applied to the
            // manager instance that getInstance returns for the application context.
            downloadManager = AliyunDownloadManager.getInstance(ApplicationContextUtil.getCurrentApplication());
            downloadManager.setDownloadConfig(config);
        } catch (Exception e) {

        }

    }

    /**
     * Lets other code report a failed auth fetch as "ALYPlayer_onAuthFetchError"; without a sink
     * the call does nothing.
     */
    public void sendAuthFetchError(int code, String msg, JSONObject downloadMediaInfo) {
        if (downLoadSendEvent != null) {
            WritableMap map = Arguments.createMap();
            // The downloadMediaInfo key is omitted when it is null. code and msg are always
            // set.
            if (downloadMediaInfo != null) {
                map.putString("downloadMediaInfo", downloadMediaInfo.toString());
            }
            map.putInt("code", code);
            map.putString("msg", msg);
            downLoadSendEvent.sendEvent(DownLoadEvent.EVENT_ON_AUTH_ERROR.toString(), map);
        }
    }


    /**
     * toString returns the JS-side event name, and that string is what each listener passes as
     * eventName.
     */
    private enum DownLoadEvent {
        EVENT_ON_START("ALYPlayer_onStart"),
        EVENT_ON_PROGRESS("ALYPlayer_onProgress"),
        EVENT_ON_STOP("ALYPlayer_onStop"),
        EVENT_ON_COMPLETION("ALYPlayer_onCompletion"),
        EVENT_ON_ERROR("ALYPlayer_onError"),
        EVENT_ON_AUTH_ERROR("ALYPlayer_onAuthFetchError");

        private String mName;

        DownLoadEvent(String name) {
            this.mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }


    //=============Json格式转换=======================//
    public static AliyunDownloadMediaInfo getInfoFromJson(String infoJson) {
        // Reads the same keys that formatInfoToJsonobj writes and returns null for a blank vid or
        // any parse exception.
        JSONObject infoJsonObj = null;
        try {
            infoJsonObj = new JSONObject(infoJson);
            AliyunDownloadMediaInfo downloadMediaInfo = new AliyunDownloadMediaInfo();
            downloadMediaInfo.setVid(JsonUtil.getString(infoJsonObj, "vid"));
            if (TextUtils.isEmpty(downloadMediaInfo.getVid())) {
                return null;
            }
            downloadMediaInfo.setTitle(JsonUtil.getString(infoJsonObj, "title"));
            downloadMediaInfo.setQuality(JsonUtil.getString(infoJsonObj, "quality"));
            downloadMediaInfo.setFormat(JsonUtil.getString(infoJsonObj, "format"));
            downloadMediaInfo.setCoverUrl(JsonUtil.getString(infoJsonObj, "coverUrl"));
            downloadMediaInfo.setDuration(JsonUtil.getInt(infoJsonObj, "duration"));
            downloadMediaInfo.setSavePath(JsonUtil.getString(infoJsonObj, "savePath"));

            // Enum valueOf throws for a status string that matches no constant, and the catch
            // below turns that into a null result.
            downloadMediaInfo.setStatus(AliyunDownloadMediaInfo.Status.valueOf(JsonUtil.getString(infoJsonObj, "status")));
            downloadMediaInfo.setSize(JsonUtil.getInt(infoJsonObj, "size"));
            downloadMediaInfo.setProgress(JsonUtil.getInt(infoJsonObj, "progress"));
            downloadMediaInfo.setDownloadIndex(JsonUtil.getInt(infoJsonObj, "dIndex"));
            downloadMediaInfo.setEncripted(JsonUtil.getInt(infoJsonObj, "encript"));
            return downloadMediaInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns null for a null media info or a JSONException; the keys "dIndex" and "encript" must
     * match the ones getInfoFromJson reads.
     */
    public static String formatInfoToJsonobj(AliyunDownloadMediaInfo downloadMediaInfo) {
        if (downloadMediaInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vid", downloadMediaInfo.getVid());
            jsonObject.put("quality", downloadMediaInfo.getQuality());
            jsonObject.put("format", downloadMediaInfo.getFormat());
            jsonObject.put("coverUrl", downloadMediaInfo.getCoverUrl());
            jsonObject.put("duration", downloadMediaInfo.getDuration());
            jsonObject.put("title", downloadMediaInfo.getTitle());
            jsonObject.put("savePath", downloadMediaInfo.getSavePath());
            jsonObject.put("status", downloadMediaInfo.getStatus());
            jsonObject.put("size", downloadMediaInfo.getSize());
            jsonObject.put("progress", downloadMediaInfo.getProgress());
            jsonObject.put("dIndex", downloadMediaInfo.getDownloadIndex());
            jsonObject.put("encript", downloadMediaInfo.isEncripted());
            return jsonObject.toString();
        } catch (JSONException e) {
            VcPlayerLog.e(RnAliDownLoadManager.class.getSimpleName(), "e : " + e.getMessage());
            return null;
        }
    }


}
