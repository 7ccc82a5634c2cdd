package com.dorsario.social.base.model;

import com.facebook.react.bridge.WritableMap;

/** A model that goes to JS as a map. */
public interface ITerminusSocialModel {
    WritableMap formatForRCT();
}
