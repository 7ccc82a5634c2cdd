package com.dorsario.social.base.model;

import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;

/**
 * One share as JS gives it to SocialShareModule.share. imageData and thumbData are filled from the
 * downloaded image before the message is built.
 */
public class TerminusSocialShareModel {

    public String channel;
    public String shareType;
    public String title;
    public String content;
    public String url;
    public String image;
    public byte[] imageData;
    public byte[] thumbData;
    public String userName;
    public String path;
    public int miniprogramType;

    public TerminusSocialShareModel(ReadableMap config) {
        channel = string(config, "channel");
        shareType = string(config, "shareType");
        title = string(config, "title");
        content = string(config, "content");
        url = string(config, "url");
        image = string(config, "image");
        userName = string(config, "userName");
        path = string(config, "path");
        if (config.hasKey("miniprogramType") && !config.isNull("miniprogramType")) {
            miniprogramType = config.getInt("miniprogramType");
        }
    }

    private static String string(ReadableMap config, String key) {
        return config.hasKey(key) && !config.isNull(key) ? config.getString(key) : null;
    }

    /**
     * A share needs a type and what that type shows: the content of a text, the image of an image,
     * the url of a webpage, the user name of a mini program.
     */
    public boolean shareContentCheck() {
        if (TextUtils.isEmpty(shareType)) {
            return false;
        }
        switch (shareType) {
            case "text":
                return !TextUtils.isEmpty(content);
            case "image":
                return isShareWithImage();
            case "webpage":
                return !TextUtils.isEmpty(url);
            case "miniProgram":
                return !TextUtils.isEmpty(userName);
            default:
                return true;
        }
    }

    /** An image address is given: it is downloaded before the message is built. */
    public boolean isShareWithImage() {
        return !TextUtils.isEmpty(image);
    }
}
