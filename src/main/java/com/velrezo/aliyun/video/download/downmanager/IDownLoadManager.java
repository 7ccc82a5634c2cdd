package com.velrezo.aliyun.video.download.downmanager;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用说明：
 * 初次使用需执行initDownLoadConfigure，再执行resetDownLoadPath设置存储路径
 * 更换默认的存储路径需执行resetDownLoadPath
 * 执行clearAndStopAllTask清理所有任务
 */
public interface IDownLoadManager {

    /**
     * 重设下载文件路径
     * 文件夹不存在也会创建
     *
     * @param dirName 外部存储根目录/${dirName}下
     */
    void resetDownLoadPath(String dirName);

    /**
     * 删除数据库管理的下载任务，
     * 同时stop所有下载进行中的任务
     */
    void clearAndStopAllTask();

    /**
     * In the shown implementation this does nothing when the download configuration has not been
     * set up. It also does nothing when the storage directory cannot be written.
     */
    void startDownloadMedia(AliyunDownloadMediaInfo aliyunDownloadMediaInfo, boolean needRefreshPlayAuth);

    // 暂停部分下载任务
    void stopDownloadMedias(List<AliyunDownloadMediaInfo> downloadingMedias);

    // 删除全部APP的本地下载文件包括数据库内的下载任务
    void deleteAllDownloadInfo(ArrayList<AliyunDownloadMediaInfo> aliyunDownloadMediaInfoList);

    /**
     * 添加下载事件
     * @param videoId 视频vid
     * @param format MP4
     * @param quality 流畅、标清、超清等
     * @param needRefreshPlayAuth 默认不需要刷新
     */
    void addDownloadTask(String videoId, String format, String quality, boolean needRefreshPlayAuth);
}
