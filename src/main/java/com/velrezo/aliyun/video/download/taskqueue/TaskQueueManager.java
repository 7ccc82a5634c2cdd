/*
 * Tracks download requests that are still waiting for credentials, at most one per
 * vid/format/quality key. prepareAliyunDownloadTask creates a task, stores it and starts its STS
 * or auth fetch. Once media info is available, startAliyunDownloadTask drops the entry, then adds
 * the download to RnAliDownLoadManager and starts it. hasDownloadMediaInfo and
 * removeTaskByMediaInfo look up or drop entries using the same generated key. The queue is a
 * synchronized map shared with AliyunDownloadTask, which removes its own entry when a fetch fails.
 */
package com.velrezo.aliyun.video.download.taskqueue;

import android.text.TextUtils;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.velrezo.aliyun.video.DebugLogTool;
import com.velrezo.aliyun.video.download.downmanager.RnAliDownLoadManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TaskQueueManager {


    /**
     *         下载相关操作队列管理类
     */

    Map<String, AliyunDownloadTask> downloadQueue = Collections.synchronizedMap(new HashMap<String, AliyunDownloadTask>());

    /**
     * Holder pattern: the JVM creates the single instance when the nested Singleton class is first
     * initialised, which happens on the first call here.
     */
    public static TaskQueueManager getInstance() {
        return Singleton.instance;
    }

    public static class Singleton {
        private static TaskQueueManager instance = new TaskQueueManager();
    }

    public void prepareAliyunDownloadTask(String vid, String format ,String quality,boolean hasAuth){

        //将 AliyunDownloadTask  放入任务队列中
        String key = generateKey(vid, format, quality);
        DebugLogTool.downLoadLog("prepareAliyunDownloadTask --- begin" + key);

        // The duplicate check runs before the empty-key check. When vid, format and quality are
        // all empty, the key is "", and the later check stops anything from being queued.
        if (downloadQueue.get(key) != null) {
            return;
        }

        if (!TextUtils.isEmpty(key)) {
            AliyunDownloadTask downloadTask = new AliyunDownloadTask(vid,format,quality);
            // The entry is stored before the fetch starts, so a failure callback can find and
            // remove it.
            downloadQueue.put(key, downloadTask);

            //获取sts或auth信息
            if (hasAuth) {
                downloadTask.runAuthTask();
            } else {
                downloadTask.runStsTask();
            }

        }

    }
    public void startAliyunDownloadTask(AliyunDownloadMediaInfo mediaInfo){

        // The key is rebuilt from the media info. If its vid, format or quality differ from the
        // values given to prepareAliyunDownloadTask, no entry matches and the queued task stays.
        String taskQueueKey = TaskQueueManager.getInstance()
                .generateKey(mediaInfo.getVid(),mediaInfo.getFormat(), mediaInfo.getQuality());
        //先移除任务队列
        downloadQueue.remove(taskQueueKey);
        //开始下载
        DebugLogTool.downLoadLog("startAliyunDownloadTask:" + mediaInfo.getTitle() + "---:" + RnAliDownLoadManager.getInstance().getDownloadInfos().size());
        RnAliDownLoadManager.getInstance().addDownloadMedia(mediaInfo);
        RnAliDownLoadManager.getInstance().startDownloadMedia(mediaInfo, true);
    }

    /**
     * Returns the queued task for the media info's key, or null if none is queued or the key is
     * empty.
     */
    public AliyunDownloadTask hasDownloadMediaInfo(AliyunDownloadMediaInfo mediaInfo) {

        String key = TaskQueueManager.getInstance().generateKey(mediaInfo.getVid(),mediaInfo.getFormat(), mediaInfo.getQuality());
        if (!TextUtils.isEmpty(key)) {
            AliyunDownloadTask hasTask = downloadQueue.get(key);
            if (hasTask != null) {
                return hasTask;
            }
        }

        return null;

    }

    public void removeTaskByMediaInfo(AliyunDownloadMediaInfo mediaInfo) {
        String prepareQueueKey = generateKey(mediaInfo.getVid(), mediaInfo.getFormat(), mediaInfo.getQuality());
        if (!TextUtils.isEmpty(prepareQueueKey)) {
            downloadQueue.remove(prepareQueueKey);
        }
    }

    /**
     * Joins the non-empty parts with "_". For example, ("v1","mp4","HD") gives "v1_mp4_HD",
     * ("v1","","HD") gives "v1_HD", ("","","HD") gives "HD", and all three empty gives "".
     */
    private String generateKey(String videoId,String format, String quality) {
        // 生成唯一Key
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(videoId)) {
            stringBuilder.append(videoId);
        }
        if (!TextUtils.isEmpty(format)) {
            if (!TextUtils.isEmpty(videoId)) {
                stringBuilder.append("_");
            }
            stringBuilder.append(format);
        }
        if (!TextUtils.isEmpty(quality)) {
            if (!TextUtils.isEmpty(videoId) || !TextUtils.isEmpty(format)) {
                stringBuilder.append("_");
            }
            stringBuilder.append(quality);
        }
        return stringBuilder.toString();
    }
}
