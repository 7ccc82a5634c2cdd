/*
 * Stand-in for the live-video SDK's list item (no registry serves the SDK): a message and its row
 * type.
 */
package com.easefun.polyv.livecommon.ui.widget.itemview;

public class PLVBaseViewData<Data> {

    private final Data data;
    private final int itemType;

    public PLVBaseViewData(Data data, int itemType) {
        this.data = data;
        this.itemType = itemType;
    }

    public Data getData() { return data; }
    public int getItemType() { return itemType; }
}
