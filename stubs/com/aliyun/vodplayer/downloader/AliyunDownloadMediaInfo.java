/*
 * Stand-in for the video SDK's download record (no registry serves the SDK): one stream of a vid
 * (quality and format), where it is saved and how far it got.
 */
package com.aliyun.vodplayer.downloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class AliyunDownloadMediaInfo {

    public enum Status { Idle, Prepare, Wait, Start, Stop, Complete, Error }

    private String vid;
    private String title;
    private String quality;
    private String format;
    private String coverUrl;
    private int duration;
    private String savePath;
    private Status status = Status.Idle;
    private int size;
    private int progress;
    private int downloadIndex;
    private int encripted;
    /** Where the stream is fetched from; set when the manager prepares it. */
    private String url;

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getQuality() { return quality; }
    public void setQuality(String quality) { this.quality = quality; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getDownloadIndex() { return downloadIndex; }
    public void setDownloadIndex(int downloadIndex) { this.downloadIndex = downloadIndex; }
    public int isEncripted() { return encripted; }
    public void setEncripted(int encripted) { this.encripted = encripted; }
    String getUrl() { return url; }
    void setUrl(String url) { this.url = url; }

    /**
     * The records of a JSON array written with the keys of a record (vid, quality, format, title,
     * savePath, status, ...); an entry that can't be read is left out.
     */
    public static ArrayList<AliyunDownloadMediaInfo> getInfosFromJson(String json) {
        ArrayList<AliyunDownloadMediaInfo> infos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
                info.vid = o.optString("vid", null);
                info.title = o.optString("title", null);
                info.quality = o.optString("quality", null);
                info.format = o.optString("format", null);
                info.coverUrl = o.optString("coverUrl", null);
                info.duration = o.optInt("duration");
                info.savePath = o.optString("savePath", null);
                try {
                    info.status = Status.valueOf(o.optString("status", Status.Idle.name()));
                } catch (IllegalArgumentException e) {
                    info.status = Status.Idle;
                }
                info.size = o.optInt("size");
                info.progress = o.optInt("progress");
                info.downloadIndex = o.optInt("dIndex");
                info.encripted = o.optInt("encript");
                infos.add(info);
            }
        } catch (Exception e) {
            // not a JSON array: no records
        }
        return infos;
    }
}
