/*
 * Stand-in for the live-video SDK's image loader (no registry serves the SDK): Fresco's pipeline
 * (served with React Native) decodes the image, the view gets it on the main thread; a
 * placeholder shows while it loads and when it fails.
 */
package com.easefun.polyv.livecommon.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class PLVImageLoader {

    private static final PLVImageLoader INSTANCE = new PLVImageLoader();

    public static PLVImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView view) {
        loadImage(context, url, 0, 0, view);
    }

    public void loadImage(Context context, String url, int placeholder, final int error, final ImageView view) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            if (error != 0) view.setImageResource(error);
            return;
        }
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
        view.setTag(url);
        final String asked = url;
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), context)
                .subscribe(new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null && asked.equals(view.getTag())) {
                            view.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (error != 0 && asked.equals(view.getTag())) view.setImageResource(error);
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }
}
