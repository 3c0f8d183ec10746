/*
 * Debug screen that lists the segments of a beat's audio and plays the one that is tapped.
 * onCreate reads a BeatEntity from the intent, requests its segments by album audio id and, on
 * success, hands them to the adapter of a vertical RecyclerView. Tapping a row prepares the shared
 * SegmentPlayer with the audio path and that segment's start and end, and the prepared listener
 * then starts playback. onDestroy releases the player.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.protocol.ProtocolCallbacks;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol.AudioSegmentProtocol;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.pager.player.SegmentPlayer;

import java.util.List;

public class DebugSmartAudioActivity extends Activity implements View.OnClickListener {


    private RecyclerView recyclerView;
    /**
     * One player serves the whole screen; each tap prepares it again for a new range.
     */
    SegmentPlayer audioPlayer = new SegmentPlayer();
    SegmentAdapter segmentAdapter = new SegmentAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        // The extra must be present, because beatEntity.audio is dereferenced here and again on
        // every tap.
        final BeatEntity beatEntity = getIntent().getParcelableExtra("KEY_BEAT_ENTITY");

        // Segments arrive through this callback; a network error or a failure leaves the list
        // empty and shows nothing.
        new AudioSegmentProtocol(this).request(beatEntity.audio.albumAudioId, new ProtocolCallbacks.ListCallback<AudioSegementEntity>() {
            @Override
            public void onSuccess(List<AudioSegementEntity> list) {
                segmentAdapter.setData(list);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer integer, String s) {

            }
        });
        // The adapter is attached after the request is sent, so rows appear only once onSuccess
        // supplies data.
        recyclerView = (RecyclerView) findViewById(R.id.de);
        recyclerView.setAdapter(segmentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        segmentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                // The position indexes the adapter's current item list, the same list that
                // onBindViewHolder reads.
                AudioSegementEntity data = segmentAdapter.getItems().get(position);
                audioPlayer.prepare(beatEntity.audio.path, data.getStart(), data.getEnd());
            }
        });
        // Playback starts only when preparation finishes, so a tapped segment plays once the
        // player reports ready rather than at the moment of the tap.
        audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPlayer.start();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public void onClick(View view) {


    }

    /**
     * Rows show each segment's start and end, and every holder receives the adapter's click
     * listener.
     */
    class SegmentAdapter extends BaseRecyclerAdapter<AudioSegementEntity, SegmentViewHolder> {

        @Override
        public SegmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SegmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.a7, parent, false));
        }

        @Override
        public void onBindViewHolder(SegmentViewHolder holder, int position) {
            holder.bind(getItems().get(position));
            // Setting the listener on every bind means a recycled holder still reports clicks
            // through the listener the activity set.
            holder.setOnItemClickListener(getOnItemClickListener());
        }
    }

    /**
     * Typed as BaseViewHolder<Object>, so bindItem casts to AudioSegementEntity and must only
     * receive that type.
     */
    class SegmentViewHolder extends BaseRecyclerAdapter.BaseViewHolder<Object> {
        private final TextView startText;
        private final TextView endText;

        @Override
        public void bindItem(Object o) {
            bind((AudioSegementEntity) o);
        }

        public SegmentViewHolder(View itemView) {
            super(itemView);
            startText = (TextView) itemView.findViewById(R.id.eo);
            endText = (TextView) itemView.findViewById(R.id.ep);
        }

        public void bind(AudioSegementEntity data) {

            // Appending an empty string turns whatever getStart returns into text; a start of 1500
            // shows as "1500".
            startText.setText(data.getStart() + "");
            endText.setText(data.getEnd() + "");

        }
    }
}
