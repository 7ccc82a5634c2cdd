/*
 * Builds the notification's custom view. It shows the play/pause icon and texts from the media
 * info, a cover from a URL or a fallback drawable, and three buttons whose broadcasts the player
 * service registers for. getDrawableId resolves the drawable names held in the two static fields
 * and falls back to bundled resources.
 */
package com.velrezo.aliyun.video.music.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.velrezo.aliyun.video.R;
import com.velrezo.aliyun.video.music.PlayerIntentActions;
import com.velrezo.aliyun.video.music.interfaces.IAliYunMediaInfo;
import com.velrezo.aliyun.video.utils.ApplicationContextUtil;
import com.velrezo.aliyun.video.utils.ImageUtil;

import javax.annotation.Nullable;

public class NotificationRemoteView {
    /**
     * Drawable names for the small icon and the fallback cover; null, empty or unresolved names
     * fall back to the default resource.
     */
    public static String smallIconName;
    public static String bigIconName;

    /**
     * onCoverLoaded is run without a null check, so it must be non-null whenever coverUrl is
     * non-empty.
     */
    public static RemoteViews getRemoteViews(Context context,IAliYunMediaInfo mediaInfo,String coverUrl,final Runnable onCoverLoaded) {
        final RemoteViews remoteViews = new RemoteViews(ApplicationContextUtil.getCurrentApplication().getPackageName(), R.layout.notification_view);
        // With no media info, the icon and texts keep the layout's defaults.
        if (mediaInfo != null) {
            remoteViews.setImageViewResource(R.id.iv_pause, mediaInfo.isPlaying() ? R.drawable.note_btn_pause : R.drawable.note_btn_play);
            remoteViews.setTextViewText(R.id.text_title, mediaInfo.getTitle());
            remoteViews.setTextViewText(R.id.text_des, mediaInfo.getDescription());
        }

        // The cover is loaded asynchronously. The bitmap is set on this RemoteViews, possibly after
        // it has been returned, so onCoverLoaded then posts it again. On failure the cover stays
        // unset.
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageUtil.loadImage(context, coverUrl, new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    remoteViews.setImageViewBitmap(R.id.image_cover, bitmap);
                    onCoverLoaded.run();
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            });
        } else {
            // No URL: use bigIconName if it resolves, otherwise the placeholder.
            remoteViews.setImageViewResource(R.id.image_cover, getDrawableId(context, bigIconName, R.drawable.placeholder_disk_play_program));
        }

        // Play and pause button
        Intent intent = new Intent(PlayerIntentActions.PLAYSTATE_TOGGLE_PAUSE);
        // The receiving service dispatches on the action alone; the FLAG extra is not read there.
        intent.putExtra("FLAG", "TOGGLE_PAUSE");
        // All three PendingIntents use request code 0, but their actions differ, so they remain
        // separate intents and don't overwrite each other.
        PendingIntent playPauseIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_pause, playPauseIntent);

        // Forward button
        Intent forwardIntent = new Intent(PlayerIntentActions.PLAYSTATE_TOGGLE_FORWARD);
        forwardIntent.putExtra("FLAG", "TOGGLE_FORWARD");
        PendingIntent toggleForwardPIntent = PendingIntent.getBroadcast(context, 0, forwardIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_forward, toggleForwardPIntent);

        // Close button
        Intent stopIntent = new Intent(PlayerIntentActions.PLAYSTATE_CLOSE);
        stopIntent.putExtra("FLAG", "STOP_ACTICON");
        PendingIntent stopActionPIntent = PendingIntent.getBroadcast(context,0, stopIntent, 0);
        remoteViews.setOnClickPendingIntent(R.id.iv_close, stopActionPIntent);

        return remoteViews;
    }

    /**
     * Returns defId when context is null, name is null or empty, or getIdentifier finds no
     * drawable of that name (it returns 0).
     */
    public static int getDrawableId(Context context, String name, int defId) {
        if (null == context) {
            return defId;
        } else if (TextUtils.isEmpty(name)) {
            return defId;
        } else {
            int identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            return identifier == 0 ? defId : identifier;
        }
    }
}
