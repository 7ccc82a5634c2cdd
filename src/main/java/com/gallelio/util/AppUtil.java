/*
 * Keeps the reader style as one JSON string in private shared preferences, and finds a free local
 * port.
 */
package com.gallelio.util;

import android.content.Context;

import com.gallelio.Config;

import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;

public class AppUtil {

    private static final String PREFS = "com.gallelio.reader";
    private static final String CONFIG_KEY = "config";

    /** The saved reader style, or null before one is saved. */
    public static Config getSavedConfig(Context context) {
        // Null until saveConfig has run once.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CONFIG_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            // Stored JSON that Config cannot read also gives null instead of an exception.
            return Config.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveConfig(Context context, Config config) {
        try {
            // commit writes synchronously, so the saved style is on disk when this returns;
            // failures are only logged.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(CONFIG_KEY, config.toJson().toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A port of this machine that is free now. */
    public static int getAvailablePort() throws IOException {
        // Port 0 lets the system choose a free port; the socket closes on return, so the port is
        // free only at that moment and another process may take it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
