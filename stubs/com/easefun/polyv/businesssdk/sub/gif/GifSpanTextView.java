/*
 * Stand-in for the live-video SDK's chat text view (no registry serves the SDK): a text view whose
 * web links go to a listener.
 */
package com.easefun.polyv.businesssdk.sub.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GifSpanTextView extends TextView {

    public interface WebLinkClickListener {
        void webLinkOnClick(String link);
    }

    private WebLinkClickListener webLinkClickListener;

    public GifSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebLinkClickListener(WebLinkClickListener listener) {
        this.webLinkClickListener = listener;
    }
}
