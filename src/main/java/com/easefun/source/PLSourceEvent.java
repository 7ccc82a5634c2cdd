package com.easefun.source;

import java.util.HashMap;

/**
 * An action of the player layer for the RN side (posted on EventBus; PLVCorePlayerView hands it
 * on as onNotificationPost).
 */
public class PLSourceEvent {

    private HashMap<String, Object> map;

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }
}
