/*
 * Checks the gray prop of the filter view manager by reading the view's own layer state after
 * creation.
 */
package com.zendevan.bookmarket.module.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import com.facebook.react.bridge.JavaOnlyMap;
import com.zendevan.bookmarket.ReactHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FilterViewManagerTest {
    @Test
    public void grayDrawsTheSubtreeThroughASaturationZeroLayer() {
        ReactHost host = new ReactHost();
        // Created through the view manager, so the prop reaches the view by the same setter path
        // React Native uses.
        FilterView view = host.createView("FilterViewManager", JavaOnlyMap.of("gray", true));

        assertEquals(View.LAYER_TYPE_HARDWARE, view.getLayerType());
        // View keeps its layer paint in a private field, so it is read by reflection.
        Paint paint = ReflectionHelpers.getField(view, "mLayerPaint");
        ColorMatrix used = new ColorMatrix();
        ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(used);
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0);
        // Delta 0 demands an exact match with a saturation-zero matrix.
        assertArrayEquals(gray.getArray(), used.getArray(), 0f);
    }

    @Test
    public void grayFalseLeavesTheView() {
        FilterView view = new ReactHost().createView("FilterViewManager", JavaOnlyMap.of("gray", false));
        assertEquals(View.LAYER_TYPE_NONE, view.getLayerType());
        // With gray false no layer paint exists at all, not merely a paint without a filter.
        assertNull(ReflectionHelpers.getField(view, "mLayerPaint"));
    }
}
