/*
 * Stand-in for the live-video SDK's page-viewer feed of a channel (no registry serves the SDK):
 * with no chat server behind it no viewer count arrives; it keeps the observer until destroyed.
 */
package com.easefun.polyv.cloudclass.feature.liveinfo;

import io.reactivex.functions.Action;

public class PolyvLiveInfoDataSource {

    private final int channelId;
    private final String viewerId;
    private Action observer;

    public PolyvLiveInfoDataSource(int channelId, String viewerId) {
        this.channelId = channelId;
        this.viewerId = viewerId;
    }

    public void observePageViewer(Action observer) {
        this.observer = observer;
    }

    public void destroy() {
        observer = null;
    }
}
