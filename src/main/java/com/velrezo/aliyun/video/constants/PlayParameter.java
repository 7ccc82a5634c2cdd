/*
 * Holds mutable static defaults for a playback source: credential fields, a source type, a video
 * id and a media URL, readable and reassignable anywhere.
 */
package com.velrezo.aliyun.video.constants;

public class PlayParameter {

    // 【重要】请修改成您自己的accessKeyId，accessKeySecret。oss上传的视频
    public static String PLAY_PARAM_AK_ID = "";
    public static String PLAY_PARAM_AK_SECRE = "";
    public static String PLAY_PARAM_SCU_TOKEN = "";

    public static String PLAY_PARAM_TYPE = "vidsts";
    public static String PLAY_PARAM_VID = "9fb028c29acb421cb634c77cf4ebe078";
    public static String PLAY_PARAM_URL = "http://player.alicdn.com/video/aliyunmedia.mp4";

}
