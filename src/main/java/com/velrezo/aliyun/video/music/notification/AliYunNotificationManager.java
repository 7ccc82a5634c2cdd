/*
 * Keeps one media notification for a Service in one of three modes: none, foreground (the service
 * runs as a foreground service while playing) or background (a plain posted notification after
 * recent play). updateNotification picks the mode from two flags and undoes the old mode's state.
 * It then posts through getNotification, which builds the Notification once and on later calls
 * only swaps in new RemoteViews. The cover URL and the static jump URL feed that build.
 * cancelNotification resets the mode and post time, so the next update starts as a fresh post.
 */
package com.velrezo.aliyun.video.music.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.velrezo.aliyun.video.R;
import com.velrezo.aliyun.video.music.interfaces.IAliYunMediaInfo;
import com.velrezo.aliyun.video.music.player.AliyunMusicPlayer;
import com.velrezo.aliyun.video.utils.AndroidVersionUtil;

public class AliYunNotificationManager {
    private Service service;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * One id is used by startForeground, notify and cancel, so each call replaces or removes the
     * same notification.
     */
    private int mNotificationId = 1000;
    /**
     * Mode last applied by updateNotification; compared with the new mode to decide what to undo.
     */
    private int mNotifyMode = 0;
    /**
     * Zero means not posted since the last cancel; getNotification stamps it once and cancel
     * clears it.
     */
    private long mNotificationPostTime = 0;
    private String coverImageUrl = null;
    /**
     * Static, so every instance shares it; read only when the Notification is first built, and
     * null or empty leaves the notification with no tap action.
     */
    public static String notificationJumpUrl = null;


    /**
     * Supplies title, description and the play/pause icon; when null, updateNotification does
     * nothing.
     */
    private IAliYunMediaInfo mediaInfo;

    private static final int NOTIFY_MODE_NONE = 0;
    private static final int NOTIFY_MODE_FOREGROUND = 1;
    private static final int NOTIFY_MODE_BACKGROUND = 2;

    public AliYunNotificationManager(IAliYunMediaInfo mediaInfo, @NonNull Service service) {
        this.service = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mediaInfo = mediaInfo;
    }


    /**
     * Covers both modes: stopForeground(true) drops a foreground notification, and cancel drops a
     * background one.
     */
    public void cancelNotification() {
        service.stopForeground(true);
        mNotificationManager.cancel(mNotificationId);
        mNotificationPostTime = 0;
        mNotifyMode = NOTIFY_MODE_NONE;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }


    /**
     * Mode choice: playing gives foreground, otherwise recently played gives background, otherwise
     * none.
     */
    public void updateNotification(boolean isPlaying, boolean recentlyPlayed) {
        if (mediaInfo == null)
            return;

        // No player state yet means no notification is shown or changed, and the stored mode stays
        // as it was.
        if(AliyunMusicPlayer.getInstance().getPlayerState() == null)
        {
            return;
        }

        int notifyMode;
        if (isPlaying) {
            notifyMode = NOTIFY_MODE_FOREGROUND;
        } else if (recentlyPlayed) {
            notifyMode = NOTIFY_MODE_BACKGROUND;
        } else {
            notifyMode = NOTIFY_MODE_NONE;
        }
        if (mNotifyMode != notifyMode) {
            // Leaving foreground: the notification is removed only when the new mode is none, or
            // also for background when isLollipop is false; otherwise it stays and is reposted
            // below.
            if (mNotifyMode == NOTIFY_MODE_FOREGROUND) {
                if (AndroidVersionUtil.isLollipop()) {
                    service.stopForeground(notifyMode == NOTIFY_MODE_NONE);
                } else {
                    service.stopForeground(notifyMode == NOTIFY_MODE_NONE || notifyMode == NOTIFY_MODE_BACKGROUND);
                }
            } else if (notifyMode == NOTIFY_MODE_NONE) {
                // Background to none: cancel outright and clear the post time.
                mNotificationManager.cancel(mNotificationId);
                mNotificationPostTime = 0;
            }
        }
        // Posting runs on every call, not only on a mode change, so a repeat call with the same
        // flags refreshes the content.
        if (notifyMode == NOTIFY_MODE_FOREGROUND) {
            service.startForeground(mNotificationId, getNotification());
        } else if (notifyMode == NOTIFY_MODE_BACKGROUND) {
            mNotificationManager.notify(mNotificationId, getNotification());
        }
        mNotifyMode = notifyMode;

    }

    /**
     * Posts whatever the mode is, so calling this while the mode is none shows the notification
     * without updating mNotifyMode.
     */
    public void notifyNotification() {
        mNotificationManager.notify(mNotificationId, getNotification());
    }


    /**
     * Builds new RemoteViews on each call. The cover callback reposts the cached Notification only
     * while a mode is active, so a cover that loads after cancel does not bring the notification
     * back.
     */
    private Notification getNotification() {
        RemoteViews remoteViews = NotificationRemoteView.getRemoteViews(service,mediaInfo,coverImageUrl, new Runnable() {
            @Override
            public void run() {
                // The cover came after the notification was posted: post it again to show it.
                if (mNotification != null && mNotifyMode != NOTIFY_MODE_NONE) {
                    mNotificationManager.notify(mNotificationId, mNotification);
                }
            }
        });

        if (mNotificationPostTime == 0) {
            mNotificationPostTime = System.currentTimeMillis();
        }
        // Built once; later calls only replace contentView, so the icon, tap intent and when-time
        // keep their first values.
        if (mNotification == null) {
            PendingIntent pIntent = null;
            // Only the URL present at the first build is used; setting it later has no effect on
            // the existing Notification.
            if(!TextUtils.isEmpty(notificationJumpUrl))
            {
                Intent intent = new Intent();
                intent.setData(Uri.parse(notificationJumpUrl));
                intent.setAction(Intent.ACTION_VIEW);
                pIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // Android O and later require a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String NOTIFICATION_CHANNEL_ID = "acme_channel01";

                // Creating a channel whose id already exists doesn't add a second one, so calling
                // this on each first build is harmless; IMPORTANCE_LOW posts without sound.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "acmestore",
                        NotificationManager.IMPORTANCE_LOW);

                mNotificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(service)
                        .setChannelId(NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(NotificationRemoteView.getDrawableId(service, NotificationRemoteView.smallIconName, R.drawable.ic_notification))
                        .setCustomContentView(remoteViews)
                        .setContentIntent(pIntent)
                        .setWhen(mNotificationPostTime)
                        .setAutoCancel(false)
                        .setOngoing(true).setShowWhen(false);
                if (AndroidVersionUtil.isJellyBeanMR1()) {
                    builder.setShowWhen(false);
                }
                mNotification = builder.build();
            } else {
                // Builder without a channel for versions before O.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                        .setSmallIcon(NotificationRemoteView.getDrawableId(service, NotificationRemoteView.smallIconName, R.drawable.ic_notification))
                        .setContent(remoteViews)
                        .setContentIntent(pIntent)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setWhen(mNotificationPostTime);
                if (AndroidVersionUtil.isJellyBeanMR1()) {
                    builder.setShowWhen(false);
                }
                mNotification = builder.build();
            }
        } else {
            // The caller must post the returned object again for the new view to appear.
            mNotification.contentView = remoteViews;
        }
        return mNotification;
    }


}
