package com.zaltatro.fanxing.shortvideo.musicmv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A card of the music MV list: the song's cover, its name and how many videos use it.
 */
public class SVMusicInfoChildItemView extends MvItemViewBase {

    private final TextView nameTv;
    private final TextView countTv;

    public SVMusicInfoChildItemView(Context context) {
        this(context, null);
    }

    public SVMusicInfoChildItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nameTv = addLine(13, PRIMARY, 1);
        countTv = addLine(11, SECONDARY, 1);
    }

    public TextView getNameTv() {
        return nameTv;
    }

    public TextView getCountTv() {
        return countTv;
    }
}
