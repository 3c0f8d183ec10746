/*
 * A clickable span for a nickname: when tapped it reports the nickname and kugouId to a listener,
 * and it draws in a fixed color with no underline. buildSpannable wraps the nickname in a
 * SpannableString with this span over all of it.
 */
package com.zaltatro.shortvideoapp.common;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NicknameClickSpan extends ClickableSpan {
    private int linkColor = Color.parseColor("#FFDD22");
    private boolean underlined = false;
    private OnNicknameClickListener clickListener;
    private String nickName;
    private long kugouId;

    public interface OnNicknameClickListener {
        void onNicknameClick(String nickName, long kugouId);
    }

    public NicknameClickSpan(OnNicknameClickListener onSpanClick, String nickName, long kugouId) {
        this.clickListener = onSpanClick;
        this.nickName = nickName;
        this.kugouId = kugouId;
    }

    @Override
    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onNicknameClick(nickName, kugouId);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // Applied after the superclass so these values override its link color and underline;
        // underlined is never set to true in this class.
        ds.setColor(linkColor);
        ds.setUnderlineText(underlined);
    }

    public void setLinkColor(int color) {
        this.linkColor = color;
    }

    public SpannableString buildSpannable() {
        // A null name gives an empty string, and a zero-length string gets no span. For "Amy" the
        // span covers 0 to 3, and the exclusive bounds keep text inserted at either end outside
        // it.
        String text = (nickName != null) ? nickName : "";
        SpannableString spanString = new SpannableString(text);

        int len = spanString.length();
        if (len > 0) {
            spanString.setSpan(this, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanString;
    }
}
