package com.gallelio.ui.base;

import android.os.Handler;
import android.os.Looper;

import com.gallelio.AESConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Fetches a chapter from the local server (never through a proxy), decrypts it when the book has
 * an AES key, and hands the text to the callback on the main thread; an empty answer or any
 * failure is onError.
 */
public class HtmlThread extends Thread {

    private final HtmlTaskCallback callback;
    private final AESConfig aesConfig;
    private final String url;

    public HtmlThread(HtmlTaskCallback callback, AESConfig aesConfig, String url) {
        this.callback = callback;
        this.aesConfig = aesConfig;
        this.url = url;
    }

    @Override
    public void run() {
        String html = null;
        try {
            html = decrypt(aesConfig, fetch(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String result = html;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null || result.isEmpty()) {
                    callback.onError();
                } else {
                    callback.onReceiveHtml(result);
                }
            }
        });
    }

    static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** The chapter's text; with an AES key the bytes are first decrypted in AESConfig's mode. */
    public static String decrypt(AESConfig aesConfig, byte[] data) throws Exception {
        if (aesConfig != null && !aesConfig.isEmpty()) {
            Cipher cipher = Cipher.getInstance(aesConfig.getMode());
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesConfig.getKey().getBytes(StandardCharsets.UTF_8), "AES"));
            data = cipher.doFinal(data);
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
