package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebView;

/**
 * The in-app browser as its helpers see it: the screen, its WebView, and its message handler
 * (messages: 4 run a JS callback (obj: "fn(args)"), 6 set the title (obj: text), 7 show the share
 * dialog, 8 share at once, 13 share a screenshot, 14 share a remote image (obj: the share JSON)).
 */
public interface BrowserController {

    Activity getActivity();

    WebView getWebView();

    void sendMessage(Message message);

    /** Image of the page for shares; "" when the page gave none. */
    String getCurrentImageUrl();

    default String getDefaultImageUrl() {
        return getCurrentImageUrl();
    }

    /** Why the page was opened (e.g. "risk_control_verify"); may be null. */
    String getFrom();
}
