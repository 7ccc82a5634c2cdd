/*
 * Stand-in for the utility library's text helpers that the live-video SDK bundles (no registry
 * serves the SDK).
 */
package com.easefun.polyv.thirdpart.blankj.utilcode.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        return a != null && b != null && a.length() == b.length() && a.toString().equals(b.toString());
    }
}
