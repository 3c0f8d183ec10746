/*
 * List adapter that shows audio catalogs as icon-and-name rows. Tapping a row stops current
 * playback and opens either the singer catalogs screen or the catalog detail screen. The mode,
 * record duration and filter given at construction are forwarded to the opened screen, which is
 * started for a result with request code 1001.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.ui.AudioCatalogDetailActivity;
import com.zaltatro.fanxing.shortvideo.song.ui.SingerCatalogsActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.R;

public class AudioCatalogAdapter extends BaseListAdapter<AudioCatalog> {

    private Activity activity;
    /**
     * The record duration, filter and mode are fixed at construction and copied into every intent
     * under "cur_record_duration", "audio_filter" and "audio_mode".
     */
    private int                    recordDuration;
    private int                    filter;
    private int                    mode;

    public AudioCatalogAdapter(Activity activity, int mode, int recordDuration, int filter) {
        this.activity = activity;
        this.mode = mode;
        this.filter = filter;
        this.recordDuration = recordDuration;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CatalogViewHolder viewHold;
        // New rows get a holder stored in the view's tag; recycled rows reuse it, so findViewById
        // runs once per row view.
        if (view == null) {
            viewHold = new CatalogViewHolder();
            // With a null root, the layout's own root layout parameters are not applied.
            view = LayoutInflater.from(activity).inflate(R.layout.fx_sv_audio_catalogs_item, null);
            viewHold.icon = (ImageView) view.findViewById(R.id.fx_sv_audio_catalogs_icon);
            viewHold.name = (TextView) view.findViewById(R.id.fx_sv_audio_catalogs_name);
            view.setTag(viewHold);
        } else {
            viewHold = (CatalogViewHolder) view.getTag();
        }
        final AudioCatalog audioCatalog = getItem(position);
        // A null item leaves a recycled row showing its previous content and click listener.
        if (audioCatalog != null) {
            AppGlobal.getImageLoader().display(audioCatalog.ico, viewHold.icon,R.drawable.fx_sv_round_default);
            viewHold.name.setText(audioCatalog.name);
            // The listener is replaced on every bind so it captures the item now at this position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is stopped before either screen opens.
                    AudioPlaybackManager.getInstance().stop();
                    // Flag 1 opens singer catalogs with only the title and the forwarded settings;
                    // any other flag opens the detail screen with type 1, the catalog id and the
                    // flag itself.
                    if (audioCatalog.flag == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("title", audioCatalog.name);
                        intent.setClass(activity,SingerCatalogsActivity.class);
                        intent.putExtra("audio_mode", mode);
                        intent.putExtra("cur_record_duration", recordDuration);
                        intent.putExtra("audio_filter",filter);
                        activity.startActivityForResult(intent, 1001);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        intent.putExtra("title", audioCatalog.name);
                        intent.putExtra("catalog_id", audioCatalog.id);
                        intent.putExtra("flag", audioCatalog.flag);
                        intent.putExtra("audio_mode", mode);
                        intent.putExtra("cur_record_duration", recordDuration);
                        intent.putExtra("audio_filter",filter);
                        intent.setClass(activity, AudioCatalogDetailActivity.class);
                        activity.startActivityForResult(intent, 1001);
                    }
                    // Reported after either launch.
                    StatisticsReporter.onEvent("dk_audio_tab_music_classify");
                }
            });
        }
        return view;
    }

    /**
     * Cached in each row's tag to avoid repeated view lookups.
     */
    static class CatalogViewHolder {
        ImageView icon;
        TextView name;
    }

}
