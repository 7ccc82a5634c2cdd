/*
 * Extends the standard pager for two layouts. setDirection picks the layout and installs a page
 * transformer for vertical reading. forPager swaps and rescales touch coordinates so the pager's
 * horizontal swipe logic reacts to vertical swipes.
 */
package com.gallelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.gallelio.Config;

/**
 * The chapters' pager: side by side for horizontal reading, one above the other for vertical
 * reading (a vertical swipe turns the chapter).
 */
public class DirectionalViewpager extends ViewPager {

    private Config.Direction direction = Config.Direction.HORIZONTAL;

    public DirectionalViewpager(Context context) {
        super(context);
    }

    public DirectionalViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDirection(Config.Direction direction) {
        this.direction = direction;
        if (direction == Config.Direction.VERTICAL) {
            // Cancels the pager's own sideways offset and moves the page by its height instead: at
            // position 1, the next page, translation is (-width, height), so the page sits
            // directly below.
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setTranslationX(page.getWidth() * -position);
                    page.setTranslationY(position * page.getHeight());
                }
            });
        } else {
            // Removing the transformer leaves the vertical translations on existing pages, so they
            // are reset here.
            setPageTransformer(false, null);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationX(0);
                getChildAt(i).setTranslationY(0);
            }
        }
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public Config.Direction getDirection() {
        return direction;
    }

    /** Pages are destroyed and the pager lets go of its adapter. */
    public void onDestroyView() {
        setAdapter(null);
    }

    private MotionEvent forPager(MotionEvent event) {
        if (direction != Config.Direction.VERTICAL) {
            return event;
        }
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) {
            return event;
        }
        // Swaps x and y, scaling each to the other axis: on a 1000 by 2000 view, a touch at (200,
        // 1500) becomes (750, 400), so a vertical drag reads as a horizontal one.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(forPager(event));
        // The swap is its own inverse, so applying it again restores the original coordinates for
        // the child views that receive the event next.
        forPager(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(forPager(event));
    }
}
