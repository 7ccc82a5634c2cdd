/*
 * A process-wide store of download records. Each change is a read-modify-write under the instance
 * lock: read parses the whole array from preferences, the list is changed, and write serialises it
 * back. Records are matched on vid, quality and format together, so adding one with the same three
 * values replaces the old record rather than duplicating it. Deleting also removes each stream's
 * file from disk.
 */
package com.velrezo.aliyun.video.view.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.velrezo.aliyun.video.download.downmanager.RnAliDownLoadManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The records of the downloads (one per vid, quality and format), kept in the app's preferences
 * as a JSON array of RnAliDownLoadManager's record JSON.
 */
public class DownloadDataProvider {

    static final String PREFS = "aliyun_download_media";
    static final String KEY = "infos";

    private static DownloadDataProvider instance;

    private final SharedPreferences preferences;

    private DownloadDataProvider(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Only the first context is used to open the preferences file.
     */
    public static synchronized DownloadDataProvider getSingleton(Context context) {
        if (instance == null) {
            instance = new DownloadDataProvider(context);
        }
        return instance;
    }

    /** Adds the record, or replaces the one of the same stream. */
    public synchronized void addDownloadMediaInfo(AliyunDownloadMediaInfo info) {
        List<AliyunDownloadMediaInfo> infos = read();
        remove(infos, info);
        infos.add(info);
        write(infos);
    }

    public synchronized void clearAliyunDownloadMediaInfo() {
        // Empties the record list but leaves downloaded files on disk.
        write(new ArrayList<AliyunDownloadMediaInfo>());
    }

    /** Deletes each stream's file and its record. */
    public synchronized void deleteAllDownloadInfo(ArrayList<AliyunDownloadMediaInfo> toDelete) {
        List<AliyunDownloadMediaInfo> infos = read();
        for (AliyunDownloadMediaInfo info : toDelete) {
            AliyunDownloadMediaInfo stored = remove(infos, info);
            // The stored record's path is preferred, with the passed-in record's path as the
            // fallback, so a caller's record without a path still deletes the file.
            String savePath = stored != null && stored.getSavePath() != null ? stored.getSavePath() : info.getSavePath();
            if (savePath != null) {
                // The result of delete is ignored; the record is removed whether or not the file
                // was.
                new File(savePath).delete();
            }
        }
        write(infos);
    }

    private List<AliyunDownloadMediaInfo> read() {
        // An unset key reads as an empty array.
        return AliyunDownloadMediaInfo.getInfosFromJson(preferences.getString(KEY, "[]"));
    }

    private void write(List<AliyunDownloadMediaInfo> infos) {
        JSONArray array = new JSONArray();
        for (AliyunDownloadMediaInfo info : infos) {
            try {
                // Each record is turned into JSON text by RnAliDownLoadManager's formatter and
                // then parsed again, so it nests in the array as an object rather than a string.
                array.put(new JSONObject(RnAliDownLoadManager.formatInfoToJsonobj(info)));
            } catch (Exception e) {
                // a record that can't be written is dropped
            }
        }
        // apply writes to disk asynchronously, but the in-memory preferences hold the new value at
        // once, so the next read sees it.
        preferences.edit().putString(KEY, array.toString()).apply();
    }

    private static AliyunDownloadMediaInfo remove(List<AliyunDownloadMediaInfo> infos, AliyunDownloadMediaInfo info) {
        for (AliyunDownloadMediaInfo known : infos) {
            if (equal(known.getVid(), info.getVid()) && equal(known.getQuality(), info.getQuality())
                    && equal(known.getFormat(), info.getFormat())) {
                // The loop returns right after removing, so iteration never continues over the
                // changed list; only the first match is removed.
                infos.remove(known);
                return known;
            }
        }
        return null;
    }

    private static boolean equal(String a, String b) {
        // Equality that tolerates nulls: two nulls match.
        return a == null ? b == null : a.equals(b);
    }
}
