package com.zaltatro.fanxing.modul.verifycode.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.fanxing.modul.verifycode.entity.EventVerifyCode;
import com.zaltatro.fanxing.modul.verifycode.entity.ThirdVerifyInfo;

import de.greenrobot.event.EventBus;

/**
 * Shows the server's verify-code page (extra "jsurl") in a web view. The page reports through the
 * JavaScript object "KgVerify": verifySuccess(ticket) ends with RESULT_OK and the ThirdVerifyInfo
 * in the "result" extra, verifyFail(message) and close() end with RESULT_CANCELED. Each end is
 * also posted as an EventVerifyCode.
 */
public class KgVerifyPopupActivity extends Activity {

    private WebView webView;
    private boolean ended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("jsurl");
        if (TextUtils.isEmpty(url)) {
            end(EventVerifyCode.FAILED, null);
            return;
        }
        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new VerifyBridge(), "KgVerify");
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        end(EventVerifyCode.CLOSED, null);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.removeJavascriptInterface("KgVerify");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void end(int what, String ticket) {
        if (ended) {
            return;
        }
        ended = true;
        if (what == EventVerifyCode.PASSED) {
            ThirdVerifyInfo info = new ThirdVerifyInfo(ticket);
            Intent data = new Intent();
            data.putExtra("result", info);
            setResult(RESULT_OK, data);
            EventBus.getDefault().post(new EventVerifyCode(what, info));
        } else {
            setResult(RESULT_CANCELED);
            EventBus.getDefault().post(new EventVerifyCode(what, null));
        }
        finish();
    }

    private class VerifyBridge {
        @JavascriptInterface
        public void verifySuccess(final String ticket) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    end(EventVerifyCode.PASSED, ticket);
                }
            });
        }

        @JavascriptInterface
        public void verifyFail(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    end(EventVerifyCode.FAILED, null);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    end(EventVerifyCode.CLOSED, null);
                }
            });
        }
    }
}
