/*
 * Stands in for a JS promise so a test can read how a native method settled it after the call
 * returns. resolve stores the value; every reject overload forwards to the four-argument form,
 * which stores code and message, so tests check one set of fields whichever overload the module
 * used.
 */
package com.zendevan.bookmarket;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/** A promise as JS holds it: what it was resolved with, or the code and message it was rejected with. */
public final class PromiseRecorder implements Promise {
    /**
     * Set by resolve and by every reject; a second settle overwrites the earlier fields rather
     * than failing.
     */
    public boolean settled;
    public Object value;
    public String errorCode;
    public String errorMessage;

    @Override public void resolve(Object value) { settled = true; this.value = value; }

    @Override public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        settled = true;
        errorCode = code;
        // A null message falls back to the throwable's message, e.g. reject(e) records
        // e.getMessage(); with neither, errorMessage stays null.
        errorMessage = message != null ? message : throwable != null ? throwable.getMessage() : null;
    }

    @Override public void reject(String code, String message) { reject(code, message, null, null); }
    @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }
    @Override public void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }
    @Override public void reject(Throwable throwable) { reject(null, null, throwable, null); }
    @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }
    @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
    @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, null, throwable, userInfo); }
    @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
    @Override public void reject(String message) { reject(null, message, null, null); }
}
