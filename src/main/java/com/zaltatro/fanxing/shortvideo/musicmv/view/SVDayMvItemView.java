package com.zaltatro.fanxing.shortvideo.musicmv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A card of the daily MV list: cover, title, author and play count.
 */
public class SVDayMvItemView extends MvItemViewBase {

    private final TextView titleTv;
    private final TextView authorTv;
    private final TextView playNumsTv;

    public SVDayMvItemView(Context context) {
        this(context, null);
    }

    public SVDayMvItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTv = addLine(13, PRIMARY, 2);
        authorTv = addLine(11, SECONDARY, 1);
        playNumsTv = addLine(11, SECONDARY, 1);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getAuthorTv() {
        return authorTv;
    }

    public TextView getPlayNumsTv() {
        return playNumsTv;
    }
}
