/*
 * Reports whether the system accessibility manager says any accessibility service is enabled.
 */
package com.cydelix.module.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtil {

    /**
     * True when any accessibility service is on.
     */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // A missing manager counts as disabled instead of throwing.
        return manager != null && manager.isEnabled();
    }
}
