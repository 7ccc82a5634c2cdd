/*
 * Stand-in for the video SDK's STS source (no registry serves the SDK): a vid with temporary
 * credentials.
 */
package com.aliyun.vodplayer.media;

public class AliyunVidSts {

    private String vid;
    private String acId;
    private String akSceret;
    private String securityToken;
    private String quality;
    private String format;
    private String title;

    public String getVid() { return vid; }
    public void setVid(String vid) { this.vid = vid; }
    public String getAcId() { return acId; }
    public void setAcId(String acId) { this.acId = acId; }
    public String getAkSceret() { return akSceret; }
    public void setAkSceret(String akSceret) { this.akSceret = akSceret; }
    public String getSecurityToken() { return securityToken; }
    public void setSecurityToken(String securityToken) { this.securityToken = securityToken; }
    public String getQuality() { return quality; }
    public void setQuality(String quality) { this.quality = quality; }
    public String getFormat() { return format; }
    public void setFormat(String format) { this.format = format; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
