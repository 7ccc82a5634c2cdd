package com.gallelio.util;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetInfoUtils {

    /** True when a VPN interface (tun or ppp) is up. */
    public static boolean isVpnUsed() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && (nif.getName().startsWith("tun") || nif.getName().startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /** True when the system has an HTTP proxy set. */
    public static boolean isWifiProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            host = Proxy.getDefaultHost();
        }
        return !TextUtils.isEmpty(host);
    }
}
