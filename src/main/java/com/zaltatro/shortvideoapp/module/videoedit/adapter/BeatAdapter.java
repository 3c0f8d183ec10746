/*
 * Shows a row of beat-music entries for the video editor. The row at position 0 is a fixed
 * music-library entry that opens a beat list screen for a result, and every later row draws one
 * BeatEntity. Selection is kept both in each entity's isSelect flag and in selectedIndex.
 * selectBeat and selectBeatAt rewrite the flags across the whole list, record the index and rebind
 * every row. Row clicks and title clicks on unselected beats go through selectBeat, which hands
 * the entity and holder to OnBeatSelectListener. replaceSelectedBeat swaps the entity at the
 * recorded index without redrawing.
 */
package com.zaltatro.shortvideoapp.module.videoedit.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.res.R;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ImageViewUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.LinkedList;
import java.util.List;

public class BeatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, returned live by getBeats, so outside changes to it show up here without a
     * notify call. Index 0 is taken by the music-library row and is never drawn as a beat.
     */
    private List<BeatEntity> beats = new LinkedList<>();

    /**
     * -1 means not chosen yet; getSelectedIndex then derives the index from the isSelect flags.
     */
    private int selectedIndex = -1;

    private OnBeatSelectListener listener;
    /**
     * Filter index read once in the constructor. A value of 3 sends KEY_GET_MODE 1 to the beat
     * list screen, and any other value sends 0.
     */
    private final int mode;
    private Activity activity;

    private final VideoEditView dataProvider;
    /**
     * Passed through unchanged as KEY_BEAT_FROM when the music-library row is clicked.
     */
    private int from;

    public BeatAdapter(Activity activity, int mFrom, VideoEditView dataProvider) {
        this.activity = activity;
        this.dataProvider = dataProvider;
        this.mode = dataProvider.getFilterIndex();
        this.from = mFrom;
    }

    /**
     * Null or empty input is ignored and the current beats stay. Otherwise the list is replaced in
     * place and every row rebinds, with selectedIndex left as it was.
     */
    public void setBeats(List<BeatEntity> data) {
        if (data != null && !data.isEmpty()) {
            beats.clear();
            beats.addAll(data);
            notifyDataSetChanged();
        }
    }

    public List<BeatEntity> getBeats() {
        return beats;
    }

    /**
     * Returns null for indices outside 0..size-1 instead of throwing.
     */
    private BeatEntity getBeatAt(int position) {
        return (position >= 0 && position < getItemCount()) ? beats.get(position) : null;
    }

    public void setOnBeatSelectListener(OnBeatSelectListener listener) {
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_video_change_music_layout, parent,
                false);
        // Both types inflate the same layout. Type 1 (position 0 only) gets the music-library
        // holder, and any other type gets a beat holder.
        if (viewType == 1) {
            return new MusicViewHolder(itemView);
        }
        return new BeatViewHolder(itemView);
    }

    /*
     *
     * musicTypeView
     */
    @Override
    public int getItemViewType(int position) {
        return 0 == position ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BeatViewHolder) {
            final BeatViewHolder tempViewHolder = (BeatViewHolder) holder;
            // position is captured at bind time, so a click selects the index this row had when it
            // was last bound.
            final BeatEntity data = beats.get(position);
            tempViewHolder.bindBeat(data, position);
            tempViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectBeat(position, tempViewHolder);
                }
            });
        } else if (holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            final BeatEntity data = beats.get(position);
            musicViewHolder.bindMusic(data);
            musicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatisticsReporter.onEvent("dk_beatpoint_song_click", "2", dataProvider.getAudioPath());
                    // The chosen beat comes back to the activity as a result under request code
                    // 999.
                    Bundle bundle = new Bundle();
                    bundle.putInt("KEY_BEAT_FROM", from);
                    bundle.putInt("KEY_GET_MODE", mode == 3 ? 1 : 0);
                    ActivityRouter.getInstance().openFragmentForResult(activity, "BeatListFragment",
                            bundle, 999);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return beats.size();
    }

    /**
     * Writes over the entity at the recorded selection without notifying, so the row shows the new
     * entity only after the next rebind. With no selection (-1) nothing changes.
     */
    public void replaceSelectedBeat(BeatEntity beatEntity) {
        if (selectedIndex >= 0) {
            beats.set(selectedIndex, beatEntity);
        }
    }

    /**
     * Marks only the given position as selected; for example, position 2 in a 4-item list leaves
     * flags false,false,true,false. It then passes the row's holder to the listener and rebinds
     * all rows so masks and titles follow the new flags.
     */
    public void selectBeat(int position, BeatViewHolder tempViewHolder) {
        for (int i = 0; i < getBeats().size(); i++) {
            getBeats().get(i).isSelect = i == position;
        }
        selectedIndex = position;

        if (listener != null) {
            // The listener is called only when the lookup yields an entity.
            BeatEntity data = ListUtils.safeGet(getBeats(), position);
            if (data != null) {
                listener.onBeatSelectedWithHolder(data, position, tempViewHolder);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Applies the same flag rewrite as selectBeat but calls no listener, and skips null entries. A
     * position outside the list clears every flag but is still stored as selectedIndex.
     */
    public synchronized void selectBeatAt(int position) {
        List<BeatEntity> datas = getBeats();
        for (int i = 0; i < datas.size(); i++) {
            BeatEntity beatEntity = ListUtils.safeGet(datas, i);
            if (beatEntity != null) {
                beatEntity.isSelect = i == position;
            }
        }
        selectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * 获取当前选中的位置. 默认选中第一个要特殊处理.
     */
    public int getSelectedIndex() {
        // Computed once: the first entity with isSelect set wins, or 0 if none has it (also for an
        // empty list). The result is cached until a select method changes it.
        if (selectedIndex == -1) {
            selectedIndex = 0;
            List<BeatEntity> entities = getBeats();
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i).isSelect) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    /**
     * Fixed entry at position 0. Its bound entity is ignored, and it shows the library icon and
     * label.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView nameView;
        private final View mask;

        public MusicViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            mask = itemView.findViewById(R.id.mask_view);
        }

        public void bindMusic(BeatEntity data) {
            image.setImageResource(R.drawable.dk_videoedit_music_library);
            mask.setVisibility(View.INVISIBLE);
            nameView.setEnabled(true);
            nameView.setText("曲库");
        }
    }

    public class BeatViewHolder extends RecyclerView.ViewHolder {

        public TextView loadingMask;
        /**
         * Entity last drawn by this holder; it keeps its previous value when bindBeat returns
         * early.
         */
        public BeatEntity beat;
        private final TextView title;
        private final ImageView cover;
        private final View mask;

        public BeatViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            this.title = (TextView) itemView.findViewById(R.id.tv_name);
            this.mask = itemView.findViewById(R.id.mask_view);
            this.loadingMask = (TextView) itemView.findViewById(R.id.loading_mask_view);
        }

        public void bindBeat(final BeatEntity data, final int position) {
            // Returns before touching any view when data, audio or conf is missing, so a recycled
            // row keeps its previous content.
            if (data == null)
                return;
            AudioEntity audio = data.audio;
            if (audio == null || data.conf == null) {
                return;
            }
            beat = data;
            String coverUrl;
            String audioName;


            // User audio uses img and song_name. Other audio takes the first non-empty of
            // audio.cover, conf.cover and conf.video_cover.
            if (audio.is_user_audio == 1) {
                coverUrl = audio.img;
                audioName = audio.song_name;
            } else {
                if (TextUtils.isEmpty(audio.cover)) {
                    if (TextUtils.isEmpty(data.conf.cover)) {
                        coverUrl = data.conf.video_cover;
                    } else {
                        coverUrl = data.conf.cover;
                    }
                } else {
                    coverUrl = audio.cover;
                }
                audioName = audio.audio_name;
            }

            // The tag holds the URL last requested for this ImageView, so rebinding the same beat
            // does not reload its cover.
            if (!ImageViewUtils.isTagEqual(cover, coverUrl)) {
                AppGlobal.getImageLoader().displayImage(coverUrl, cover, R.drawable.dk_pub_label_icon_defaultd_100x100);
                cover.setTag(coverUrl);
            }

            mask.setVisibility(data.isSelect ? View.VISIBLE : View.INVISIBLE);
            // Unselected rows show the loading mask with its text cleared. The selected row hides
            // it and shows the plain mask.
            loadingMask.setVisibility(data.isSelect ? View.GONE : View.VISIBLE);
            if (!data.isSelect) {
                loadingMask.setText("");
            }
            if (data.isSelect && data.has_segements) {
                Drawable topDrawable = activity.getResources().getDrawable(R.drawable.dk_videoedit_reject_audio);
                // setCompoundDrawables draws with the drawable's own bounds, so without this the
                // top icon would have no size.
                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                title.setCompoundDrawables(null, topDrawable, null, null);
                title.setEnabled(true);
                title.setText("调整片段");
                title.setTextColor(activity.getResources().getColor(R.color.dk_c_FFDD22));

            } else {
                title.setCompoundDrawables(null, null, null, null);
                title.setEnabled(true);
                title.setText(StringUtils.nullToEmpty(audioName));
                title.setTextColor(activity.getResources().getColor(R.color.fx_white));
            }


            // On the selected beat with segments it notifies the listener, and on an unselected beat
            // it selects the row. The entity is looked up again at click
            // time, so a replacement from replaceSelectedBeat is what the listener receives.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A selected beat without segments matches neither branch, so a click on its
                    // title does nothing.
                    if (data.isSelect && data.has_segements && listener != null) {
                        listener.onBeatSelected(getBeatAt(position), position);
                    } else if (!data.isSelect) {
                        selectBeat(position, BeatViewHolder.this);
                    }
                }
            });
        }
    }


    /**
     * onBeatSelectedWithHolder comes from selectBeat, through a row click or a title click on an
     * unselected beat. onBeatSelected comes only from a title click on a selected beat that has
     * segments.
     */
    public interface OnBeatSelectListener {
        void onBeatSelected(BeatEntity beat, int selectedPosition);

        void onBeatSelectedWithHolder(BeatEntity beat, int selectedPosition, BeatViewHolder holder);
    }
}
