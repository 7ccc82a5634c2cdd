/*
 * Stand-in for the live-video SDK's image loader of the cloud-class screens (no registry serves
 * the SDK): the same loader as the live-commerce screens.
 */
package com.easefun.polyv.commonui.utils.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.easefun.polyv.livecommon.utils.imageloader.PLVImageLoader;

public class PolyvImageLoader {

    private static final PolyvImageLoader INSTANCE = new PolyvImageLoader();

    public static PolyvImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView view) {
        PLVImageLoader.getInstance().loadImage(context, url, view);
    }
}
