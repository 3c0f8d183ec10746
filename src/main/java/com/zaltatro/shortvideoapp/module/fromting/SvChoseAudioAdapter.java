/*
 * Adapter for a list of song clips in which each item's width depends on the clip's length and one
 * position is shown as selected. getItemViewType buckets each AudioSegementEntity by end minus
 * start into three types, and the holder sizes itself from that type once, when it is created.
 * bindHolder stores the selected flag and the position tag on the holder before the base adapter
 * binds the data. Changing the selection redraws only the old and new rows. Clicks report the
 * adapter position, falling back to the stored tag when the holder has no position.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.Locale;

public class SvChoseAudioAdapter extends HolderAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        return createHolder(vg, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both bind overloads go through bindHolder, so the selected flag and tag are set the same
        // way whichever entry point the framework calls.
        bindHolder((SvChoseAudioHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        bindHolder((SvChoseAudioHolder) holder, position);
    }

    /**
     * Position drawn as selected; it starts at the first item.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int selectedPosition) {
        // Only the two affected rows are refreshed. Moving from 2 to 5 notifies row 2 so it is
        // drawn unselected, then row 5 so it is drawn selected. Passing the current value does
        // nothing.
        if (this.selectedPosition != selectedPosition) {
            int old = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            notifyItemChanged(old);
            notifyItemChanged(this.selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        AudioSegementEntity audioSegementEntity = (AudioSegementEntity) getItem(position);
        if (audioSegementEntity != null) {
            // 按片段时长（毫秒）区分item宽度类型
            int sec = Math.round(audioSegementEntity.getEnd() - audioSegementEntity.getStart());
            if (sec < 10000) {
                return 0;
            } else if (sec <= 20000) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 0;
        }
    }

    static class SvChoseAudioHolder extends BaseRecyclerAdapter.BaseViewHolder {
        public SeekBar audioTrackSeekBar;
        public TextView tagView;
        public TextView lengthView;
        public TextView opusView;

        /**
         * Item width plus right margin in pixels, computed once in applyLayout.
         */
        public int itemSpan = 0;
        private int oneDp;
        /**
         * Written by bindHolder before each bind and read by bindSegment to style the row.
         */
        public boolean selected;

        @Override
        public void bindData(Object data) {
            bindSegment((AudioSegementEntity) data);
        }

        public SvChoseAudioHolder(final View itemView, int viewType) {
            super(itemView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseRecyclerAdapter.OnItemClickListener mOnItemClickListener = getClickListener();
                    if (mOnItemClickListener != null) {
                        int position = getAdapterPosition();
                        Object obj = itemView.getTag();
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder
                        // is not bound; the tag written by bindHolder then supplies the last bound
                        // position.
                        if (obj != null && position == -1) {
                            position = (int) obj;
                        }
                        mOnItemClickListener.onItemClick(v, position);
                    }
                }
            });

            audioTrackSeekBar = (SeekBar) itemView.findViewById(R.id.sv_audio_track_sb);
            // The bar is display only: it is cleared and disabled here, and bindSegment sets its
            // look from the selection.
            audioTrackSeekBar.setSecondaryProgress(0);
            audioTrackSeekBar.setProgress(0);
            audioTrackSeekBar.setEnabled(false);
            tagView = (TextView) itemView.findViewById(R.id.sv_audio_end_tv);
            lengthView = (TextView) itemView.findViewById(R.id.sv_audio_len_tv);
            opusView = (TextView) itemView.findViewById(R.id.sv_opus_tv);

            applyLayout(itemView, viewType);
        }

        private void applyLayout(View itemView, int viewType) {
            Context context = itemView.getContext();
            oneDp = ScreenUtils.dp2px(context, 1.0f);
            int baseWidth = ScreenUtils.dp2px(context, 120.0f);
            int margin = ScreenUtils.dp2px(context, 5.0f);

            // The cast requires the parent to supply layout params that carry margins.
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // With a 120dp base, type 0 is 96dp wide, type 1 is 120dp and type 2 is 195dp, and
            // each is followed by a 5dp right margin. All values are converted to pixels first.
            if (viewType == 0) {
                lp.width = (int) (baseWidth * (0.80f));
            } else if (viewType == 1) {
                lp.width = baseWidth;
            } else {
                lp.width = (int) (baseWidth * (1.625f));
            }

            itemSpan = lp.width + margin;

            lp.rightMargin = margin;
            itemView.setLayoutParams(lp);
        }

        public void bindSegment(AudioSegementEntity audioSegement) {
            if (audioSegement != null) {
                // Cleared first so a recycled holder does not keep the previous clip's tag. A
                // climax tag takes priority over a hot tag, and with neither the tag view is
                // hidden.
                tagView.setText("");
                if (audioSegement.isClimax()) {
                    tagView.setText("高潮");
                } else if (audioSegement.isHot()) {
                    tagView.setText("热门");
                }
                if (TextUtils.isEmpty(tagView.getText())) {
                    tagView.setVisibility(View.GONE);
                } else {
                    tagView.setVisibility(View.VISIBLE);
                }
                // Integer division truncates, so a 15800 ms clip is shown as 15s.
                int len = (audioSegement.getEnd() - audioSegement.getStart()) / 1000;
                lengthView.setText(String.format(Locale.getDefault(), "%ds", len));
                opusView.setText(String.format(Locale.getDefault(), "已有%d个作品", audioSegement.getOpus()));

                // Selected rows show a full secondary track and no thumb offset; unselected rows
                // show an empty track and a 1dp thumb offset. The enabled flags switch the state
                // the three views draw in.
                audioTrackSeekBar.setSecondaryProgress(selected ? 100 : 0);
                audioTrackSeekBar.setProgress(0);
                audioTrackSeekBar.setThumbOffset(selected ? 0 : oneDp);
                tagView.setEnabled(selected);
                audioTrackSeekBar.setEnabled(selected);
                lengthView.setEnabled(selected);
            }
        }
    }

    public SvChoseAudioHolder createHolder(ViewGroup vg, int viewType) {
        View itemView = LayoutInflater.from(vg.getContext())
                .inflate(R.layout.sv_chose_audio_from_ting_adapter_item_layout, vg, false);
        return new SvChoseAudioHolder(itemView, viewType);
    }

    public void bindHolder(SvChoseAudioHolder holder, int position) {
        // Selection and tag are set before the base adapter binds the row's data.
        holder.selected = selectedPosition == position;
        holder.itemView.setTag(position);
        super.onBindViewHolder(holder, position);
    }
}
