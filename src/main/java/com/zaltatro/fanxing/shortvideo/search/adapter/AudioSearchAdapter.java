/*
 * Presents audio search results as list rows that show the name, singer or nickname, work count
 * and cover, each with a play button that previews the audio. Tapping a cover finds the matching
 * item by hash among the adapter items. It then either resumes the globally current audio through
 * AudioPlaybackManager, or stops it and asks RecordMaterialManager to download and play the tapped
 * audio, mirroring progress and state in the row. Each row's root view carries the audio's hash as
 * its tag; refreshPlayIcons and the download callbacks use that tag to find a row or to check it
 * still shows the same audio after recycling. The visible flag decides whether playback may start,
 * and hiding the adapter resets the play icons of attached rows.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.List;

public class AudioSearchAdapter extends HolderAdapter implements SearchItemProvider {

    private Context context;
    private RecordMaterialManager downloadManager;
    private LayoutInflater inflater;
    private String matchKeyword;
    /**
     * Used only by refreshPlayIcons to look rows up by tag; when null, that method does nothing.
     */
    private RecyclerView recyclerView;
    /**
     * Starts false until setVisible(true) is called; while false, cover taps on the current audio
     * and finished downloads do not start playback.
     */
    private boolean visible;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        return createAudioHolder(group, viewType);
    }

    public AudioSearchAdapter(Context context, RecyclerView recyclerView, RecordMaterialManager downloadManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.downloadManager = downloadManager;
    }

    public BaseRecyclerAdapter.BaseViewHolder<AudioEntity> createAudioHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.fx_sv_audio_item, parent, false);
        AudioViewHolder holder = new AudioViewHolder(itemView);
        // The holder is stored under the root layout id key so refreshPlayIcons can recover it
        // from a view found by hash; the key keeps it apart from the plain tag, which bindAudio
        // sets to the hash.
        holder.rootView.setTag(R.id.fx_sv_audio_item_root_layout, holder);
        return holder;
    }

    @Override
    public void setKeyword(String keyword) {
        this.matchKeyword = keyword;
    }

    /**
     * Swaps the play button for the progress view and records the latest percentage in the holder;
     * a null holder is ignored.
     */
    private void showProgress(AudioViewHolder holder, int progress) {
        if (holder != null) {
            holder.playButton.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progress = progress;
        }
    }

    private void resetPlayIcon(AudioViewHolder holder) {
        if (holder != null) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.dk_edit_icon_play);
            holder.progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stop icon only when this entity's hash is non-empty, equals the current audio's
     * hash and the current audio reports isPlaying; every other case shows the play icon. Every
     * branch hides the progress view and sets progress to -1. Because empty hashes never match,
     * two items without any hash are never both shown as playing.
     */
    private void updatePlayState(AudioViewHolder holder, AudioEntity audioEntity) {
        AudioEntity playAudioEntity = AudioPlaybackManager.getInstance().getCurrentAudio();
        String playAudioHash = hashOf(playAudioEntity);
        String entityHash = hashOf(audioEntity);
        if (!TextUtils.isEmpty(entityHash) && TextUtils.equals(entityHash, playAudioHash)) {
            // playAudioEntity cannot be null here, since a null entity yields an empty hash, which
            // the check above excludes.
            boolean isPlaying = playAudioEntity.isPlaying;
            if (isPlaying) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setImageResource(R.drawable.dk_edit_icon_stop);
                holder.progressView.setVisibility(View.GONE);
                holder.progress = -1;
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setImageResource(R.drawable.dk_edit_icon_play);
                holder.progressView.setVisibility(View.GONE);
                holder.progress = -1;
            }
        } else {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.playButton.setImageResource(R.drawable.dk_edit_icon_play);
            holder.progressView.setVisibility(View.GONE);
            holder.progress = -1;
        }
    }

    /**
     * Never returns null, so callers may call equals on the result. It prefers hash and falls back
     * to getFilenameHash; for example, an empty hash with filename hash "abc" gives "abc", and
     * both empty gives "".
     */
    private String hashOf(AudioEntity audioEntity) {
        if (audioEntity == null) {
            return "";
        } else if (!TextUtils.isEmpty(audioEntity.hash)) {
            return audioEntity.hash;
        } else if (!TextUtils.isEmpty(audioEntity.getFilenameHash())) {
            return audioEntity.getFilenameHash();
        } else {
            return "";
        }
    }

    /**
     * Hiding resets the icons at once, while showing leaves them until the next bind or tap.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            refreshPlayIcons();
        }
    }

    /**
     * Only rows currently attached to the RecyclerView can be found by findViewWithTag, so
     * detached rows are fixed later by updatePlayState when they are bound again. The play icon is
     * restored, but holder.progress is left unchanged.
     */
    public void refreshPlayIcons() {
        if (recyclerView != null) {
            for (int i = 0; i < getItems().size(); i++) {
                AudioEntity audioEntity = (AudioEntity) getItems().get(i);
                View view = recyclerView.findViewWithTag(hashOf(audioEntity));
                if (view != null) {
                    Object tag = view.getTag(R.id.fx_sv_audio_item_root_layout);
                    if (tag != null && tag instanceof AudioViewHolder) {
                        AudioViewHolder holder = (AudioViewHolder) tag;
                        if (holder != null) {
                            holder.playButton.setVisibility(View.VISIBLE);
                            holder.playButton.setImageResource(R.drawable.dk_edit_icon_play);
                            holder.progressView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    // HOLDERS

    class AudioViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public View rootView;
        public ImageView coverView;
        public RelativeLayout coverLayout;
        public TextView nameText;
        public TextView singerText;
        public TextView worksText;
        public View swipeItem;
        public View infoView;
        public ImageView playButton;
        public ImageView progressView;

        /**
         * Last percentage passed to showProgress; updatePlayState sets it back to -1.
         */
        public int progress;

        @Override
        public void bindData(Object data) {
            bindAudio((AudioEntity) data);
        }

        /**
         * Download callbacks can arrive after this holder has been rebound to another item;
         * comparing the root tag with the captured audio's hash stops them from updating a row
         * that now shows different audio.
         */
        private boolean showsAudio(AudioEntity audioEntity) {
            return hashOf(audioEntity).equals(rootView.getTag());
        }

        /**
         * Restyles the shared audio item layout for search: grey 12dp works text without a
         * background, hidden swipe item, and the info block padded 10dp on each side.
         */
        public AudioViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.fx_sv_audio_item_root_layout);
            coverView = (ImageView) itemView.findViewById(R.id.fx_sv_audio_cover);
            nameText = (TextView) itemView.findViewById(R.id.fx_sv_restrict_item);
            singerText = (TextView) itemView.findViewById(R.id.fx_sv_audio_detail);
            worksText = (TextView) itemView.findViewById(R.id.fx_sv_audio_record_tv);
            worksText.setBackground(null);
            worksText.setTextColor(this.context.getResources().getColor(R.color.fx_c_999999));
            worksText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            worksText.setVisibility(View.VISIBLE);
            infoView = itemView.findViewById(R.id.fx_sv_audio_info);
            swipeItem = itemView.findViewById(R.id.fx_id_list_swipe_item);
            swipeItem.setVisibility(View.GONE);
            playButton = (ImageView) itemView.findViewById(R.id.fx_sv_audio_player_img);
            progressView = (ImageView) itemView.findViewById(R.id.fx_sv_audio_player_progress);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.fx_sv_audio_cover_layout);

            infoView.setPadding(ScreenUtils.dp2px(this.context, 10), 0, ScreenUtils.dp2px(this.context, 10), 0);
            RelativeLayout.LayoutParams worksLayoutParams = (RelativeLayout.LayoutParams) infoView.getLayoutParams();
            // Places the name and singer block to the left of the works count so the two do not
            // overlap.
            worksLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.fx_sv_audio_record_tv);
        }

        public void bindAudio(final AudioEntity audioEntity) {
            // Type 3 items take song_name, nick_name and img; all other types take audio_name,
            // author_name and cover.
            boolean isUserAudioType = audioEntity.audio_type == 3;
            String audioName = isUserAudioType ? audioEntity.song_name : audioEntity.audio_name;

            nameText.setText(audioName);

            String audioSinger = isUserAudioType ? audioEntity.nick_name + " " : audioEntity.author_name + " ";
            singerText.setText(audioSinger);

            // The formatted video count gets the "个作品" suffix appended.
            worksText.setText(NumberFormatter.formatCount(audioEntity.videos) + "个作品");

            // coverView's tag holds the URI of the last successful load, so the image is requested
            // only when that tag is empty or differs from this item's URI. The listener clears the
            // tag on a failed load so that the next bind tries again.
            if (TextUtils.isEmpty((String) coverView.getTag()) || !((String) coverView.getTag()).equals(isUserAudioType ? audioEntity.img : audioEntity.cover)) {
                AppGlobal.getImageLoader().displayImage(isUserAudioType ? audioEntity.img : audioEntity.cover, coverView, R.drawable.dk_pub_label_icon_defaultd_100x100, new SimpleImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null) {
                            view.setTag(imageUri);
                        } else {
                            view.setTag(null);
                        }
                    }
                });
            }
            // The root tag serves refreshPlayIcons and showsAudio; the cover tag is read back by
            // the click listener below.
            rootView.setTag(hashOf(audioEntity));
            coverLayout.setTag(hashOf(audioEntity));
            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.onEvent("dk_search_audio_list_result_item_album_click");
                    String audioHash = (String) v.getTag();
                    if (!TextUtils.isEmpty(audioHash)) {
                        AudioEntity entity = null;
                        // Matches case-insensitively on either hash field and takes the first
                        // match; if no item matches, the tap does nothing beyond the statistics
                        // event.
                        for (AudioEntity audio : (List<AudioEntity>) getItems()) {
                            if (audioHash.equalsIgnoreCase(audio.hash) ||
                                    audioHash.equalsIgnoreCase(audio.getFilenameHash())) {
                                entity = audio;
                                break;
                            }
                        }

                        if (entity != null) {
                            // Resets every attached row first, so that afterwards only the tapped
                            // row can show a new state.
                            refreshPlayIcons();

                            AudioEntity playAudioEntity = AudioPlaybackManager.getInstance().getCurrentAudio();
                            String playAudioHash = hashOf(playAudioEntity);
                            // entityHash is non-empty here because the cover tag checked above
                            // holds the same value, so a null current audio never counts as a
                            // match.
                            String entityHash = hashOf(audioEntity);

                            // Tapping the audio that is already current calls play on it again and
                            // redraws the icon from its isPlaying, but only while visible.
                            if (playAudioHash.equals(entityHash)) {
                                if (visible) {
                                    AudioPlaybackManager.getInstance().play(playAudioEntity, false);
                                    updatePlayState(AudioViewHolder.this, audioEntity);
                                }
                            } else {
                                // A different audio stops the current playback first, then the
                                // download manager fetches and plays the matched entity and
                                // reports back through the callback.
                                AudioPlaybackManager.getInstance().stop();
                                downloadManager.playAudio(entity, new AudioDownloadCallback() {
                                    @Override
                                    public void onPrepare() {
                                        if (showsAudio(audioEntity)) {
                                            showProgress(AudioViewHolder.this, 0);
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        if (showsAudio(audioEntity)) {
                                            showProgress(AudioViewHolder.this, progress);
                                        }
                                    }

                                    @Override
                                    public void onStateChanged(AudioEntity entity, int state, int errorCode) {
                                        // State 1 plays the audio if the adapter is visible, and
                                        // otherwise only restores the icon. State 4 restores the
                                        // icon. Any other state restores the icon and passes the
                                        // state and error code to handleDownloadError.
                                        if (state == 1) {
                                            if (visible) {
                                                AudioPlaybackManager.getInstance().play(audioEntity, true);
                                                boolean isPlaying = audioEntity.isPlaying;
                                                if (showsAudio(audioEntity)) {
                                                    updatePlayState(AudioViewHolder.this, audioEntity);
                                                }
                                            } else if (showsAudio(audioEntity)) {
                                                resetPlayIcon(AudioViewHolder.this);
                                            }
                                        } else if (state == 4) {
                                            if (showsAudio(audioEntity)) {
                                                resetPlayIcon(AudioViewHolder.this);
                                            }
                                        } else {
                                            if (showsAudio(audioEntity)) {
                                                resetPlayIcon(AudioViewHolder.this);
                                            }

                                            if (downloadManager != null) {
                                                downloadManager.handleDownloadError(AudioViewHolder.this.context, state, errorCode);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
            // Runs on every bind so that a recycled row shows the icon for its new audio rather
            // than the previous one.
            updatePlayState(this, audioEntity);
        }
    }
}
