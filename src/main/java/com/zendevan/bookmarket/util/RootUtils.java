/*
 * Guesses whether the device is rooted by trying three checks in turn and stopping at the first
 * hit: the build tags, the presence of a fixed APK path, and whether any of four shell lookups for
 * su prints output. isRooted drives the checks, and canExecuteCommand runs one lookup and reports
 * whether it wrote at least one line.
 */
package com.zendevan.bookmarket.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;


public class RootUtils {



    public   static  boolean isRooted  (){

        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        try {
            if (new File("/system/app/Superuser.apk").exists()) {
                return true;
            }
        } catch (Exception e) {
        }

        // Each later variant runs only if the ones before it printed nothing, because ||
        // short-circuits.
        if (canExecuteCommand("/system/xbin/which su")
                || canExecuteCommand("/system/bin/which su") || canExecuteCommand("which su")
                || canExecuteCommand("busybox which su")) {
            return true;
        }



        return false;


    }

    private  static  boolean canExecuteCommand(String command ){
        boolean result = false ;
        Process process = null ;
        BufferedReader in = null ;
        try{
            process = Runtime.getRuntime().exec(command);
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // One line of stdout is enough, since which prints the path of su when it finds it and
            // nothing otherwise.
            if (in.readLine() != null){
                result = true;
            }else {
                result = false;
            }
        }catch (Exception e){
            result = false ;
        }finally {
            if (null != process){
                process.destroy();
            }
        }

        return  result;

    }


}
