/*
 * Non-cancelable dialog asking the user to accept the user agreement and privacy policy. Its body
 * is an HTML string: toHtmlText prepares the spacing, and parseLinks turns it into styled text
 * where each link becomes a PrivacyLinkSpan that hands its URL to PageRouter. Agree stores a flag
 * through SpUtils under the key "sv_privacy", then notifies the callback and dismisses; disagree
 * only notifies and dismisses. The static show, isAgreed and saveAgreed let callers check the
 * stored flag before showing the dialog.
 */
package com.zaltatro.shortvideoapp.privacy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.utils.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener{

    private TextView titleView;
    private TextView contentView;
    private View agreeButton;
    private View disagreeButton;
    private DialogUtils.DialogCallback listener;
    private Context context;

    public PrivacyDialog(Context context, DialogUtils.DialogCallback listener) {
        super(context, R.style.Fanxing_Custom_Dialog);
        // The owner activity is only set when the context is an Activity.
        if(context instanceof Activity){
            Activity activity = (Activity)context;
            setOwnerActivity(activity);
        }
        // Back press and outside taps cannot dismiss it, so the user has to pick one of the two
        // buttons.
        setCancelable(false);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_privacy_notice_dialog_layout);
        titleView = (TextView)findViewById(R.id.privacy_notice_dialog_title);
        contentView = (TextView)findViewById(R.id.privacy_notice_dialog_content);
        // Both buttons are cast to TextView, so the layout must declare them as TextViews or the
        // cast throws.
        agreeButton = (TextView)findViewById(R.id.privacy_notice_dialog_agree);
        disagreeButton =(TextView)findViewById(R.id.privacy_notice_dialog_disagree);

        // Each paragraph starts with eight &nbsp; as an indent that fromHtml keeps; the linked
        // titles are in 《》, which parseLinks strips when it builds each span's title.
        contentView.setText(parseLinks(this.context, toHtmlText("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;感谢您信任并使用示例应用，在您使用示例应用服务前，请认真阅读"
                + "<a href=\"http://m.app.example/staticPub/activity/app/views/index.html\">《用户协议》</a>"
                + "和<a href=\"http://m.app.example/html/privacy.html\">《隐私政策》</a>的全部内容，以了解用户权利义务和个人信息处理规则。<br><br>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;我们将严格按照<a href=\"http://m.app.example/staticPub/activity/app/views/index.html\">《用户协议》</a>"
                + "和<a href=\"http://m.app.example/html/privacy.html\">《隐私政策》</a>为您提供服务，并在使用过程中用领先的安全技术保护您的个人信息。<br><br>"
                + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;如您同意，请点击“同意”使用我们的服务。")));
        // LinkMovementMethod is needed for the clickable spans to get taps; the transparent
        // highlight hides the tap background.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);
        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);
    }

    /**
     * Unescapes entities first so escaped markup becomes real tags. Spaces outside tags then
     * become &nbsp;, which keeps fromHtml from collapsing them. Spaces inside tags stay plain so
     * attributes such as href still parse.
     */
    private String toHtmlText(String text) {
        // Example for the loop below: "a b<a href=x>" becomes "a&nbsp;b<a href=x>".
        String htmlText = text.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("\n", "<" + "br" + ">").replace("\r\n", "<" + "br" + ">");
        char[] chs = htmlText.toCharArray();
        StringBuilder sb = new StringBuilder();
        // Tracks whether the scan is between '<' and '>'; there is no nesting, so any '>' ends tag
        // mode.
        boolean isTag = false;
        for (char ch : chs) {
            switch (ch) {
                case '<':
                    isTag = true;
                    sb.append(ch);
                    break;
                case '>':
                    isTag = false;
                    sb.append(ch);
                    break;
                case ' ':
                    if (!isTag) {
                        sb.append("&nbsp;");
                    } else {
                        sb.append(" ");
                    }
                    break;
                default:
                    sb.append(ch);
                    break;
            }
        }
        return sb.toString();
    }

    public static Spanned parseLinks(Context context, String content) {
        Spanned htmlContent;
        // On N and later the legacy mode gives the same parsing as the one-argument fromHtml used
        // on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlContent = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        } else {
            htmlContent = Html.fromHtml(content);
        }
        // Copied into a mutable builder so the link spans can be replaced.
        final SpannableStringBuilder strBuilder = new SpannableStringBuilder(htmlContent);
        URLSpan[] urlSpans = strBuilder.getSpans(0, htmlContent.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = strBuilder.getSpanStart(span);
            int end = strBuilder.getSpanEnd(span);
            int flags = strBuilder.getSpanFlags(span);
            if(Logger.debug) Logger.logInfo("PrivacyUtil", "start: " + start + ", end: " + end + ", flags: "+ flags);
            // The old URLSpan is removed before the new span goes onto the same range with the
            // same flags, so a tap reaches only the PrivacyLinkSpan.
            strBuilder.removeSpan(span);
            final String url = span.getURL();
            // The title is the linked text without its brackets, e.g. 《用户协议》 becomes 用户协议.
            final String title = strBuilder.subSequence(start, end).toString().replace("《", "").replace("》", "");
            strBuilder.setSpan(new PrivacyLinkSpan(context, title, url), start, end, flags);
        }
        return strBuilder;
    }

    public static void show(Activity activity, DialogUtils.DialogCallback listener){
        PrivacyDialog privacyDialog = new PrivacyDialog(activity, listener);
        // The dialog is shown only when the activity is not finishing.
        if(!activity.isFinishing())
            privacyDialog.show();
    }

    public static void saveAgreed(boolean showed){
        SpUtils.put(BaseCommonApplication.getAppContext(), "sv_privacy", showed);
    }

    public static boolean isAgreed(boolean def){
        // Returns def when nothing is stored; the cast expects SpUtils to return a Boolean.
        return (boolean)SpUtils.get(BaseCommonApplication.getAppContext(), "sv_privacy", def);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.privacy_notice_dialog_agree) {
            // The flag is saved before the callback runs, so isAgreed already returns true inside
            // onAgree.
            saveAgreed(true);
            if(listener != null)
                listener.onAgree(this);
            this.dismiss();

        }
        else if(id == R.id.privacy_notice_dialog_disagree){
            // Disagree writes nothing, so any flag stored earlier stays as it was.
            if(listener != null)
                listener.onDisagree(this);
            this.dismiss();
        }
    }
}
