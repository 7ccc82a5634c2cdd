/*
 * Forwards analytics calls from React Native JavaScript to MobclickAgent: practicalInit starts the
 * RNUMengManager setup, onPageStart and onPageEnd mark page visits by name, and onEvent picks one
 * of three event forms from a JavaScript map.
 */
package com.dorsario.umeng;

import android.app.Application;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RNUMengModule extends ReactContextBaseJavaModule {

    private final String MODULE_NAME = "RNUMengManager";

    /**
     * Keys read from the map passed to onEvent.
     */
    private final String EVENT_ID = "eventId";
    private final String EVENT_LABEL = "label";
    private final String EVENT_ARGS = "args";

    public RNUMengModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void practicalInit(){
        // Init runs only when the React context's application context is an Application.
        ReactApplicationContext reactContext = getReactApplicationContext();
        if(reactContext==null){
            return;
        }
        Context ctx = reactContext.getApplicationContext();
        if(ctx instanceof Application){
            RNUMengManager.init((Application) ctx);
        }
    }



    @ReactMethod
    public void onPageStart(String pageName){
        MobclickAgent.onPageStart(pageName);
    }

    @ReactMethod
    public void onPageEnd(String pageName){
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Picks one form in order: a label wins over args, args are used only when at least one value
     * is a string, and otherwise the plain event is sent. A map without eventId sends nothing.
     */
    @ReactMethod
    public void onEvent(ReadableMap data){
        if(data==null){
            return;
        }

        Map<String,String> mapString = new HashMap<>();
        String eventName ;
        if(!data.hasKey(EVENT_ID)){
            return;
        }else{
            eventName = data.getString(EVENT_ID);
        }
        if(data.hasKey(EVENT_LABEL)){
            String label = data.getString(EVENT_LABEL);
            MobclickAgent.onEvent(getReactApplicationContext(),eventName,label);
            return;
        }else if(data.hasKey(EVENT_ARGS)){
            ReadableMap args = data.getMap(EVENT_ARGS);
            ReadableMapKeySetIterator it = args.keySetIterator();
            // Only string values are copied; for args {sku:"A1", qty:2} the map holds just sku,
            // and if no value is a string the event falls through to the plain form below.
            while (it.hasNextKey()){
              String key = it.nextKey();
              if(args.getType(key)==ReadableType.String){
                  mapString.put(key,args.getString(key));
              }
            }
            if(!mapString.isEmpty()){
                MobclickAgent.onEvent(getReactApplicationContext(),eventName,mapString);
                return;
            }
        }
        MobclickAgent.onEvent(getReactApplicationContext(),eventName);

    }

}
