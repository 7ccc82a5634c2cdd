/*
 * Stand-in for the payment SDK's helpers (no registry serves the SDK).
 */
package com.chinapay.mobilepayment.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

    /** The payment app that checkInstalled looks for. */
    public static final String PAYMENT_APP_PACKAGE = "com.unionpay";

    private static String packageName;

    /** Asks the PackageManager whether the payment app is installed. */
    public static boolean checkInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PAYMENT_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The merchant app that the payment returns to. */
    public static void setPackageName(String name) {
        packageName = name;
    }
}
