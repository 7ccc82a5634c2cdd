package io.terminus.envswitch.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * One environment entry given by JS to EnvSwitchModule.config: id, name and whether it is the
 * default (selected) one.
 */
public class EnvComponent {

    private String id;
    private String name;
    private Boolean isDefault;

    public EnvComponent(String id, String name, Boolean isDefault) {
        this.id = id;
        this.name = name;
        this.isDefault = isDefault;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    /** The entry as JS gave it: id, name and default. */
    public WritableMap toWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("id", id);
        map.putString("name", name);
        map.putBoolean("default", isDefault != null && isDefault);
        return map;
    }
}
