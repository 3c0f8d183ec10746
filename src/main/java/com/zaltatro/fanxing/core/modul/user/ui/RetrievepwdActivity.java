/*
 * Shows the password-reset web page in a WebView that fills the activity, with JavaScript, DOM
 * storage, an app cache in a private directory and wide-viewport scaling turned on. Links the page
 * follows load in the same WebView, and the back key steps back through the WebView's history
 * before the base activity handles it.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;

public class RetrievepwdActivity extends BaseUIActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAsUpEnabled(true);
        setTitle("手机找回密码");
        webView=new WebView(this);
        setContentView(webView);
        // Any exception during setup is printed and reported with a toast, leaving an empty
        // WebView on screen.
        try {
            WebSettings settting = webView.getSettings();
            //设置webview支持javascript脚本
            settting.setJavaScriptEnabled(true);
            settting.setJavaScriptCanOpenWindowsAutomatically(true);
            //支持webview缩放到适合屏幕的大小
            settting.setSupportZoom(true);
            settting.setDomStorageEnabled(true);
            settting.setAppCacheEnabled(true);
            // 8 * 1024 * 1024 bytes sets an 8 MB cache limit.
            settting.setAppCacheMaxSize(8 * 1024 * 1024);
            String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            settting.setAppCachePath(appCachePath);
            settting.setAllowFileAccess(true);
            settting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settting.setUseWideViewPort(true);
            settting.setLoadWithOverviewMode(true);
            //加载外部网页
            webView.loadUrl("https://h5.app.example/apps/reset-pwd/dist/#/index");
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning true after the load keeps every navigation inside this view.
                    view.loadUrl(url); //使用当前webView处理跳转
                    return true; //true表示此事件在此被处理
                }
            });
            webView.setWebChromeClient(new WebChromeClient());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.makeTextToast(this, "出错了~,请稍后重试!");
        }
    }
    /**
     * Returns true when the back key was used to go back in the web history; for any other key, or
     * when there is no earlier page, the base class decides.
     */
    @Override
    protected boolean onKeyDownIntercept(int keyCode,KeyEvent event)
    {
        boolean isIntercept=false;
        //按返回键，返回上一级网页
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            //返回上一页面
            webView.goBack();
            isIntercept=true;
        }
        else {
            isIntercept=super.onKeyDownIntercept(keyCode,event);
        }
        return isIntercept;
    }
}
