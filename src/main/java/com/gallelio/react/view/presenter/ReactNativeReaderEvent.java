/*
 * Builds React Native event payloads for the native reader view and sends them to JavaScript. Each
 * public method fills a fresh WritableMap. An "eventType" key names the event, and event-specific
 * fields are added alongside it. The map then goes to sendNativeEventToJS with the view's React
 * tag. Every event is delivered under the single name "topChange", so JS code tells events apart
 * only by "eventType". If the Context is not a ReactContext, the event is dropped without error.
 * Failures during dispatch are printed and swallowed.
 */
package com.gallelio.react.view.presenter;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.gallelio.model.ReadPosition;
import com.gallelio.r2_streamer.model.publication.EpubPublication;
import com.gallelio.r2_streamer.model.tableofcontents.TOCLink;
import com.gallelio.react.view.event.ReactNativeReaderEventType;

public class ReactNativeReaderEvent {

    private static final String EVENT_TYPE = "eventType";
    private static final String ERROR = "error";

    public static void onScreenTopTouch(Context context,int id) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_SCREEN_TOP_TOUCH.type);
        sendNativeEventToJS(context,params,id);
    }

    public static void onBookLoadError(Context context,int id,String error) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_BOOK_LOAD_FAILED.type);
        params.putString(ERROR, error);
        sendNativeEventToJS(context,params,id);
    }

    public static void onChapterParseError(Context context,int id,String error) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_CHAPTER_LOAD_FAILED.type);
        params.putString(ERROR, error);
        sendNativeEventToJS(context,params,id);
    }

    public static void onEBookFirstScreenShow(Context context,int id,long time,String href) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_EBOOK_FIRST_SCREEN_SHOW.type);
        params.putString("href", href);
        // WritableMap has no long setter, so the time widens to double. Values up to 2^53 stay
        // exact.
        params.putDouble("time", time);
        sendNativeEventToJS(context,params,id);
    }

    public static void onChapterLoadFinish(Context context,int id,long time,String href) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_CHAPTER_LOAD_FINISH.type);
        params.putString("href", href);
        params.putDouble("time", time);
        sendNativeEventToJS(context,params,id);
    }

    /**
     * Publishes the whole table of contents with every entry readable and "complete" set to true.
     * A null tableOfContents would throw in the loop before anything is sent.
     * ReactReaderViewPresenter.preParseEpubInfo replaces a null list with an empty one.
     */
    public static void onBookReady(Context context,int id,EpubPublication publication) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_BOOK_LOAD_SUCCESS.type);
        WritableArray catalog = Arguments.createArray();
        for (TOCLink link : publication.tableOfContents) {
            WritableMap map = Arguments.createMap();
            map.putString("title", link.getBookTitle());
            map.putString("href", link.getHref());
            map.putBoolean("readAble", true);
            try {
                // The section title holds the entry's nesting depth as text, written by
                // ReactReaderViewPresenter.chapterParse. A null or non-numeric title falls back to
                // level 1.
                int level = Integer.parseInt(link.getSectionTitle());
                map.putInt("level", level);
            } catch (Throwable throwable) {
                map.putInt("level", 1);
            }
            catalog.pushMap(map);
        }
        params.putArray("catalog", catalog);
        params.putBoolean("complete", true);
        params.putString("bookName", publication.metadata.title);
        sendNativeEventToJS(context,params,id);
    }

    /**
     * Variant for an incomplete book. It sends the same catalog, but "complete" is false and each
     * entry's "readAble" depends on its position relative to maxChapterCount.
     */
    public static void onBookReady(Context context,int id,EpubPublication publication,int maxChapterCount) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_BOOK_LOAD_SUCCESS.type);
        WritableArray catalog = Arguments.createArray();
        for (TOCLink link : publication.tableOfContents) {
            WritableMap map = Arguments.createMap();
            map.putString("title", link.getBookTitle());
            map.putString("href", link.getHref());
            int level = 1;
            try {
                level = Integer.parseInt(link.getSectionTitle());
                map.putInt("level", level);
            } catch (Throwable throwable) {
                map.putInt("level", 1);
            }
            // Only the first maxChapterCount chapters are readable
            maxChapterCount--;
            map.putBoolean("readAble", maxChapterCount >= 0);
            catalog.pushMap(map);
        }
        params.putArray("catalog", catalog);
        params.putBoolean("complete", false);
        params.putString("bookName", publication.metadata.title);
        sendNativeEventToJS(context,params,id);
    }

    /**
     * Sends one integer per element under "catalog", in array order. A null array throws here,
     * before dispatch, because only the dispatch step is guarded.
     */
    public static void onChapterWeightChange(Context context, int id, int weights[]) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_CHAPTER_WEIGHT_CHANGE.type);
        WritableArray catalog = Arguments.createArray();
        for (int weight : weights) {
            catalog.pushInt(weight);
        }
        params.putArray("catalog", catalog);
        sendNativeEventToJS(context,params,id);
    }

    public static void onReadPositionChanged(Context context,int id,ReadPosition readPosition,double progress) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_READ_POSITION_CHANGED.type);
        params.putString("href", readPosition.getChapterHref());
        params.putDouble("chapterProgress", readPosition.getChapterProgress());
        // The same progress value is sent under both "exactProgress" and "progress".
        // "chapterProgress" comes from the ReadPosition itself.
        params.putDouble("exactProgress", progress);
        params.putDouble("progress", progress);
        sendNativeEventToJS(context,params,id);
    }

    public static void onReadEnd(Context context,int id) {
        WritableMap params = Arguments.createMap();
        params.putString(EVENT_TYPE, ReactNativeReaderEventType.ON_READ_EN.type);
        sendNativeEventToJS(context,params,id);
    }

    /**
     * Returns the context cast to ReactContext, or null for any other context type. A null result
     * makes sendNativeEventToJS skip the event.
     */
    private static ReactContext getReactContext(Context context) {
        return (context != null && context instanceof ReactContext) ? (ReactContext) context : null;
    }

    private static void sendNativeEventToJS(Context context,WritableMap params,int reactId) {
        ReactContext reactContext = getReactContext(context);
        if (reactContext == null) {
            return;
        }
        try {
            // reactId picks the view whose "topChange" handler receives the payload.
            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(reactId,"topChange",params);
        } catch (Throwable throwable) {
            // Any bridge failure is only logged, so it never propagates back into the caller.
            throwable.printStackTrace();
        }
    }
}
