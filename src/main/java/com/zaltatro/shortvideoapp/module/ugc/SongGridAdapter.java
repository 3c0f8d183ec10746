/*
 * Lays a song list out as grid rows, each row view holding numColumns cells filled from the
 * wrapped SongListAdapter. numColumns is shared state set on each call: getCount makes it 3 for
 * list type 6 and 1 otherwise, getView forces 1 for rows of view type 2, and bindLine reads it to
 * map a row to item positions.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltatro.fanxing.shortvideo.song.adapter.SongListAdapter;
import com.zaltatro.shortvideo.common.base.GridAdapterWrapper;
import com.zaltatro.shortvideoapp.R;

public class SongGridAdapter extends GridAdapterWrapper<SongListAdapter> {

    public static int oneHourMillis = 60 * 60 * 1000;

    public SongGridAdapter(
            Context context,
            SongListAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public int getCount() {
        if (getAdapter().getListType() == 6) {
            numColumns = 3;
        } else {
            numColumns = 1;
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 2) {
            numColumns = 1;
        }
        return super.getView(position, convertView, parent);
    }

    //将当前行里的值添加到行View中
    @Override
    protected ViewGroup bindLine(int position, View lineView, ViewGroup parent) {
        // A row maps to items numColumns * position + i. With 3 columns and 7 items, row 2 binds
        // item 6; realPos 7 then equals the count, so fillEmptyCell runs and the loop stops. A
        // position past the count throws UnknownError.
        BaseAdapter adapter = getAdapter();
        int dataCount = adapter.getCount();
        ViewGroup linearLayout = (ViewGroup) lineView;
        int childNum = linearLayout.getChildCount();
        for (int i = 0; i < numColumns; ++i) {
            final int realPos = numColumns * position + i;
            if (realPos == dataCount) {
                fillEmptyCell(linearLayout, realPos);
                break;
            } else if (realPos > dataCount) {
                throw new UnknownError("unknowError");
            }
            // The child already at index i is offered for reuse before the row is cleared at i ==
            // 0 and rebuilt in column order.
            View convertView = adapter.getView(
                    realPos, linearLayout.getChildAt(i), linearLayout);
            final int spacePixel = context.getResources().getDimensionPixelOffset(
                    R.dimen.fx_common_5dp);

            prepareChild(parent, convertView);
            applySpacing(convertView, realPos, numColumns, spacePixel);

            // Click binding receives both the row position and the item position.
            bindItemClick(convertView, position, realPos);

            if (i == 0 && childNum != 0) {
                linearLayout.removeAllViews();
            }

            //为焦点支持做的准备工作
            convertView.setFocusable(true);
            convertView.setClickable(true);
            if (convertView instanceof ViewGroup) {
                ((ViewGroup) convertView).
                        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            linearLayout.addView(convertView);
        }
        return linearLayout;
    }
}
