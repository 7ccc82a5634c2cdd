/*
 * Stand-in for the live-video SDK's views of custom chat messages (no registry serves the SDK):
 * it knows no custom message, so none has a view of its own.
 */
package com.easefun.polyv.cloudclassdemo.watch.chat.adapter.itemview;

import android.content.Context;

import com.easefun.polyv.commonui.adapter.itemview.IPolyvCustomMessageBaseItemView;

public class PolyvItemViewFactoy {

    public static IPolyvCustomMessageBaseItemView createItemView(String event, Context context) {
        return null;
    }
}
