/*
 * Stand-in for the live-video SDK's request runner (no registry serves the SDK). It runs an API
 * call on an IO thread and answers on the main thread: a body whose "code" is 200 is a success,
 * another code a failure (with the body's "message"), an HTTP or network error an error.
 */
package com.easefun.polyv.foundationsdk.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

public class PolyvResponseExcutor {

    private static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Executor MAIN_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            MAIN.post(command);
        }
    };

    /** The whole answer is read into the callback's type. */
    public static <T> Disposable excuteUndefinData(Observable<ResponseBody> call, PolyvrResponseCallback<T> callback) {
        return run(call, callback, false);
    }

    /** The answer's "data" is read into the callback's type. */
    public static <T> Disposable excuteDataBean(Observable<ResponseBody> call, PolyvrResponseCallback<T> callback) {
        return run(call, callback, true);
    }

    private static <T> Disposable run(Observable<ResponseBody> call, final PolyvrResponseCallback<T> callback, final boolean dataOnly) {
        final Type type = answerType(callback);
        return call.subscribeOn(Schedulers.io())
                .map(body -> {
                    try {
                        return body.string();
                    } finally {
                        body.close();
                    }
                })
                .observeOn(Schedulers.from(MAIN_EXECUTOR))
                .subscribe(text -> {
                    JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
                    int code = answer.has("code") ? answer.get("code").getAsInt() : 200;
                    String message = answer.has("message") && !answer.get("message").isJsonNull() ? answer.get("message").getAsString() : "";
                    if (code != 200) {
                        callback.onFailure(new PolyvResponseBean<T>(code, message, null));
                        return;
                    }
                    JsonElement source = dataOnly ? answer.get("data") : answer;
                    T value = GSON.fromJson(source, type);
                    callback.onSuccess(value);
                }, callback::onError);
    }

    private static Type answerType(PolyvrResponseCallback<?> callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType && ((ParameterizedType) parent).getRawType() == PolyvrResponseCallback.class) {
                return ((ParameterizedType) parent).getActualTypeArguments()[0];
            }
        }
        return JsonObject.class;
    }
}
