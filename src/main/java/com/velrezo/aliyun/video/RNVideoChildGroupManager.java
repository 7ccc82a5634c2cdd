/*
 * Exposes RNVideoChildGroup to React Native as a view that JS can show or hide, drive with four
 * playback commands, and listen to through six direct events. Each created view gets a dispatcher
 * that forwards its events to JS, tagged with the view's id.
 */
package com.velrezo.aliyun.video;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velrezo.aliyun.video.rntipview.OnJsToNativeEventDispatch;
import com.velrezo.aliyun.video.rntipview.RNVideoChildGroup;

import java.util.Map;

public class RNVideoChildGroupManager extends ViewGroupManager<RNVideoChildGroup> {
    /**
     * Command ids are published by name through getCommandsMap and matched in receiveCommand, so
     * each must stay distinct.
     */
    public static final int COMMAND_STOP_PLAY = 1002;
    public static final int COMMAND_RETRY_PLAY = 1003;
    public static final int COMMAND_REPLAY = 1004;
    public static final int COMMAND_CONTINUE_PLAY = 1005;

    @Override
    protected RNVideoChildGroup createViewInstance(final ThemedReactContext reactContext) {

        RNVideoChildGroup videoChildGroup = new RNVideoChildGroup(reactContext);
        videoChildGroup.setJsToNativeEventDispatch(new OnJsToNativeEventDispatch() {
            @Override
            public void dispatchEvent(RNVideoChildGroup videoChildGroup, String type, WritableMap event) {
                // Events go to the JS component that owns this view's id; a type is delivered to a
                // prop handler only if it is registered in
                // getExportedCustomDirectEventTypeConstants.
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(videoChildGroup.getId(), type, event);
            }
        });
        return videoChildGroup;
    }

    @Override
    public String getName() {
        return "RNVideoChildGroup";
    }

    @ReactProp(name = "visible")
    public void setVideoChildVisible(RNVideoChildGroup videoTipView, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden group takes no layout space.
        videoTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "continuePlay", COMMAND_CONTINUE_PLAY,
                "stopPlay", COMMAND_STOP_PLAY,
                "replay", COMMAND_REPLAY,
                "retryPlay", COMMAND_RETRY_PLAY);
    }

    @Override
    public void receiveCommand(RNVideoChildGroup root, int commandId, @Nullable ReadableArray args) {
        // Ids missing from the map fall through and are ignored; no command reads args.
        switch (commandId) {
            case COMMAND_CONTINUE_PLAY: {
                root.onContinuePlay();
                break;
            }
            case COMMAND_STOP_PLAY: {
                root.onStopPlay();
                break;
            }
            case COMMAND_REPLAY: {
                root.onReplay();
                break;
            }
            case COMMAND_RETRY_PLAY: {
                root.onRetryPlay();
                break;
            }
        }
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event type maps to a prop of the same name, so JS handles onNetChanged by passing
        // an onNetChanged callback to the view.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        builder.put("onBufferTipChanged", MapBuilder.of("registrationName", "onBufferTipChanged"));
        builder.put("onErrorTipChanged", MapBuilder.of("registrationName", "onErrorTipChanged"));
        builder.put("onNetChanged", MapBuilder.of("registrationName", "onNetChanged"));
        builder.put("onReplayTipChanged", MapBuilder.of("registrationName", "onReplayTipChanged"));
        builder.put("onHideAllTipView", MapBuilder.of("registrationName", "onHideAllTipView"));
        builder.put("onResourcePrepare", MapBuilder.of("registrationName", "onResourcePrepare"));
        return builder.build();
    }


}
