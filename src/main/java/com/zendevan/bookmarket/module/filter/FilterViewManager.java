/*
 * Exposes FilterView to React Native under the name FilterViewManager. Its gray prop renders the
 * view and its children in grayscale by drawing them through a hardware layer whose paint carries
 * a desaturating color filter.
 */
package com.zendevan.bookmarket.module.filter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class FilterViewManager extends ViewGroupManager<FilterView> {

    public static final String PROP_GRAY = "gray";
    @Override
    protected FilterView createViewInstance(ThemedReactContext reactContext) {
        return new FilterView(reactContext);
    }

    @ReactProp(name = PROP_GRAY, defaultBoolean = false)
    public void setGray(FilterView view, boolean gray) {
        if (gray) {
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 maps each color to its luminance, so the result is gray while alpha is
            // kept.
            cm.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // The paint's filter is applied when the layer is composited, so it covers all
            // children.
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
    @Override
    public String getName() {
        return "FilterViewManager";
    }
}
