/*
 * Stand-in for the video SDK's download settings (no registry serves the SDK).
 */
package com.aliyun.vodplayer.downloader;

public class AliyunDownloadConfig {

    private String secretImagePath;
    private String downloadDir;
    private int maxNums = 1;

    public void setSecretImagePath(String secretImagePath) { this.secretImagePath = secretImagePath; }
    public String getDownloadDir() { return downloadDir; }
    public void setDownloadDir(String downloadDir) { this.downloadDir = downloadDir; }
    public int getMaxNums() { return maxNums; }
    public void setMaxNums(int maxNums) { this.maxNums = maxNums; }
}
