package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.playback.AudioPlayer;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of beat songs (search results or a catalog): cover, song and singer, and a "use"
 * button. Tapping a row plays the song's preview (when its file is at hand) and tells the click
 * listener; "use" tells the select listener.
 */
public class BeatListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, BeatEntity beatEntity);
    }

    public interface OnItemSelectListener {
        void onItemSelect(BeatEntity beatEntity);
    }

    public interface OnBeatClickListener {
        void onBeatClick(View view, BeatEntity beatEntity);
    }

    public interface OnBeatSelectListener {
        void onBeatSelected(BeatEntity beatEntity);
    }

    private final Activity activity;
    private final RecordMaterialManager materialManager;
    private final int from;
    private final List<BeatEntity> data = new ArrayList<>();
    private String keyword = "";
    private SwipeListView listView;
    private OnItemClickListener itemClickListener;
    private OnItemSelectListener itemSelectListener;
    private OnBeatClickListener beatClickListener;
    private OnBeatSelectListener beatSelectListener;
    private AudioPlayer previewPlayer;
    private BeatEntity playingBeat;
    private boolean paused;

    public BeatListAdapter(Activity activity, RecordMaterialManager materialManager, int from) {
        this.activity = activity;
        this.materialManager = materialManager;
        this.from = from;
    }

    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    public void attachListView(SwipeListView listView) {
        setListView(listView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setOnBeatClickListener(OnBeatClickListener listener) {
        this.beatClickListener = listener;
    }

    public void setOnBeatSelectListener(OnBeatSelectListener listener) {
        this.beatSelectListener = listener;
    }

    /** Search results for a keyword, replacing the list. */
    public void setData(String keyword, List<BeatEntity> list) {
        this.keyword = keyword == null ? "" : keyword;
        setItems(list);
    }

    /** The next page of search results for a keyword. */
    public void appendData(String keyword, List<BeatEntity> list) {
        this.keyword = keyword == null ? "" : keyword;
        appendItems(list);
    }

    public void setItems(List<BeatEntity> list) {
        stopPlay();
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<BeatEntity> list) {
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<BeatEntity> getData() {
        return data;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getFrom() {
        return from;
    }

    public RecordMaterialManager getMaterialManager() {
        return materialManager;
    }

    /** A row is selected (its preview was played). */
    public boolean hasSelected() {
        for (BeatEntity entity : data) {
            if (entity.isSelect) {
                return true;
            }
        }
        return false;
    }

    /** While paused (page in the background) no preview plays. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused && previewPlayer != null) {
            previewPlayer.pause();
        }
    }

    /** The page came back: the selected row's preview goes on. */
    public void notifyResumed() {
        if (!paused && previewPlayer != null && playingBeat != null) {
            previewPlayer.start();
        }
        notifyDataSetChanged();
    }

    public void stopPlay() {
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        playingBeat = null;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        SVFrescoImageView cover;
        TextView title;
        TextView subtitle;
        TextView useButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = createRow(parent);
            holder = (Holder) convertView.getTag();
        } else {
            holder = (Holder) convertView.getTag();
        }
        final BeatEntity entity = data.get(position);
        AudioEntity audio = entity.audio;
        String cover = entity.conf != null ? (TextUtils.isEmpty(entity.conf.cover) ? entity.conf.video_cover : entity.conf.cover) : null;
        if (TextUtils.isEmpty(cover) && audio != null) {
            cover = audio.cover;
        }
        holder.cover.setImageURI(TextUtils.isEmpty(cover) ? null : Uri.parse(cover));
        holder.title.setText(audio != null ? audio.audio_name : "");
        holder.subtitle.setText(audio != null ? audio.author_name : "");
        convertView.setBackgroundColor(entity.isSelect ? 0x33FFFFFF : Color.TRANSPARENT);
        holder.useButton.setVisibility(entity.isSelect ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(v, entity);
            }
        });
        holder.useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(entity);
                }
                if (beatSelectListener != null) {
                    beatSelectListener.onBeatSelected(entity);
                }
            }
        });
        return convertView;
    }

    private View createRow(ViewGroup parent) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        int coverSize = (int) (56 * density);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder();
        holder.cover = new SVFrescoImageView(activity);
        row.addView(holder.cover, new LinearLayout.LayoutParams(coverSize, coverSize));
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        holder.title = new TextView(activity);
        holder.title.setTextColor(Color.WHITE);
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        holder.title.setSingleLine(true);
        holder.subtitle = new TextView(activity);
        holder.subtitle.setTextColor(0x99FFFFFF);
        holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        holder.subtitle.setSingleLine(true);
        texts.addView(holder.title);
        texts.addView(holder.subtitle);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.useButton = new TextView(activity);
        holder.useButton.setText("使用");
        holder.useButton.setTextColor(Color.WHITE);
        holder.useButton.setBackgroundColor(0xFFFF4D6A);
        holder.useButton.setPadding(padding, padding / 3, padding, padding / 3);
        row.addView(holder.useButton);
        row.setTag(holder);
        return row;
    }

    private void onRowClicked(View view, BeatEntity entity) {
        for (BeatEntity item : data) {
            item.isSelect = item == entity;
        }
        notifyDataSetChanged();
        playPreview(entity);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, entity);
        }
        if (beatClickListener != null) {
            beatClickListener.onBeatClick(view, entity);
        }
    }

    /** Plays the song of the row from its beat start, when the song file is at hand. */
    private void playPreview(BeatEntity entity) {
        if (paused || entity.audio == null || TextUtils.isEmpty(entity.audio.path)) {
            return;
        }
        stopPlay();
        playingBeat = entity;
        final AudioPlayer player = new AudioPlayer();
        previewPlayer = player;
        player.setLooping(true);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (previewPlayer == player && !paused) {
                    player.start();
                }
            }
        });
        player.prepare(entity.audio.path, (int) (entity.audio.getBeatStartOffset() * 1000));
    }
}
