/*
 * Decides whether the calling code runs in the app's main process by finding the running process
 * whose pid matches this one and comparing its name with the package name.
 */
package com.zendevan.bookmarket.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;


public class ToolUtil {

    public static boolean isMainProcess(Context context) {
        try {

            //包名
            String packageName = context.getApplicationContext().getPackageName();
            //进程id
            int pid = android.os.Process.myPid();
            //进程名称
            String processName = "";

            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);


            // If no entry matches the current pid, processName stays empty and the method returns
            // false. A secondary process named as the package plus a ':suffix' also returns false
            // because the names differ.
            for (ActivityManager.RunningAppProcessInfo info : activityManager
                    .getRunningAppProcesses()) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }

            // 进程名称如果跟包名一样。就是主进程
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(processName)) {
                if (TextUtils.equals(packageName, processName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

}
