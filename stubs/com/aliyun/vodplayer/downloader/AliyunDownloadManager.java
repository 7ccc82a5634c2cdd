/*
 * Stand-in for the video SDK's downloader (no registry serves the SDK). It does the downloads for
 * real, from a video server whose address is the system property "aliyun.vod.videoHost"
 * (default http://127.0.0.1:8080/vod/, this machine):
 *   GET {host}{vid}.json  ->  {"title", "coverUrl", "duration", "streams": [{"quality", "format",
 *                              "url"}]} (url relative to the host)
 * Preparing a source asks for the vid's streams (of the source's quality and format, when given) and
 * reports them to onPrepared; a record read back from JSON is asked again with a refreshed play
 * auth, or, where the play-auth callback gives none, with the STS callback's security token.
 * Starting a stream writes it into the download folder as {vid}_{quality}.{format}, reporting
 * start, progress, completion, stop and errors to the listener on the main thread. The play auth
 * or STS token goes along as the "Authorization" header.
 */
package com.aliyun.vodplayer.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AliyunDownloadManager {

    public static final String VIDEO_HOST_PROPERTY = "aliyun.vod.videoHost";
    /** Error codes given to onError. */
    public static final int ERROR_PREPARE = 4001;
    public static final int ERROR_DOWNLOAD = 4003;
    public static final int ERROR_WRITE = 4111;

    private static AliyunDownloadManager instance;

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AliyunDownloadMediaInfo> medias = new ArrayList<>();
    private final List<AliyunDownloadMediaInfo> stopped = new ArrayList<>();
    private AliyunDownloadConfig config = new AliyunDownloadConfig();
    private ExecutorService workers = Executors.newFixedThreadPool(1);
    private AliyunDownloadInfoListener listener;
    private AliyunRefreshPlayAuthCallback refreshPlayAuthCallback;
    private AliyunRefreshStsCallback refreshStsCallback;

    /**
     * The context is ignored in this stub, while the SDK's getInstance keeps it for its own use.
     */
    public static synchronized AliyunDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new AliyunDownloadManager();
        }
        return instance;
    }

    private static String videoHost() {
        return System.getProperty(VIDEO_HOST_PROPERTY, "http://127.0.0.1:8080/vod/");
    }

    public synchronized void setDownloadConfig(AliyunDownloadConfig config) {
        this.config = config;
        workers = Executors.newFixedThreadPool(Math.max(1, config.getMaxNums()));
    }

    public void setRefreshAuthCallBack(AliyunRefreshPlayAuthCallback callback) {
        this.refreshPlayAuthCallback = callback;
    }

    public void setRefreshStsCallback(AliyunRefreshStsCallback callback) {
        this.refreshStsCallback = callback;
    }

    public void setDownloadInfoListener(AliyunDownloadInfoListener listener) {
        this.listener = listener;
    }

    public void prepareDownloadMedia(AliyunPlayAuth playAuth) {
        prepare(playAuth.getVideoId(), playAuth.getQuality(), playAuth.getFormat(), playAuth.getPlayAuth(), playAuth.getIsEncripted());
    }

    public void prepareDownloadMedia(AliyunVidSts vidSts) {
        prepare(vidSts.getVid(), vidSts.getQuality(), vidSts.getFormat(), vidSts.getSecurityToken(), 0);
    }

    private void prepare(final String vid, final String quality, final String format, final String token, final int encripted) {
        workers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<AliyunDownloadMediaInfo> infos = streams(vid, quality, format, token, encripted);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrepared(infos);
                        }
                    });
                } catch (Exception e) {
                    AliyunDownloadMediaInfo asked = new AliyunDownloadMediaInfo();
                    asked.setVid(vid);
                    asked.setFormat(format);
                    error(asked, ERROR_PREPARE, "prepare failed: " + e.getMessage());
                }
            }
        });
    }

    /** The vid's streams that the video server lists, of this quality and format when given. */
    private static List<AliyunDownloadMediaInfo> streams(String vid, String quality, String format, String token, int encripted) throws Exception {
        JSONObject media;
        try (ResponseBody body = fetch(videoHost() + vid + ".json", token)) {
            media = new JSONObject(body.string());
        }
        JSONArray streams = media.getJSONArray("streams");
        List<AliyunDownloadMediaInfo> infos = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            if (format != null && !format.isEmpty() && !format.equals(stream.optString("format"))
                    || quality != null && !quality.isEmpty() && !quality.equals(stream.optString("quality"))) {
                continue;
            }
            AliyunDownloadMediaInfo info = new AliyunDownloadMediaInfo();
            info.setVid(vid);
            info.setTitle(media.optString("title", vid));
            info.setCoverUrl(media.optString("coverUrl", null));
            info.setDuration(media.optInt("duration"));
            info.setQuality(stream.optString("quality"));
            info.setFormat(stream.optString("format"));
            info.setUrl(videoHost() + stream.getString("url"));
            info.setEncripted(encripted);
            info.setStatus(AliyunDownloadMediaInfo.Status.Prepare);
            infos.add(info);
        }
        return infos;
    }

    /** A record read back from JSON has no address: it is asked again, with a fresh play auth or STS token. */
    private String resolveUrl(AliyunDownloadMediaInfo info) throws Exception {
        if (info.getUrl() != null) {
            return info.getUrl();
        }
        String token = null;
        if (refreshPlayAuthCallback != null) {
            AliyunPlayAuth playAuth = refreshPlayAuthCallback.refreshPlayAuth(info.getVid(), info.getQuality(), info.getFormat(), info.getTitle(), info.isEncripted() == 1);
            token = playAuth == null ? null : playAuth.getPlayAuth();
        }
        if (token == null && refreshStsCallback != null) {
            AliyunVidSts sts = refreshStsCallback.refreshSts(info.getVid(), info.getQuality(), info.getFormat(), info.getTitle(), info.isEncripted() == 1);
            token = sts == null ? null : sts.getSecurityToken();
        }
        for (AliyunDownloadMediaInfo stream : streams(info.getVid(), info.getQuality(), info.getFormat(), token, info.isEncripted())) {
            info.setUrl(stream.getUrl());
            return stream.getUrl();
        }
        throw new java.io.IOException("no " + info.getQuality() + " stream of " + info.getVid());
    }

    public synchronized void addDownloadMedia(AliyunDownloadMediaInfo info) {
        if (find(info) == null) {
            medias.add(info);
        }
    }

    public synchronized List<AliyunDownloadMediaInfo> getDownloadingMedias() {
        List<AliyunDownloadMediaInfo> downloading = new ArrayList<>();
        for (AliyunDownloadMediaInfo info : medias) {
            if (info.getStatus() != AliyunDownloadMediaInfo.Status.Complete) {
                downloading.add(info);
            }
        }
        return downloading;
    }

    public void startDownloadMedia(AliyunDownloadMediaInfo requested) {
        final AliyunDownloadMediaInfo info;
        synchronized (this) {
            addDownloadMedia(requested);
            info = find(requested);
            stopped.remove(info);
            info.setStatus(AliyunDownloadMediaInfo.Status.Wait);
        }
        workers.execute(new Runnable() {
            @Override
            public void run() {
                download(info);
            }
        });
    }

    public void stopDownloadMedias(List<AliyunDownloadMediaInfo> infos) {
        for (AliyunDownloadMediaInfo requested : new ArrayList<>(infos)) {
            final AliyunDownloadMediaInfo info;
            synchronized (this) {
                info = find(requested);
                if (info == null || info.getStatus() == AliyunDownloadMediaInfo.Status.Complete) {
                    continue;
                }
                stopped.add(info);
                info.setStatus(AliyunDownloadMediaInfo.Status.Stop);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStop(info);
                }
            });
        }
    }

    private void download(final AliyunDownloadMediaInfo info) {
        if (isStopped(info)) {
            return;
        }
        File file = new File(config.getDownloadDir(), info.getVid() + "_" + info.getQuality() + "." + info.getFormat());
        info.setSavePath(file.getAbsolutePath());
        info.setStatus(AliyunDownloadMediaInfo.Status.Start);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(info);
            }
        });
        try (ResponseBody body = fetch(resolveUrl(info), null)) {
            long total = body.contentLength();
            info.setSize((int) total);
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (isStopped(info)) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        info.setProgress(percent);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(info, percent);
                            }
                        });
                    }
                }
            } catch (java.io.IOException e) {
                if (!file.getParentFile().canWrite()) {
                    error(info, ERROR_WRITE, "can't write " + file);
                    return;
                }
                throw e;
            }
            info.setProgress(100);
            info.setStatus(AliyunDownloadMediaInfo.Status.Complete);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCompletion(info);
                }
            });
        } catch (Exception e) {
            error(info, ERROR_DOWNLOAD, "download failed: " + e.getMessage());
        }
    }

    private static ResponseBody fetch(String url, String token) throws java.io.IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (token != null) {
            request.header("Authorization", token);
        }
        Response response = client.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new java.io.IOException("HTTP " + response.code());
        }
        return response.body();
    }

    private void error(final AliyunDownloadMediaInfo info, final int code, final String message) {
        info.setStatus(AliyunDownloadMediaInfo.Status.Error);
        post(new Runnable() {
            @Override
            public void run() {
                // The request id is always null in this stub, while the SDK passes the id of the
                // failed server request.
                listener.onError(info, code, message, null);
            }
        });
    }

    private synchronized boolean isStopped(AliyunDownloadMediaInfo info) {
        return stopped.contains(info);
    }

    /** The record of the same vid, quality and format, or null. */
    private synchronized AliyunDownloadMediaInfo find(AliyunDownloadMediaInfo info) {
        for (AliyunDownloadMediaInfo known : medias) {
            if (same(known.getVid(), info.getVid()) && same(known.getQuality(), info.getQuality()) && same(known.getFormat(), info.getFormat())) {
                return known;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private void post(Runnable callback) {
        if (listener != null) {
            main.post(callback);
        }
    }
}
