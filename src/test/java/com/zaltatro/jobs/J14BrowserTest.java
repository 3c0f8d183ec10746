package com.zaltatro.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.shortvideoapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: the in-app browser opened by PageRouter loads its URL with its bridges; title, share, copy, back. */
@RunWith(RobolectricTestRunner.class)
public class J14BrowserTest {

    private static final String URL = "https://h5.example.com/act/index.html";

    @Test
    public void browserLoadsUrlAnswersPageAndGoesBackInHistoryThenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PageRouter.openBrowser(host, URL);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = browser.getWebView();
        ShadowWebView web = shadowOf(webView);
        assertEquals(URL, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().contains(" kgshortvideo/6."));
        assertNotNull(web.getJavascriptInterface("hijeck_caller"));
        assertNotNull(web.getJavascriptInterface("fxshare"));

        // The page sends a command through prompt(): set the title.
        Class<?> receiverType = ReflectionHelpers.loadClass(
                JsPromptResult.class.getClassLoader(), "android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(),
                new Class<?>[] {receiverType}, (proxy, method, args) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class,
                ClassParameter.from(receiverType, receiver));
        web.getWebChromeClient().onJsPrompt(webView, URL,
                "{\"cmd\":6,\"jsonStr\":{\"title\":\"Summer event\"}}", "", result);
        assertEquals("true", result.getStringResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Summer event", String.valueOf(browser.getTitle()));

        // More > copy link puts the page address on the clipboard.
        View more = browser.getTitleBar().getTopRightLayout().getChildAt(
                browser.getTitleBar().getTopRightLayout().getChildCount() - 1);
        ServerHost.tap(more);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ServerHost.tap(popup.getContentView().findViewById(R.id.copy_layout));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertFalse(popup.isShowing());

        // More > share: the page gives no share config (no script runs), so the default share dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ServerHost.tap(more);
        ServerHost.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(share);
        assertTrue(share.isShowing());
        ViewGroup channels = (ViewGroup) share.findViewById(com.zaltatro.shortvideo.R.id.gridlayout);
        assertTrue(channels.getChildCount() > 0);
        share.dismiss();

        // The page's file input on a phone with no file picker: the page is answered (no file), so its next upload works.
        boolean[] answered = {false};
        web.getWebChromeClient().onShowFileChooser(webView, uris -> answered[0] = uris == null, null);
        assertTrue(answered[0]);

        // The page asks for the location: the user is asked first, and a refusal reaches the page.
        Boolean[] allowed = {null};
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(URL, (origin, allow, retain) -> allowed[0] = allow);
        assertEquals(null, allowed[0]);
        ServerHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Boolean.FALSE, allowed[0]);

        // Back goes back in the page history first, then closes the browser.
        web.setCanGoBack(true);
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        web.setCanGoBack(false);
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }
}
