/*
 * Connects React Native JavaScript to a mobile payment SDK. isUPPaymentAppInstalled resolves with
 * the result of Utils.checkInstalled. payWithOrderInfo starts the SDK's MainActivity with the
 * order string and mode, and keeps the promise on the static singleton. handleActivityResult
 * settles that promise when the activity returns with request code 100.
 */
package com.zendevan.bookmarket.module.cppay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chinapay.mobilepayment.activity.MainActivity;
import com.chinapay.mobilepayment.global.ResultInfo;
import com.chinapay.mobilepayment.utils.Utils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class CPPayModule extends ReactContextBaseJavaModule {
    private final String NAME = "CPPayModule";
    /**
     * Promise of the payment in flight, handed from payWithOrderInfo to handleActivityResult
     * through the singleton; null when none is pending.
     */
    public Promise cPromise;

    private CPPayModule(){}

    /**
     * Volatile, so the double-checked locking in getSingleton gives other threads a fully built
     * instance.
     */
    private static volatile CPPayModule instance;

    public static CPPayModule getSingleton() {
        if(instance == null){
            synchronized(CPPayModule.class){
                if(instance == null) {
                    instance = new CPPayModule();
                }
            }
        }
        return instance;
    }


    /**
     * Used by CPPayPackage; this instance is separate from the singleton, so the pending promise
     * is read and written only on the singleton.
     */
    public CPPayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void isUPPaymentAppInstalled(ReadableMap options, final Promise promise) {
        if (getReactApplicationContext() == null)
            return;
//获取上下文对象
        Context context = getReactApplicationContext();
        boolean isInstalled =  Utils.checkInstalled(context);
        promise.resolve(isInstalled);
    }

    @ReactMethod
    public void payWithOrderInfo(ReadableMap options, final Promise promise) {
        if (getReactApplicationContext() == null)
            return;
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        if (currentActivity == null)
            return;
        // Both keys are read without checks and passed to the SDK activity as the extras
        // "orderInfo" and "mode".
        String mode = options.getString("mode");
        String orderStr = options.getString("orderStr");
        Utils.setPackageName(currentActivity.getPackageName());
        Intent intent = new Intent(currentActivity,MainActivity.class);
        intent.putExtra("orderInfo", orderStr);
        intent.putExtra("mode", mode);
        // Request code 100 must match the check in handleActivityResult, or the result is ignored.
        currentActivity.startActivityForResult(intent, 100);
        CPPayModule.getSingleton().cPromise = promise;
    }

    public void handleActivityResult(int requestCode, int resultCode,Intent data) {
        // Results with any other request code or with no data are ignored and leave a pending
        // promise as it is.
        if ( 100 == requestCode && data != null){
            ResultInfo info = (ResultInfo) data.getSerializableExtra("resultInfo");
            if(info != null){
                String respCode = info.getRespCode();
                String respMsg = info.getRespMsg();
                // Response code "0000" resolves with true; any other code rejects with an Error
                // carrying respMsg.
                if ("0000".equals(respCode)) {
                    if(CPPayModule.getSingleton().cPromise != null) {
                        CPPayModule.getSingleton().cPromise.resolve(true);
                    }
                } else {
                    if(CPPayModule.getSingleton().cPromise != null) {
                        CPPayModule.getSingleton().cPromise.reject(new Error(respMsg));
                    }
                }
                // Cleared after settling, so a later result cannot settle the same promise again;
                // it stays set when resultInfo is missing.
                CPPayModule.getSingleton().cPromise = null;
            }
        }
    }

    @Override
    public String getName(){
        return NAME;
    }
}
