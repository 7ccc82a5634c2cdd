/*
 * Holds the list of selectable environments for a React Native app, remembers the chosen
 * environment id in private SharedPreferences, and reports the selection to JavaScript as an
 * "envswitch" device event. setConfigs stores the list and at once reconciles it with the saved
 * id. onActivityResume counts resumes and, in debuggable builds or when release switching is
 * enabled, opens EnvSwitchDialog, which calls back onEnvSwitch to save, re-mark and emit the new
 * choice. All preference access goes through EnvSwitchModule's static context, so that module must
 * be constructed before setConfigs, onEnvSwitch or getCurrentEnv run.
 */
package io.terminus.envswitch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import io.terminus.envswitch.model.EnvComponent;
import io.terminus.envswitch.view.EnvSwitchDialog;
import io.terminus.envswitch.view.EnvSwitchDialogListener;

import java.util.List;

public class EnvSwitchConfig implements EnvSwitchDialogListener{


    /**
     * Created on the first shareInstance call. Every caller shares this one instance, with its
     * counter and list.
     */
    private static EnvSwitchConfig config ;

    private  EnvSwitchConfig() {
    }
    public static  EnvSwitchConfig shareInstance(){
        if (config == null){
            config = new EnvSwitchConfig();
        }
        return config;
    }

    private static final Integer SWITCH_COUNT_LIMIT = 3;
    private   static  final String EVENT_NAME = "envswitch";
    private List<EnvComponent> configs;
    private Integer count = 0;
    private   Boolean canSwitchInRelease = false;
    private static final String ENV_SWITCH_LOCAL_CONFIG_KEY = "env.switch.config";

    public void setCanSwitchInRelease(Boolean canSwitchInRelease) {
        this.canSwitchInRelease = canSwitchInRelease;
    }
    public void setConfigs(List<EnvComponent> configs) {
        this.configs = configs;

        // 本地默认配置更新
        readLocalConfig(configs);
    }
    public List<EnvComponent> getConfigs() {
        return configs;
    }

    /**
     * 根据应用的可调试标志判断是否为调试包，调试包允许动态调整环境
     */
    private boolean  isDebugApk(Context context ){
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        } else {
            return canSwitchInRelease;
        }

    }

    public  void onActivityResume(Context context){
        if (!isDebugApk(context)){ return; }

        // Traced from a fresh instance: resumes 1 to 3 raise count to 3, the 4th shows the dialog,
        // resets count to 0 and then increments it to 1, so later dialogs appear every 3rd resume.
        // With no configs the dialog never shows and count keeps growing.
        if (count >= SWITCH_COUNT_LIMIT){
            if (configs != null && configs.size() > 0){
                EnvSwitchDialog dialog = new EnvSwitchDialog(context, configs, this);
                dialog.show();
                count = 0 ;
            }

        }
        count++;
    }


    // EnvSwitchListener
    @Override
    public void onEnvSwitch(String item_id) {
        if (item_id  ==  null){
            return ;
        }
        // 更新本地配置
        // 写入
        SharedPreferences sharedPreferences =  EnvSwitchModule.getReactContext().getSharedPreferences("EnvSwitchConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor  editor = sharedPreferences.edit();
        editor.putString(ENV_SWITCH_LOCAL_CONFIG_KEY, item_id);
        // commit writes synchronously, so the id is stored before the event reaches JavaScript.
        editor.commit();

        EnvComponent updateEnvComponent = null ;
        // Only matching components are marked default. An id that matches none leaves all of them
        // unmarked and sends no event.
        for (EnvComponent component : configs){
            if (item_id.equals(component.getId())){
                component.setDefault(true);
                updateEnvComponent = component;
            }else {
                component.setDefault(false);
            }
        }

        if (updateEnvComponent != null ){
            //发送event switch 给JS
            sendSwitchEvent(EnvSwitchModule.getReactContext(), updateEnvComponent);
        }
    }

    protected void sendSwitchEvent(ReactContext reactContext, EnvComponent envComponent){
        //发送event switch
        if (reactContext != null && envComponent != null  ) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(EVENT_NAME, envComponent.toWritableMap());
        }
    }
    protected void readLocalConfig(List<EnvComponent> configs){
        SharedPreferences sharedPreferences =  EnvSwitchModule.getReactContext().getSharedPreferences("EnvSwitchConfig", Context.MODE_PRIVATE);
        String localEnvId = sharedPreferences.getString(ENV_SWITCH_LOCAL_CONFIG_KEY,null);

        // 初始化，设置默认配置
        EnvComponent updateEnvComponent = null  ;
        // With no saved id, every component already flagged default stays flagged, and the last of
        // them is the one reported. With a saved id, only its match is flagged. A saved id that is
        // no longer in the list falls through to the first component below.
        for (EnvComponent c : configs){
            if (localEnvId == null && c.getDefault()){
                c.setDefault(true);
                updateEnvComponent = c ;
            }else if (localEnvId !=null && localEnvId.equals(c.getId())){
                c.setDefault(true);
                updateEnvComponent = c ;
            }else {
                c.setDefault(false);
            }
        }

        // 保证有一个useDefault
        if (updateEnvComponent == null && configs.size() > 0 ){
            configs.get(0).setDefault(true);
            updateEnvComponent = configs.get(0);

        }
        //发送event switch 给JS
        sendSwitchEvent(EnvSwitchModule.getReactContext(), updateEnvComponent);


    }
    public String getCurrentEnv(){
        SharedPreferences sharedPreferences =  EnvSwitchModule.getReactContext().getSharedPreferences("EnvSwitchConfig", Context.MODE_PRIVATE);
        return sharedPreferences.getString(ENV_SWITCH_LOCAL_CONFIG_KEY,null);
    }
}
