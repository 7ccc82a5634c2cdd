/*
 * Exposes environment switching to JavaScript as the native module named by getName. config turns
 * the JS array of {id, name, default} maps into EnvComponent objects and hands them to the
 * EnvSwitchConfig singleton. getConstants supplies the build's environment type from manifest
 * meta-data and the saved environment id. The constructor also publishes the React context
 * statically, and EnvSwitchConfig relies on it for its preferences.
 */
package io.terminus.envswitch;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import io.terminus.envswitch.model.EnvComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class EnvSwitchModule  extends ReactContextBaseJavaModule {


    /**
     * Static so that EnvSwitchConfig can reach preferences and the event emitter without holding a
     * reference. Each new module instance overwrites it.
     */
    private  static ReactApplicationContext _reactContext;
    private  String envType = "production";

    public EnvSwitchModule(ReactApplicationContext reactContext) {
        super(reactContext);
        _reactContext = reactContext ;
    }
    public static ReactApplicationContext getReactContext (){
        return  _reactContext;
    }

    @ReactMethod
    public void config(ReadableArray params){
        if (params != null){
            List<EnvComponent> componentsList = new ArrayList<>();
            for(int i = 0 ; i < params.size() ; i ++){
                ReadableMap item = params.getMap(i);
                String id = item.getString("id");
                String name = item.getString("name");
                // A missing "default" key counts as false, so when nothing is saved and no item is
                // flagged, EnvSwitchConfig picks the first entry.
                Boolean defaultEnv = false ;
                if (item.hasKey("default")){ defaultEnv = item.getBoolean("default"); };
                EnvComponent component = new EnvComponent(id,name,defaultEnv);
                componentsList.add(component);
            }
            EnvSwitchConfig.shareInstance().setConfigs(componentsList);


        }
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {

        try {
            ApplicationInfo appInfo = _reactContext.getPackageManager()
                    .getApplicationInfo(_reactContext.getPackageName(), PackageManager.GET_META_DATA);
            // Read from manifest meta-data. "production" remains if NameNotFoundException is
            // thrown or the app declares no meta-data; a missing key makes DEFAULT_ENV null.
            if (appInfo.metaData != null) {
                // This assigns to the field, so once a build lacks the key, envType stays null for
                // later calls too.
                envType = appInfo.metaData.getString("TERMINUS_ENV_TYPE_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Map<String, Object> constants = new HashMap<>();
        constants.put("DEFAULT_ENV",envType);
        constants.put("CURRENT_ENV", EnvSwitchConfig.shareInstance().getCurrentEnv());
        return constants;
    }

    @Override
    public String getName() {
        return   "ESManager";
    }

}
