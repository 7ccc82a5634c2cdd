/*
 * Bridges device and app facts to React Native JavaScript: getConstants hands over a map of
 * channel and version strings when the bridge reads constants, while the @ReactMethod methods
 * answer later calls through promises. Channel data comes from the application's manifest
 * meta-data and needs a current activity; version data comes from the package manager of the React
 * context. Each private reader turns a failure into a fallback value instead of throwing.
 */
package com.cydelix.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionListener;
import com.cydelix.module.utils.AccessibilityUtil;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class CydeLixNoPromiseModule extends ReactContextBaseJavaModule {

    public CydeLixNoPromiseModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Reads the integer TRNW_CHANNEL_CODE and zero-pads it to at least four digits, so 7 becomes
     * "0007" and 12345 stays "12345". A missing key gives getInt's default 0 and so "0000"; a null
     * activity or null meta-data bundle throws and also lands on "0000".
     */
    private String getDefaultChannelCode() {
        try {
            ApplicationInfo appInfo = getCurrentActivity().getApplication().getPackageManager().getApplicationInfo(
                    getCurrentActivity().getApplication().getPackageName(),
                    PackageManager.GET_META_DATA);
            return String.format("%04d", appInfo.metaData.getInt("TRNW_CHANNEL_CODE"));
        } catch (Exception e) {
            return "0000";
        }

    }

    /**
     * Same lookup for the string TRNW_CHANNEL_VALUE; an absent key gives null from getString,
     * while any exception, such as having no current activity, gives "unknow".
     */
    private String getDefaultChannelValue() {
        try {
            ApplicationInfo appInfo = getCurrentActivity().getApplication().getPackageManager().getApplicationInfo(
                    getCurrentActivity().getApplication().getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("TRNW_CHANNEL_VALUE");
        } catch (Exception e) {
            e.printStackTrace();
            return "unknow";
        }
    }

    private String getDevId() {
        return UTDevice.getUtdid(getReactApplicationContext());
    }

    /**
     * Turns the integer versionCode into text, for example 42 becomes "42"; if the package lookup
     * fails, the initial "0" is returned.
     */
    private String getAppVersion() {
        String version = "0";
        try {
            version = String.valueOf(getReactApplicationContext().getPackageManager().getPackageInfo(
                    getReactApplicationContext().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getAppVersionName() {
        String version = "0";
        try {
            version = String.valueOf(getReactApplicationContext().getPackageManager().getPackageInfo(
                    getReactApplicationContext().getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * On API 26 and above Build.getSerial needs READ_PHONE_STATE and throws SecurityException
     * without it; that and any other throwable become null, so callers test for an empty result.
     */
    public static String getSN() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Build.getSerial();
            } else {
                return Build.SERIAL;
            }
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * JavaScript looks this module up by this exact string, whose spelling differs from the class
     * name.
     */
    @Override
    public String getName() {
        return "CydeLixNoPromissModule";
    }

    /**
     * Channel entries depend on a current activity existing when the bridge builds this map; the
     * try keeps whatever entries were already put if a throwable escapes.
     */
    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> map = new HashMap<>();

        try {
            map.put("DefaultChannelCode", getDefaultChannelCode());
            map.put("DefaultChannelValue", getDefaultChannelValue());
            map.put("DevId", "");
            map.put("AppVersion", getAppVersion());
            map.put("AppVersionName", getAppVersionName());
            map.put("SN", "");

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return map;
    }


    /**
     * Resolves at once when a serial is readable; otherwise it needs a current activity, requests
     * READ_PHONE_STATE with request code 101 and settles the promise in the listener.
     */
    @ReactMethod
    public void getSerialNumber(final Promise promise) {
        String sn = getSN();
        if (!TextUtils.isEmpty(sn)) {
            promise.resolve(sn);
        } else {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                promise.reject("-1", "no activity");
                return;
            }

            ((ReactActivity) activity).requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE}, 101,
                    new PermissionListener() {
                        @Override
                        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // Only the first grant result is checked because one permission was
                            // requested; a grant resolves with a fresh read, which can still be
                            // null.
                            if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                String sn = getSN();
                                promise.resolve(sn);
                            } else {
                                promise.reject("-1", "no permission");
                            }
                            // Returning true for this request tells ReactActivity to remove the
                            // listener, so a later result cannot settle the promise again.
                            return requestCode == 101;
                        }
                    });
        }
    }


    @ReactMethod
    public void getDeviceId(Promise promise) {
        String deviceId = getDevId();
        promise.resolve(deviceId);
    }

    /**
     * Opens the system app-details screen for this package; a null current activity makes
     * startActivity throw, which is caught and rejects the promise.
     */
    @ReactMethod
    public void openSettings(Promise promise) {
        try {
            Intent intent = new Intent();
            Activity activity = getCurrentActivity();

            String packageName = getReactApplicationContext().getPackageName();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
            // NEW_TASK starts settings in its own task, NO_HISTORY drops it from the stack once
            // left, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            activity.startActivity(intent);
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(new JSApplicationIllegalArgumentException(
                    "Could not open the Settings: " + e.getMessage()));
        }
    }


    @ReactMethod
    public void isAccessibilityEnabled(final Promise promise) {
        promise.resolve(AccessibilityUtil.isAccessibilityEnabled(getReactApplicationContext()));
    }

}
