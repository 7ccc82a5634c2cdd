/*
 * Stand-in for the customer-service chat SDK's preference helper (no registry serves the SDK):
 * plain SharedPreferences reads and writes.
 */
package cn.udesk;

import android.content.Context;

public class PreferenceHelper {

    public static String readString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    /** A null value removes the key. */
    public static void write(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
