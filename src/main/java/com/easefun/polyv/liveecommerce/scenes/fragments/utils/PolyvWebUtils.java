/*
 * Opens a web address in whichever activity handles a VIEW intent, adding an https scheme when the
 * string lacks one.
 */
package com.easefun.polyv.liveecommerce.scenes.fragments.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PolyvWebUtils {

    /**
     * 打开网站的url
     *
     * @param url
     */
    public static void openWebLink(String url, Context context) {
        Intent intent = new Intent();
        if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }

}
