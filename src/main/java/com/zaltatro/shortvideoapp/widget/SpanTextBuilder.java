package com.zaltatro.shortvideoapp.widget;

import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder whose appends chain: plain text with append, styled text with
 * appendSpan (the span covers just the appended text).
 */
public class SpanTextBuilder extends SpannableStringBuilder {

    public SpanTextBuilder() {
        super();
    }

    public SpanTextBuilder(CharSequence text) {
        super(text);
    }

    @Override
    public SpanTextBuilder append(CharSequence text) {
        super.append(text == null ? "" : text);
        return this;
    }

    /**
     * Appends text with one span over it.
     *
     * @param flags Spanned flags, e.g. Spanned.SPAN_INCLUSIVE_EXCLUSIVE
     */
    public SpanTextBuilder appendSpan(CharSequence text, Object span, int flags) {
        if (text == null) {
            return this;
        }
        int start = length();
        super.append(text);
        if (span != null && text.length() > 0) {
            setSpan(span, start, length(), flags);
        }
        return this;
    }
}
