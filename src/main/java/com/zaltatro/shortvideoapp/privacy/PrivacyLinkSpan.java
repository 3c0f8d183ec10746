/*
 * Clickable span for the privacy dialog's links: it draws them in blue with no underline and, on
 * tap, passes its URL and context to PageRouter.openBrowserWithMore.
 */
package com.zaltatro.shortvideoapp.privacy;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.PageRouter;

public class PrivacyLinkSpan extends ClickableSpan {

    private final Context context;
    private final String  title;
    private final String  url;

    public PrivacyLinkSpan(Context context, String title, String url) {
        this.context = context;
        this.title = title;
        this.url = url;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the default link colour and underline are replaced by these
        // settings.
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#0090ff"));
    }

    @Override
    public void onClick(View widget) {
        PageRouter.openBrowserWithMore(this.context, url,false);
    }
}
