package com.easefun.source;

import java.util.HashMap;

/**
 * A chat message from the RN side for the live screen (posted on EventBus): {"content": text}.
 */
public class PLSActionSendMsgEvent {

    private HashMap<String, Object> map;

    public HashMap<String, Object> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Object> map) {
        this.map = map;
    }
}
