package com.dorsario.umeng;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class RNUMengManager {

    /**
     * Starts the analytics SDK with the manifest's UMENG_APPKEY and UMENG_CHANNEL meta-data.
     * Pages are reported by JS (onPageStart/onPageEnd), so automatic page collection is off.
     */
    public static void init(Application application) {
        String appKey = null;
        String channel = null;
        try {
            ApplicationInfo ai = application.getPackageManager().getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            appKey = ai.metaData.getString("UMENG_APPKEY");
            channel = ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        UMConfigure.init(application, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
    }
}
