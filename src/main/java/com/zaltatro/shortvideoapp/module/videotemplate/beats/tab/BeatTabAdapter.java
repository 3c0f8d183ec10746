/*
 * Feeds a beat-picker list with a fixed music-library entry at position 0 followed by beat
 * entries, each drawn by one of two view holders chosen by position. setBeats replaces the data
 * and reports the first entry already marked selected. Tapping a beat goes through selectBeat,
 * which leaves only that entry's isSelect flag set and notifies the listener before redrawing.
 * Tapping the first entry opens the beat list screen with the stored source value, while taps on a
 * beat's function icon are forwarded to the listener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.tab;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.LinkedList;
import java.util.List;

public class BeatTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Callbacks to the hosting screen; pos is the adapter position, which counts the music-library
     * entry at 0.
     */
    public static interface OnBeatActionListener {
        void onBeatSelected(BeatEntity item, int pos);

        void onBeatFunctionClick(BeatEntity item, int pos);
    }

    private int selectedPosition = -1;
    /**
     * Once setBeats has run, holds the music-library placeholder at index 0 followed by the
     * caller's beats.
     */
    private List<BeatEntity> beats = new LinkedList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holder types share one item layout and differ only in how they bind it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_beat_item_layout, parent, false);
        if (viewType == 1) {
            return new MusicViewHolder(view);
        }
        return new BeatViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the music-library entry, because setBeats inserts a blank entity there;
        // every other position is a beat.
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Source value passed along to the beat list screen when the music-library entry is tapped.
     */
    private int from;

    public BeatTabAdapter(int from) {
        this.from = from;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private final View maskView;
        View funcView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            funcView = itemView.findViewById(R.id.iv_func);
        }

        /**
         * Ignores its data and draws a fixed cover and label, hiding the mask and the function
         * icon.
         */
        public void bind(BeatEntity data) {
            cover.setImageResource(R.drawable.dk_quku);
            maskView.setVisibility(View.INVISIBLE);
            name.setEnabled(true);
            name.setText("曲库");
            funcView.setVisibility(View.GONE);
        }
    }

    class BeatViewHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private final View maskView;
        private final View shadowView;
        View funcView;

        public BeatViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            name = (TextView) itemView.findViewById(R.id.tv_name);
            maskView = itemView.findViewById(R.id.mask_view);
            shadowView = itemView.findViewById(R.id.v_shadow);
            funcView = itemView.findViewById(R.id.iv_func);
        }

        public void bind(BeatEntity data) {
            // Entries without audio or conf show an empty cover and name.
            if (data.audio == null|| data.conf==null) {
                this.cover.setImageDrawable(null);
                this.cover.setTag(null);
                maskView.setVisibility(data.isSelect ? View.VISIBLE : View.INVISIBLE);
                shadowView.setVisibility(data.isSelect ? View.VISIBLE : View.INVISIBLE);
                name.setText("");
                return;
            }
            // Cover falls back from the audio cover to the conf cover and then to video_cover; for
            // example, an entry with both cover fields empty shows conf.video_cover.
            String cover = "";
            if (TextUtils.isEmpty(data.audio.cover)) {
                if (TextUtils.isEmpty(data.conf.cover)) {
                    cover = data.conf.video_cover;
				}else {
					cover = data.conf.cover;
				}
            } else {
                cover = data.audio.cover;
            }
            // The URL is kept in the view's tag so a rebind with the same cover skips reloading
            // the image; the empty branch above clears the tag so the next real cover is loaded.
            if (!ViewUtils.isTagEqual(this.cover, cover)) {
                AppGlobal.getImageLoader().displayImage(cover, this.cover, R.color.fx_sv_img_emtry);
                this.cover.setTag(cover);
            }
            // Mask and shadow together mark the selected entry.
            maskView.setVisibility(data.isSelect ? View.VISIBLE : View.INVISIBLE);
            shadowView.setVisibility(data.isSelect ? View.VISIBLE : View.INVISIBLE);

            name.setEnabled(true);
            name.setText(data.audio.audio_name);
        }
    }

    private List<BeatEntity> getBeats() {
        return beats;
    }

    /**
     * Returns null instead of throwing for a position outside the list.
     */
    private BeatEntity getBeatAt(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return beats.get(position);
    }

    /**
     * Inserts a blank entity at index 0 of the passed list itself before copying it, so the
     * caller's list grows by one; then the first entry with isSelect set is reported. For input
     * [A, B] with B selected, the adapter holds [blank, A, B] and reports B at position 2.
     */
    public void setBeats(List<BeatEntity> beats) {
        this.beats.clear();
        beats.add(0, new BeatEntity());
        this.beats.addAll(beats);
        notifyDataSetChanged();
        // Stops at the first selected entry, so only one selection is reported even if several are
        // flagged; nothing is reported when none is flagged.
        for (int i = 0; i < this.beats.size(); i++) {
            BeatEntity beatTemplate = this.beats.get(i);
            if(!beatTemplate.isSelect) {
                continue;
            }
            if(listener != null) {
                listener.onBeatSelected(beatTemplate, i);
            }
            break;
        }
    }

    private OnBeatActionListener listener;

    public void setListener(OnBeatActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BeatViewHolder) {
            final BeatViewHolder tempViewHolder = (BeatViewHolder) holder;
            BeatEntity data = beats.get(position);
            tempViewHolder.bind(data);
            tempViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured at bind time; selectBeat updates the flags and
                    // redraws every row.
                    selectBeat(position);
                }
            });
            tempViewHolder.funcView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Looks the entry up at click time, so it is null if the list has shrunk
                        // below this position.
                        listener.onBeatFunctionClick(getBeatAt(position), position);
                    }
                }
            });
        } else if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            BeatEntity data = beats.get(position);
            musicViewHolder.bind(data);
            musicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records a statistics event before opening the beat list.
                    StatisticsReporter.onEvent("dk_shoot_beatpoint_select", "2", "", "");
                    Bundle bundle = new Bundle();
                    bundle.putInt(BeatListFragment.BEAT_FROM_KEY,from);
                    BeatListFragment.start(v.getContext(), bundle);
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        return beats.size();
    }

    /**
     * Clears isSelect on every entry except the one at position, reports that entry, then redraws
     * all rows so masks and shadows match the new flags; position must lie inside the list or the
     * get throws.
     */
    public void selectBeat(int position) {

        for (int i = 0; i < getBeats().size(); i++) {
            getBeats().get(i).isSelect = i == position;
        }
        selectedPosition = position;
        if(listener != null) {
            listener.onBeatSelected(getBeats().get(position), position);
        }
        // Notification comes after the listener call, so the listener sees the updated flags
        // before the rows redraw.
        notifyDataSetChanged();
    }

}
