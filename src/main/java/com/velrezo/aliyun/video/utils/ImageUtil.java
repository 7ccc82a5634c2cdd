/*
 * Fetches and decodes an image through Fresco's image pipeline, initialising Fresco on first use
 * if the app hasn't done so already.
 */
package com.velrezo.aliyun.video.utils;

import android.content.Context;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.request.ImageRequest;

public class ImageUtil {

    /** Loads the image through Fresco's pipeline; the subscriber hears on the main thread. */
    public static void loadImage(Context context, String url, BaseBitmapDataSubscriber subscriber) {
        // Initialises with the application context rather than the caller's, so the pipeline
        // outlives the screen that first used it.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
        Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), context)
                .subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }
}
