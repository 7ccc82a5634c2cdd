/*
 * Lets JS queue, start, stop and delete Aliyun video downloads through the RnAliDownLoadManager
 * singleton, and report total and free storage. initConfigure hands the manager a callback that
 * turns its events into device events, and it binds the React context to the HTTP client
 * singleton. Download info arrives from JS as JSON strings, which are parsed into
 * AliyunDownloadMediaInfo objects before they reach the manager. All downloads are stopped when
 * the React instance is destroyed.
 */
package com.velrezo.aliyun.video;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.velrezo.aliyun.video.download.downmanager.IDownLoadSendEvent;
import com.velrezo.aliyun.video.download.downmanager.RnAliDownLoadManager;
import com.velrezo.aliyun.video.rnnetwork.RnOkhttpInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RnAliDownLoadModule extends ReactContextBaseJavaModule {
    /**
     * Request code sent with the storage permission prompt; this module does not handle the result
     * itself.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public RnAliDownLoadModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initConfigure() {
        if (getReactApplicationContext() == null) {
            return;
        }
        final ReactApplicationContext reactContext = getReactApplicationContext();
        RnAliDownLoadManager.getInstance().initDownLoadConfigure(new IDownLoadSendEvent() {
            @Override
            public void sendEvent(String eventName, @Nullable WritableMap params) {
                reactContext
                        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            }
        });
        RnOkhttpInstance.getInstance().getHttpClient();
        RnOkhttpInstance.getInstance().bindReactContext(reactContext);
    }

    @ReactMethod
    public void addDownloadTask(ReadableMap downObj) {
        // Without write permission, the call only triggers
        // the system prompt and returns without queuing the task, so JS must call again once
        // permission is granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Greater than LOLLIPOP means API 22 and up; on 22 the permission is granted at
            // install time, so the prompt can only appear from 23.
            if (ContextCompat.checkSelfPermission(getCurrentActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getCurrentActivity(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return;
            } else {
                // vid, quality and format are read without hasKey checks, so the map must carry
                // all three, while isAuthTask defaults to true.
                String vid = downObj.getString("vid");
                String quality = downObj.getString("quality");
                String format = downObj.getString("format");
                boolean isAuthTask = downObj.hasKey("isAuthTask") ? downObj.getBoolean("isAuthTask") : true;
                RnAliDownLoadManager.getInstance().addDownloadTask(vid, format, quality, isAuthTask);
            }
        } else {
            String vid = downObj.getString("vid");
            String quality = downObj.getString("quality");
            String format = downObj.getString("format");
            // When "isAuthTask" is absent, this branch also defaults it to true.
            boolean isAuthTask = downObj.hasKey("isAuthTask") ? downObj.getBoolean("isAuthTask") : true;
            RnAliDownLoadManager.getInstance().addDownloadTask(vid, format, quality, isAuthTask);
        }
    }

    @ReactMethod
    public void deleteAllDownloadInfo(String downJson) {

        // An empty or null JSON string is ignored rather than parsed.
        if (!TextUtils.isEmpty(downJson)) {
            ArrayList<AliyunDownloadMediaInfo> list = AliyunDownloadMediaInfo.getInfosFromJson(downJson);
            RnAliDownLoadManager.getInstance().deleteAllDownloadInfo(list);
        }
    }


    @ReactMethod
    public void startDownloadMedia(String downJson) {
        // Parsing is done by the manager's static helper, and a null result means nothing is
        // started.
        AliyunDownloadMediaInfo downloadMediaInfo = RnAliDownLoadManager.getInfoFromJson(downJson);
        if (downloadMediaInfo != null) {
            RnAliDownLoadManager.getInstance().startDownloadMedia(downloadMediaInfo, false);
        }
    }


    @ReactMethod
    public void stopDownloadMedias(String downloadMediaInfos) {
        // Same empty-string guard as deleteAllDownloadInfo.
        if (!TextUtils.isEmpty(downloadMediaInfos)) {
            List<AliyunDownloadMediaInfo> arr = AliyunDownloadMediaInfo.getInfosFromJson(downloadMediaInfos);

            RnAliDownLoadManager.getInstance().stopDownloadMedias(arr);
        }
    }

    @ReactMethod
    public void resetDownLoadPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            RnAliDownLoadManager.getInstance().resetDownLoadPath(path);
        }
    }

    @ReactMethod
    public void clearAndStopAllTask() {
        // Calls clearAndStopAllTask, while stopAllTask below calls stopAllDownLoad, the call also
        // made at teardown.
        RnAliDownLoadManager.getInstance().clearAndStopAllTask();
    }

    @ReactMethod
    public void stopAllTask() {
        RnAliDownLoadManager.getInstance().stopAllDownLoad();
    }

    @ReactMethod
    public void getFSInfo(Promise promise) {
        // Space is measured on the data partition, where internal app storage lives.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, totalBlocks, availableBlocks, totalSpace, freeSpace;
        // From API 18 the byte totals come straight from StatFs; before that they are block counts
        // times block size, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalSpace = stat.getTotalBytes();
            freeSpace = stat.getFreeBytes();
        } else {
            blockSize = stat.getBlockSize();
            totalBlocks = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
            totalSpace = totalBlocks * blockSize;
            freeSpace = availableBlocks * blockSize;
        }
        WritableMap info = Arguments.createMap();
        // Sent as doubles because WritableMap has no long type; doubles hold byte counts exactly
        // up to 2^53.
        info.putDouble("totalSpace", totalSpace);
        info.putDouble("freeSpace", freeSpace);
        promise.resolve(info);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Every download is stopped when the React instance is torn down, the same call
        // stopAllTask makes.
        RnAliDownLoadManager.getInstance().stopAllDownLoad();
    }

    @Override
    public String getName() {
        return "RnAliDownLoadModule";
    }


}
