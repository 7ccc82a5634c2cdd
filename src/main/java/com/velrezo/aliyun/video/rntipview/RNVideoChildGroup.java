/*
 * A React view group that reports tip-view state changes to JavaScript and relays tip actions back
 * to native code. Each show or hide call builds a new map holding a boolean flag, plus a code,
 * message or percent for some events. It hands that map, with a TipEventTipEnum name, to the
 * registered OnJsToNativeEventDispatch; with no dispatcher set, the event is dropped. The four
 * OnTipClickActions methods relay to the handler set through setOnTipClickActions and do nothing
 * when none is set.
 */
package com.velrezo.aliyun.video.rntipview;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.views.view.ReactViewGroup;

public class RNVideoChildGroup extends ReactViewGroup implements ITipViewImpl, OnTipClickActions {
    public RNVideoChildGroup(Context context) {
        super(context);
    }

    private OnTipClickActions mOnTipClickActions;

    public void setOnTipClickActions(OnTipClickActions mOnTipClickActions) {
        this.mOnTipClickActions = mOnTipClickActions;
    }

    public void setJsToNativeEventDispatch(OnJsToNativeEventDispatch jsToNativeEventDispatch) {
        this.jsToNativeEventDispatch = jsToNativeEventDispatch;
    }

    /**
     * Receives every event this view emits; it stays null until setJsToNativeEventDispatch is
     * called.
     */
    private OnJsToNativeEventDispatch jsToNativeEventDispatch;

    @Override
    public void showNetChangeTipView() {
        // Show and hide share the onNetChanged event and differ only in is4GNet, which is true to
        // show and false to hide.
        WritableMap data = Arguments.createMap();
        data.putBoolean("is4GNet",true);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_NET_CHANGE,data);
    }

    @Override
    public void hideNetChangeTipView() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("is4GNet",false);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_NET_CHANGE,data);
    }

    @Override
    public void hideNetErrorTipView() {
        // Sends the same payload as hideNetChangeTipView, so JavaScript receives identical events
        // from both calls.
        WritableMap data = Arguments.createMap();
        data.putBoolean("is4GNet",false);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_NET_CHANGE,data);
    }

    @Override
    public void showErrorTipView(int errorCode, int extraCode, String msg) {
        // Only errorCode and msg reach JavaScript; extraCode is not put in the map.
        WritableMap data = Arguments.createMap();
        data.putBoolean("isOnError",true);
        data.putInt("errorCode",errorCode);
        data.putString("errorMsg",msg);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_ERROR_CALLBACK,data);
    }

    @Override
    public void hideErrorTipView() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isOnError",false);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_ERROR_CALLBACK,data);
    }

    @Override
    public void showReplayTipView() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isReplay",true);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_REPLAY_CALLBACK,data);
    }

    @Override
    public void hideReplayTipView() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isReplay",false);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_REPLAY_CALLBACK,data);
    }

    @Override
    public void showBufferLoadingTipView() {
        // Showing reports percent 0 and hiding reports 100, both on the onBufferTipChanged event.
        WritableMap data = Arguments.createMap();
        data.putBoolean("isBufferLoading",true);
        data.putInt("percent",0);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_BUFFER_CHANGED,data);
    }

    @Override
    public void hideBufferLoadingTipView() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isBufferLoading",false);
        data.putInt("percent",100);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_BUFFER_CHANGED,data);
    }

    @Override
    public void showNetLoadingTipView() {
        WritableMap data = Arguments.createMap();
        // isOnPrepare is true while the resource loads and false once the tip is hidden.
        data.putBoolean("isOnPrepare",true);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_RESOURCE_PREPARE,data);
    }

    @Override
    public void hideNetLoadingTipView() {
        WritableMap data = Arguments.createMap();
        data.putBoolean("isOnPrepare",false);
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_RESOURCE_PREPARE,data);
    }

    @Override
    public void updateLoadingPercent(int backPercent) {

    }

    @Override
    public void hideAll() {
        // The reset event carries null data instead of a map.
        dispatchEventToJs(TipEventTipEnum.TIP_EVENT_RESET_ALL_STATE,null);
    }

    /**
     * Passes this view itself as the source, so the dispatcher can tell which view emitted the
     * event.
     */
    private void dispatchEventToJs(String type, WritableMap event) {
        if (jsToNativeEventDispatch != null) {
            jsToNativeEventDispatch.dispatchEvent(this, type, event);
        }
    }

    @Override
    public void onContinuePlay() {

        if (mOnTipClickActions != null) {
            mOnTipClickActions.onContinuePlay();
        }
    }

    @Override
    public void onStopPlay() {

        if (mOnTipClickActions != null) {
            mOnTipClickActions.onStopPlay();
        }
    }

    @Override
    public void onRetryPlay() {

        if (mOnTipClickActions != null) {
            mOnTipClickActions.onRetryPlay();
        }

    }

    @Override
    public void onReplay() {
        if (mOnTipClickActions != null) {
            mOnTipClickActions.onReplay();
        }
    }

}
