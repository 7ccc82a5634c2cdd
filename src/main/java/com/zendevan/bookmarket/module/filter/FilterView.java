/*
 * LinearLayout container for the filter view that keeps the ThemedReactContext it was built with
 * and returns it through getReactContext.
 */
package com.zendevan.bookmarket.module.filter;

import android.widget.LinearLayout;

import com.facebook.react.uimanager.ThemedReactContext;

public class FilterView extends LinearLayout {

    private ThemedReactContext reactContext;
    public ThemedReactContext getReactContext() {
        return reactContext;
    }


    public FilterView(ThemedReactContext reactContext){
        super(reactContext);
        this.reactContext = reactContext;
   }
}
