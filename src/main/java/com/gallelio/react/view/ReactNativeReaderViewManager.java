/*
 * Exposes a native reader view to React Native under the name RCTReaderView. The "source" prop is
 * wrapped in a ReactNativeBookModel and loaded into the view. Script calls arrive as numbered
 * commands that receiveCommand routes to the view. Before a view is built, the database adapter is
 * initialized and a default Config is saved if none exists, so both are ready when the view
 * starts.
 */
package com.gallelio.react.view;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.gallelio.Config;
import com.gallelio.model.ReactNativeBookModel;
import com.gallelio.model.sqlite.DbAdapter;
import com.gallelio.util.AppUtil;

import java.util.Map;

import javax.annotation.Nullable;

public class ReactNativeReaderViewManager extends SimpleViewManager<ReactNativeReaderView> {

    /**
     * Command ids are shared by getCommandsMap and receiveCommand. Script calls are looked up by
     * name and sent as these numbers, so the two methods must stay in step.
     */
    private static final int COMMAND_SET_PROGRESS = 1;
    private static final int COMMAND_CLOSE = 2;
    private static final int COMMAND_NEXT_CHAPTER = 3;
    private static final int COMMAND_LAST_CHAPTER = 4;
    private static final int COMMAND_SET_CHAPTER = 5;

    @Override
    protected ReactNativeReaderView createViewInstance(ThemedReactContext reactContext) {
        // Both steps run before the view is constructed, so storage and a saved config exist when
        // it initializes.
        DbAdapter.initialize(reactContext);
        initConfig(reactContext);
        return new ReactNativeReaderView(reactContext);
    }

    private void initConfig(Context context) {
        // Defaults are written only on first use; an existing saved config is left untouched.
        if (AppUtil.getSavedConfig(context) == null) {
            Config config = new Config();
            AppUtil.saveConfig(context, config);
        }
    }

    @Override
    public String getName() {
        return "RCTReaderView";
    }

    @ReactProp(name = "source")
    public void setSource(ReactNativeReaderView view, ReadableMap source) {
        // Every new source value builds a fresh model and reinitializes the reader with it.
        ReactNativeBookModel model = new ReactNativeBookModel(source);
        view.initReader(model);
    }

    @Nullable
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Maps events dispatched as topChange to the bubbling onChange prop on the script side.
        return MapBuilder.builder()
                .put("topChange",
                        MapBuilder.of("phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onChange")))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "setChapterProgress", COMMAND_SET_PROGRESS,
                "nextChapter", COMMAND_NEXT_CHAPTER,
                "lastChapter", COMMAND_LAST_CHAPTER,
                "setChapter", COMMAND_SET_CHAPTER,
                "close", COMMAND_CLOSE);
    }

    @Override
    public void receiveCommand(ReactNativeReaderView root, int commandId, @Nullable ReadableArray args) {
        // Ids not listed here fall through the switch and are ignored.
        switch (commandId) {
            case COMMAND_SET_PROGRESS:
                setChapterProgress(root, args);
                break;
            case COMMAND_NEXT_CHAPTER:
                root.goNextChapter();
                break;
            case COMMAND_LAST_CHAPTER:
                root.goLastChapter(false);
                break;
            case COMMAND_SET_CHAPTER:
                goToChapter(root, args);
                break;
            case COMMAND_CLOSE:
                root.close();
                break;
        }
    }

    private void goToChapter(ReactNativeReaderView root, ReadableArray args) {
        // Expects args[0] to be a chapter href. Missing args or an empty href do nothing, and a
        // read error is only printed.
        if (args == null || args.size() == 0) {
            return;
        }
        try {
            String chapterHref = args.getString(0);
            if (!TextUtils.isEmpty(chapterHref)) {
                root.goToChapter(chapterHref);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void setChapterProgress(ReactNativeReaderView root, ReadableArray args) {
        if (args == null || args.size() == 0) {
            return;
        }
        try {
            // Expects args[0] as a map such as {chapterProgress: 0.5, chapterHref: "c1.html"}.
            // Without chapterHref nothing is applied, and a missing chapterProgress throws and is
            // caught, leaving the view unchanged.
            ReadableMap map = args.getMap(0);
            double chapterProgress = map.getDouble("chapterProgress");
            if (map.hasKey("chapterHref")) {
                root.setChapterProgressByHref(map.getString("chapterHref"), chapterProgress);
            }
        } catch (Throwable e) {
        }
    }
}
