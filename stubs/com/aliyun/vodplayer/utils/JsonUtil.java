/*
 * Stand-in for the video SDK's JSON helper (no registry serves the SDK): lenient reads.
 */
package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

public class JsonUtil {

    /** The value as text, or null when the key is missing or null. */
    public static String getString(JSONObject object, String key) {
        return object.isNull(key) ? null : object.optString(key);
    }

    /** The value as an int, or 0 when the key is missing or not a number. */
    public static int getInt(JSONObject object, String key) {
        return object.optInt(key, 0);
    }
}
