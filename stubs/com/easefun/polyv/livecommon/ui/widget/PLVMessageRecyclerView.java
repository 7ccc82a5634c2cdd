/*
 * Stand-in for the live-video SDK's chat list view (no registry serves the SDK): a vertical list
 * with spacing between its rows.
 */
package com.easefun.polyv.livecommon.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PLVMessageRecyclerView extends RecyclerView {

    public PLVMessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gives the list a vertical layout manager and returns it. */
    public static LinearLayoutManager setLayoutManager(RecyclerView list) {
        LinearLayoutManager manager = new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false);
        list.setLayoutManager(manager);
        return manager;
    }

    public static class SpacesItemDecoration extends ItemDecoration {
        private final int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.bottom = space;
        }
    }
}
