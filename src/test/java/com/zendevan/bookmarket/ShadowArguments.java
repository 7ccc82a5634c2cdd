/*
 * Robolectric shadow swapping Arguments' map and array factories for Java-backed ones, so module
 * code runs without native libraries and tests read results as JavaOnlyMap or JavaOnlyArray.
 */
package com.zendevan.bookmarket;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Arguments.createMap()/createArray() make native-backed objects; hand out Java ones instead. */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    protected static WritableMap createMap() { return new JavaOnlyMap(); }

    @Implementation
    protected static WritableArray createArray() { return new JavaOnlyArray(); }
}
