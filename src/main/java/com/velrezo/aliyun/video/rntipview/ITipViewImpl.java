/*
 * Show and hide operations for the player's tip states (network change, error, replay, buffering,
 * resource loading), plus hideAll and a percent update. RNVideoChildGroup turns each one into a
 * JavaScript event.
 */
package com.velrezo.aliyun.video.rntipview;

public interface ITipViewImpl {

    public void showNetChangeTipView();

    public void hideNetChangeTipView();

    public void hideNetErrorTipView();

    public void showErrorTipView(int errorCode,int extraCode,String msg);

    public void hideErrorTipView();

    public void showReplayTipView();

    public void hideReplayTipView();

    public void showBufferLoadingTipView();

    public void hideBufferLoadingTipView();

    public void showNetLoadingTipView();

    public void hideNetLoadingTipView();

    public void hideAll();

    public void updateLoadingPercent(int backPercent);
}
