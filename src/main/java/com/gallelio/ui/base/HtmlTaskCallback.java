package com.gallelio.ui.base;

/** Hears, on the main thread, the chapter HtmlThread fetched. */
public interface HtmlTaskCallback {
    void onReceiveHtml(String html);

    void onError();
}
