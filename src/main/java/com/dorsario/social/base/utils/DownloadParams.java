package com.dorsario.social.base.utils;

/**
 * What ImageDownloader fetches: the image address, and the largest size in MB it may hand on
 * (zero or less: as downloaded).
 */
public class DownloadParams {

    private String downloadUrl;
    private double imageSize;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public double getImageSize() {
        return imageSize;
    }

    public void setImageSize(double imageSize) {
        this.imageSize = imageSize;
    }
}
