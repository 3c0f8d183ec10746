/*
 * Serves an Android list of audio entries, and in one configuration a grid of local media items,
 * choosing among three row layouts by the integer "from" and whether the backing list is empty.
 * Each audio row shows cover, title and a subtitle, plus a play/stop or progress indicator that it
 * reads from AudioPlaybackManager each time the row is bound. Row clicks download the audio
 * through RecordMaterialManager and then toggle playback. Action buttons choose the audio and then
 * enter record mode or open another page. One row per "from" value (1 to 4) can be held swiped
 * open in SwipeListView; its index is kept in per-mode fields that binding reads back, so
 * setSwipeListView must be called before rows are bound in those modes.
 */
package com.zaltatro.fanxing.shortvideo.song.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.DefaultAudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.cutmuisc.SvCutMusicFragment;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.List;

public class AudioListAdapter extends BaseListAdapter<AudioEntity> {
    /**
     * Body text of the empty row while storage permission is granted; EmptyViewHolder sets it on
     * creation and again in update.
     */
    static String emptyText = "没有发现本地音频/视频\n本地媒体支持mp3/m4a/mp4/mov格式";
    /**
     * Replaces emptyText in the empty row when setEmptyState is called with hasPermission false.
     */
    static String storagePermissionTip = "示例应用请求存储空间权限用于保存下载视频及缓存视频。\n请在【设置-应用-示例应用-权限】中开启存储空间权限，以正常使用示例应用功能";
    private Activity activity;
    /**
     * Chooses the more-icon action and the choice button text: 0 shows the more icon and opens the
     * audio collection page, 1 chooses the audio and opens the music cutter, and any other value
     * gives the more icon no action.
     */
    private int mode;
    /**
     * Chooses the row layout (6 gives the media grid and empty row) and the swipe slot; the
     * constructor sets it to 3 and setFrom changes it.
     */
    private int from;
    private RecordMaterialManager recordDownloadManager;
    /**
     * Right padding of the row info area in pixels: 40dp by default, widened by setFrom for 5 and
     * 8, plus the swipe panel width on the swiped-open row.
     */
    private int rightPadding;
    private int leftPadding;
    private String keyword;
    /**
     * Index of the swiped-open row for from 1 to 4, one field per value; -1 means none.
     * setModePosition keeps at most one of them set.
     */
    private int modePosition1 = -1;
    private int modePosition2 = -1;
    private int modePosition3 = -1;
    private int modePosition4 = -1;
    /**
     * Lets a same-style row in mode 3 open its swipe panel by itself; cleared for good once the
     * remembered row is bound with an item that is no longer same style.
     */
    private boolean autoSwipeEnabled = true;
    /**
     * Minimum height in pixels for a newly inflated empty row; 0 or less leaves the layout height
     * unchanged.
     */
    private int emptyHeight;
    private int flag;
    private SwipeListView swipeListView;
    /**
     * A "res" scheme Uri whose path is the drawable id as a decimal string, given to UgcViewHolder
     * as the cover of every audio media item.
     */
    private Uri placeholderUri;
    private VideoTopicExtraInfoEntity topicInfo;
    private EmptyItemClickListener emptyClickListener;
    private boolean showEmpty = false;
    private boolean hasPermission = true;

    /**
     * Uses mode 0.
     */
    public AudioListAdapter(Activity activity, RecordMaterialManager recordDownloadManager) {
        this(activity, 0, recordDownloadManager);
    }

    public AudioListAdapter(Activity activity, int mode, RecordMaterialManager recordDownloadManager) {
        this.activity = activity;
        this.mode = mode;
        this.from = 3;
        this.recordDownloadManager = recordDownloadManager;
        leftPadding = ScreenUtils.dp2px(activity, 10.0F);
        rightPadding = ScreenUtils.dp2px(activity, 40.0F);
        // Built once and shared by every UgcViewHolder, so each binding does not build its own
        // Uri.
        placeholderUri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.drawable.sv_ka_dian_empty)).build();
    }

    /**
     * Only 5 and 8 change rightPadding (to 106dp and 80dp); any other value leaves the padding as
     * it was, so setFrom(5) followed by setFrom(3) keeps 106dp.
     */
    public void setFrom(int from) {
        this.from = from;
        if (from == 5) {
            rightPadding = ScreenUtils.dp2px(activity, 106.0F);
        } else if (from == 8) {
            rightPadding = ScreenUtils.dp2px(activity, 80.0F);
        }
    }

    public int getFrom() {
        return from;
    }

    /**
     * Redraws the list at once, so a visible empty row picks up the new visibility and text from
     * EmptyViewHolder.update.
     */
    public void setEmptyState(boolean showEmpty, boolean hasPermission) {
        this.showEmpty = showEmpty;
        this.hasPermission = hasPermission;
        notifyDataSetChanged();
    }
    public void setEmptyHeight(int emptyHeight) {
        this.emptyHeight = emptyHeight;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSwipeListView(SwipeListView swipeListView) {
        this.swipeListView = swipeListView;
    }

    /**
     * Type 2 is the empty row and type 0 is a media grid item, both only when from is 6; every
     * other from value gives type 1, an audio row. The type depends on from and list size, not on
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        if (from == 6) {
            return super.getCount() == 0 ? 2 : 0;
        }
        return 1;
    }

    /**
     * When from is 6 and the list is empty, reports one row so the empty row (type 2) can be
     * drawn; in every other case it is the real item count. Logs the count on each call.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        Logger.debug("AudioAdapter", "getCount: " + count);
        if (count == 0 && from == 6) {
            count++;
        }
        return count;
    }

    /**
     * Reuses convertView only when its tag is a holder of the class this row type needs; otherwise
     * it inflates the matching layout and tags it with a new holder, because a recycled view may
     * come from another row type.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        if (type == 2) {
            EmptyViewHolder holder;
            if (convertView == null || convertView.getTag() == null || !EmptyViewHolder.class.isInstance(convertView.getTag())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_ugc_meida_empty_item_layout, parent, false);
                if (emptyHeight > 0) {
                    // Only applies when the row is inflated; a recycled empty row keeps the height
                    // it got then.
                    convertView.setMinimumHeight(emptyHeight);
                }
                holder = new EmptyViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (EmptyViewHolder) convertView.getTag();
            }
            // Set on each bind, so setEmptyItemClickListener takes effect on the next redraw; a
            // null listener removes the click handler.
            convertView.setOnClickListener(emptyClickListener);
            holder.update(showEmpty, hasPermission);

        } else if (type == 0) {
            UgcViewHolder holder;
            if (convertView == null || convertView.getTag() == null || !UgcViewHolder.class.isInstance(convertView.getTag())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_ugc_media_choice_adapter, parent, false);
                holder = new UgcViewHolder(convertView, placeholderUri);
                convertView.setTag(holder);
            } else {
                holder = (UgcViewHolder) convertView.getTag();
            }

            if (holder != null) {
                // The UGC row reads mUgcMediaEntity from the AudioEntity at that position; mode 6
                // lists must carry it.
                holder.bind(position, getItem(position).mUgcMediaEntity);
            }
        } else {
            AudioViewHolder holder;
            if (convertView == null || convertView.getTag() == null || !AudioViewHolder.class.isInstance(convertView.getTag())) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.fx_sv_audio_item, null);
                holder = new AudioViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AudioViewHolder) convertView.getTag();
            }

            AudioEntity audioItem = getItem(position);
            if (audioItem != null) {
                bindItem(holder, audioItem, position);
                // In mode 3, while no row is swiped open, the first same-style row bound asks for
                // its own swipe panel to open. The post runs after this layout pass, so the row's
                // view is attached before scrollToShowRight. Example: a same-style item at
                // position 2 sets modePosition3 to 2 and scrolls position 2 plus the header count.
                if (autoSwipeEnabled && audioItem.isSameStyle() && from == 3 && modePosition3 == -1) {
                    swipeListView.post(new Runnable() {
                        @Override
                        public void run() {
                            setModePosition(position);
                            swipeListView.scrollToShowRight(position + swipeListView.getHeaderViewsCount(), from);
                        }
                    });
                }
                // If the remembered row now holds an item that is not same style, auto swipe stops
                // for the life of the adapter.
                if (from == 3 && modePosition3 == position && !audioItem.isSameStyle() && autoSwipeEnabled) {
                    autoSwipeEnabled = false;
                }
                // Resource 0 clears the image, so the more icon is shown only in mode 0.
                holder.moreIcon.setImageResource(mode == 0 ? R.drawable.dk_pub_list_icon_more_36x36_3x : 0);
                holder.choiceText.setText(mode == 0 ? (audioItem.isSameStyle() ? activity.getString(R.string.fx_sv_same_style) : activity.getString(R.string.fx_sv_start_record))
                        : activity.getString(R.string.fx_sv_choice));
            }
        }
        return convertView;
    }

    /**
     * Hides the play icon and shows the progress view; the number is only kept in holder.progress,
     * which this adapter does not apply to a view.
     */
    private void showProgress(AudioViewHolder holder, int progress) {
        holder.playerImg.setVisibility(View.GONE);
        holder.playerProgress.setVisibility(View.VISIBLE);
        holder.progress = progress;
    }

    private void showPlayIcon(AudioViewHolder holder) {
        if (holder != null) {
            holder.playerImg.setVisibility(View.VISIBLE);
            holder.playerImg.setImageResource(R.drawable.dk_edit_icon_play);
            holder.playerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all four slots first, so switching from one mode to another does not leave a stale
     * open row; from values outside 1 to 4 leave every slot at -1.
     */
    private void setModePosition(int position) {
        modePosition1 = -1;
        modePosition2 = -1;
        modePosition3 = -1;
        modePosition4 = -1;
        if (from == 1) {
            modePosition1 = position;
        } else if (from == 2) {
            modePosition2 = position;
        } else if (from == 3) {
            modePosition3 = position;
        } else if (from == 4) {
            modePosition4 = position;
        }
    }

    /**
     * Gives -1 for from values outside 1 to 4, which matches no position, so bindItem then hides
     * every swipe panel.
     */
    private int getModePosition() {
        int pos = -1;
        if (from == 1) {
            pos = modePosition1;
        } else if (from == 2) {
            pos = modePosition2;
        } else if (from == 3) {
            pos = modePosition3;
        } else if (from == 4) {
            pos = modePosition4;
        }
        return pos;
    }

    /**
     * Prefers the entity hash and falls back to the filename hash; returns "" for null or when
     * both are empty, so callers can compare with equals without null checks.
     */
    private String getHash(AudioEntity audioEntity) {
        if (audioEntity != null) {
            if (!TextUtils.isEmpty(audioEntity.hash)) {
                return audioEntity.hash;
            } else if (!TextUtils.isEmpty(audioEntity.getFilenameHash())) {
                return audioEntity.getFilenameHash();
            }
        }
        return "";
    }

    /**
     * Resets the play icon on each visible row and hides its progress. A row is found by the hash
     * tag bindItem puts on rootLayout, and its holder is read from the keyed tag on the same view.
     * List positions are shifted by the header count to get adapter indices, and indices outside
     * the item list are skipped.
     */
    private void closeAllSwipes() {
        if (swipeListView != null) {
            for (int i = swipeListView.getFirstVisiblePosition(); i <= swipeListView.getLastVisiblePosition(); i++) {
                int index = i - swipeListView.getHeaderViewsCount();
                if (index >= 0 && index < getCount()) {
                    AudioEntity audioEntity = getItems().get(index);
                    View view = swipeListView.findViewWithTag(getHash(audioEntity));
                    if (view != null) {
                        Object obj = view.getTag(R.id.fx_sv_audio_item_root_layout);
                        if (obj != null && obj instanceof AudioViewHolder) {
                            AudioViewHolder holder = (AudioViewHolder) obj;
                            if (holder != null) {
                                holder.playerImg.setVisibility(View.VISIBLE);
                                holder.playerImg.setImageResource(R.drawable.dk_edit_icon_play);
                                holder.playerProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the item's hash with the hash of the audio AudioPlaybackManager reports as current.
     * The isPlaying read is reached only when itemHash is non-empty and equals playHash, so the
     * current audio cannot be null there. Only a matching, playing item shows the stop icon; the
     * other two cases show play. Every branch hides progress and sets holder.progress to -1.
     */
    private void updatePlayState(AudioViewHolder holder, AudioEntity audioItem) {
        AudioEntity audioEntity = AudioPlaybackManager.getInstance().getCurrentAudio();
        String playHash = getHash(audioEntity);
        String itemHash = getHash(audioItem);
        if (TextUtils.isEmpty(itemHash) || !TextUtils.equals(itemHash, playHash)) {
            //不是正在播放的item
            holder.playerImg.setVisibility(View.VISIBLE);
            holder.playerImg.setImageResource(R.drawable.dk_edit_icon_play);
            holder.playerProgress.setVisibility(View.GONE);
            holder.progress = -1;
        } else if (audioEntity.isPlaying) {
            //正在播放的item
            holder.playerImg.setVisibility(View.VISIBLE);
            holder.playerImg.setImageResource(R.drawable.dk_edit_icon_stop);
            holder.playerProgress.setVisibility(View.GONE);
            holder.progress = -1;
        } else {
            //正在播放的item变为暂停
            holder.playerImg.setVisibility(View.VISIBLE);
            holder.playerImg.setImageResource(R.drawable.dk_edit_icon_play);
            holder.playerProgress.setVisibility(View.GONE);
            holder.progress = -1;
        }
    }

    /**
     * Sets the row layout for the current from value, fills text and cover, and attaches four
     * click handlers that capture this holder, item and position. It ends by syncing the play icon
     * to the playback state, so a reused holder drops progress left by another item.
     */
    private void bindItem(final AudioViewHolder holder, final AudioEntity audioItem, final int position) {
        if (from == 5) {
            holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            // From 5 shows the record button and hides the swipe panel, so the row can never be
            // swiped open.
            holder.recordText.setVisibility(View.VISIBLE);
            holder.swipeItem.setVisibility(View.GONE);
        } else if (from == 8) {
            TextView tv_record = holder.recordText;
            holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            tv_record.setVisibility(View.VISIBLE);
            // From 8 turns the record button into a confirm button and hides swipe, more and fix
            // views; its click goes to the list's item click listener.
            tv_record.setText("确定");
            tv_record.setMinEms(4);
            tv_record.setMinHeight(ScreenUtils.dp2px(activity, 30.0F));
            tv_record.setPadding(0, 0, 0, 0);

            holder.swipeItem.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);
            holder.fixItem.setVisibility(View.GONE);
        } else {
            holder.recordText.setVisibility(View.GONE);
            holder.swipeItem.setVisibility(View.VISIBLE);
            int curSwipePos = getModePosition();
            // Only the row saved for the current from value shows its right panel, and its info
            // area gets extra right padding equal to the panel width so its text does not run
            // under the panel.
            if (curSwipePos == position) {
                swipeListView.showRightView(holder.rootLayout);
                holder.infoView.setPadding(leftPadding, 0, rightPadding + swipeListView.getRightViewWidth(), 0);
            } else {
                swipeListView.hideRightView(holder.rootLayout);
                holder.infoView.setPadding(leftPadding, 0, rightPadding, 0);
            }
        }

        // The keyed tag lets closeAllSwipes get the holder back from a view it found by its plain
        // tag.
        holder.rootLayout.setTag(R.id.fx_sv_audio_item_root_layout, holder);
        final String audioHash = getHash(audioItem);
        // Audio type 3 takes song_name, nick_name, user_audio_duration and img; any other type
        // takes audio_name, author_name, duration and cover.
        boolean isUserAudioType = audioItem.audio_type == 3;
        String audioName = isUserAudioType ? audioItem.song_name : audioItem.audio_name;
        String audioSinger = "";
        if (isUserAudioType) {
            if (!TextUtils.isEmpty(audioItem.nick_name)) {
                audioSinger += audioItem.nick_name;
            }
            if (!TextUtils.isEmpty(audioItem.user_audio_duration)) {
                // A char plus a String concatenates, so nick "A" and duration "03:20" give "A
                // 03:20"; an empty nick with that duration gives " 03:20" with a leading space.
                audioSinger += ' ' + audioItem.user_audio_duration;
            }
        } else {
            if (!TextUtils.isEmpty(audioItem.author_name)) {
                audioSinger += audioItem.author_name;
            }
            if (!TextUtils.isEmpty(audioItem.duration)) {
                audioSinger += ' ' + audioItem.duration;
            }
        }
        final String img = isUserAudioType ? audioItem.img : audioItem.cover;
        // The plain tag carries the item hash; the click handler and every async callback compare
        // against it to detect that the holder now shows another item.
        holder.rootLayout.setTag(audioHash);
        // the cover view's tag holds the last successfully loaded image url
        String tag = (String) holder.coverView.getTag();
        // Starts a load only when the url differs from the one last loaded into this view, so
        // rebinding the same row does not reload. A failed load clears the tag, so the next bind
        // tries again.
        if (TextUtils.isEmpty(tag) || !tag.equals(img)) {
            AppGlobal.getImageLoader().displayImage(img, holder.coverView, R.drawable.dk_pub_label_icon_defaultd_100x100, new SimpleImageLoadListener() {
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
        holder.restrictItem.setText(audioName);
        holder.detailView.setText(audioSinger);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the hash from the view when clicked, not from the bind, and looks it up in
                // the current items ignoring case; a missing or empty hash ends the click with no
                // effect.
                String hash = (String) v.getTag();
                if (TextUtils.isEmpty(hash)) {
                    return;
                }
                AudioEntity audioEntity = null;
                for (AudioEntity entity : getItems()) {
                    if (hash.equalsIgnoreCase(entity.hash) || hash.equalsIgnoreCase(entity.getFilenameHash())) {
                        audioEntity = entity;
                        break;
                    }
                }
                if (audioEntity != null) {
                    // Resets all visible play icons before changing playback, then marks this row
                    // as swiped open, except when from is 5.
                    closeAllSwipes();
                    if (from != 5) {
                        setModePosition(position);
                        swipeListView.scrollToShowRight(position + swipeListView.getHeaderViewsCount(), from);
                    }
                    AudioEntity playingAudioEntity = AudioPlaybackManager.getInstance().getCurrentAudio();
                    String playHash = getHash(playingAudioEntity);
                    String itemHash = getHash(audioItem);
                    // A different item stops the current playback, then downloads and plays when
                    // the download reports state 1. Clicking the current item only toggles play
                    // and pause.
                    if (!playHash.equals(itemHash)) {//不是当前正在播放的audio
                        AudioPlaybackManager.getInstance().stop();//先停止播放
                        recordDownloadManager.downloadAudio(audioEntity, new AudioDownloadCallback() {

                            @Override
                            public void onStateChanged(AudioEntity audioEntity, int state, int error) {
                                if (state == 1) {
                                    if (!activity.isFinishing()) {
                                        // Skipped when the activity is finishing, so playback does
                                        // not start on a page being closed.
                                        AudioPlaybackManager.getInstance().switchPlay(audioItem, true);
                                        boolean isPlaying = audioItem.isPlaying;
                                        // Updates only if this holder still shows the same item;
                                        // the download ends after the click, and the row may have
                                        // been recycled for another position by then.
                                        if (audioHash.equals(holder.rootLayout.getTag())) updatePlayState(holder, audioItem);
                                        StatisticsReporter.onEvent(isPlaying ? "dk_audio_tab_music_play" : "dk_audio_tab_music_pause");
                                    }
                                } else if (state == 4) {
                                    // State 4 only restores the play icon; any other state besides
                                    // 1 also restores it and passes state and error to
                                    // handlePlayDownloadError.
                                    if (audioHash.equals(holder.rootLayout.getTag())) showPlayIcon(holder);
                                } else {
                                    if (audioHash.equals(holder.rootLayout.getTag())) showPlayIcon(holder);
                                    if (recordDownloadManager != null) {
                                        recordDownloadManager.handlePlayDownloadError(activity, state, error);
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                                if (audioHash.equals(holder.rootLayout.getTag())) showProgress(holder, progress);
                            }

                            @Override
                            public void onPrepare() {
                                if (audioHash.equals(holder.rootLayout.getTag())) showProgress(holder, 0);
                            }
                        });
                    } else {
                        AudioPlaybackManager.getInstance().switchPlay(playingAudioEntity, false);
                        updatePlayState(holder, audioItem);
                        StatisticsReporter.onEventWithValue(playingAudioEntity.isPlaying ? "dk_audio_tab_music_play" : "dk_audio_tab_music_pause", from + "");
                    }
                }
            }
        });
        // Needs a passed login check. Marks the item as a replacement choice before chooseAudio,
        // and success (state 1) enters record mode with the entity the callback returns.
        holder.choiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginChecker.check()) {
                    audioItem.fromReplaceAudio = true;
                    recordDownloadManager.chooseAudio(activity, audioItem, new DefaultAudioDownloadCallback() {
                        @Override
                        public void onStateChanged(AudioEntity audioEntity, int state, int error) {
                            if (state == 1) {
                                if (recordDownloadManager != null) {
                                    recordDownloadManager.enterRecordMode(activity, audioEntity);
                                }
                            } else {
                                if (recordDownloadManager != null) {
                                    recordDownloadManager.handleChooseError(activity, state, error, null);
                                }
                            }
                        }

                        @Override
                        public void onPrepare() {
                            showPlayIcon(holder);
                        }
                    });
                    // The record event is reported only in mode 0 for items that are not same
                    // style; from 2 also reports a search-used event.
                    if (mode == 0 && !audioItem.isSameStyle()) {
                        StatisticsReporter.onEventWithValue("dk_audio_tab_music_record", from + "");
                    }
                    if (from == 2) {
                        //搜索音乐
                        StatisticsReporter.onEvent("dk_audio_tab_search_used");
                    }
                }
            }
        });
        // From 8 forwards the click to the list's OnItemClickListener with this row's position;
        // other values choose the audio as a non-replacement and enter record mode when state is
        // 1.
        holder.recordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginChecker.check()) {
                    if (from == 8) {
                        AdapterView.OnItemClickListener listener = swipeListView.getOnItemClickListener();
                        if (listener != null) {
                            listener.onItemClick(swipeListView, v, position, getItemId(position));
                        }
                    } else {
                        audioItem.fromReplaceAudio = false;
                        recordDownloadManager.chooseAudio(activity, audioItem, new DefaultAudioDownloadCallback() {
                            @Override
                            public void onStateChanged(AudioEntity audioEntity, int state, int error) {
                                if (state == 1) {
                                    if (recordDownloadManager != null) {
                                        if (audioEntity != null) {
                                            // With topic info set, it is passed to the manager and
                                            // the beat-point flag is cleared; without it, the flag
                                            // is set. Both cases set h5Source to "4" before record
                                            // mode starts.
                                            if (topicInfo != null) {
                                                recordDownloadManager.setTopicInfo(topicInfo);
                                                audioEntity.isBeatPointTab = false;
                                            } else {
                                                audioEntity.isBeatPointTab = true;
                                                // 标记tab来源为配乐卡点
                                            }
                                            audioEntity.h5Source = "4";

                                        }
                                        recordDownloadManager.enterRecordMode(activity, audioEntity);
                                    }
                                } else {
                                    if (recordDownloadManager != null) {
                                        recordDownloadManager.handleChooseError(activity, state, error, null);
                                    }
                                }
                            }

                            @Override
                            public void onPrepare() {
                                showPlayIcon(holder);
                            }
                        });
                    }
                }
            }
        });
        // Needs a passed login check; the action depends on mode, and mode 1 opens
        // SvCutMusicFragment with the manager's record duration after the audio is chosen.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginChecker.check()) {
                    if (mode == 0) {
                        PageRouter.openAudioCollection(activity, audioItem, 1);
                    } else if (mode == 1) {
                        recordDownloadManager.chooseAudio(activity, audioItem, new DefaultAudioDownloadCallback() {
                            @Override
                            public void onStateChanged(AudioEntity audioEntity, int state, int error) {
                                if (state == 1) {
                                    SvCutMusicFragment.start(activity, audioEntity, recordDownloadManager.getRecordDuration());
                                } else {
                                    if (recordDownloadManager != null) {
                                        recordDownloadManager.handleChooseError(activity, state, error, null);
                                    }
                                }
                            }

                            @Override
                            public void onPrepare() {
                                showPlayIcon(holder);
                            }
                        });
                    }
                }
            }
        });
        // Runs for every from value, so the fix view stays hidden on all audio rows.
        if (holder.fixItem != null) {
            holder.fixItem.setVisibility(View.GONE);
        }
        updatePlayState(holder, audioItem);
    }

    /**
     * Read when the record button succeeds: non-null info is passed to the manager, null marks the
     * chosen audio as coming from the beat-point tab.
     */
    public void setTopicInfo(VideoTopicExtraInfoEntity topic) {
        topicInfo = topic;
    }

    public void setEmptyItemClickListener(EmptyItemClickListener listener) {
        emptyClickListener = listener;
    }

    /**
     * Extends View.OnClickListener so an implementation can be set straight onto the empty row's
     * view.
     */
    public interface EmptyItemClickListener extends View.OnClickListener {

    }

    /**
     * Binds one local media item in the from 6 layout: title and audio flag appear only for audio
     * items, and audio items use the shared placeholder Uri instead of their own cover.
     */
    static class UgcViewHolder {

        /**
         * 1000 * 60 * 60 = 3,600,000 ms, one hour; durations above it pass true as the second
         * argument of formatDuration.
         */
        public static int MAX_DURATION = 1000 * 60 * 60;
        View root;
        TextView durationView;
        TextView titleView;
        View audioFlagView;
        SVFrescoImageView coverView;
        float cornerRadius;
        Uri defaultUri;

        public UgcViewHolder(View itemView, Uri defaultUri) {
            this.root = itemView;
            this.defaultUri = defaultUri;
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.sv_img_iv);
            durationView = (TextView) itemView.findViewById(R.id.sv_duration_tv);
            titleView = (TextView) itemView.findViewById(R.id.sv_title_tv);
            audioFlagView = itemView.findViewById(R.id.sv_ugc_audio_flag_iv);
            // Cover corner radius, 4dp converted to pixels once per holder.
            cornerRadius = ScreenUtils.dp2px(itemView.getContext(), 4.0F);
        }

        public void bind(int pos, SvUgcMediaEntity data) {
            boolean isAudio = data.isAudio();
            audioFlagView.setVisibility(isAudio ? View.VISIBLE : View.GONE);
            titleView.setText(isAudio ? data.mName : "");
            durationView.setText(DateTimeUtil.formatDuration(data.mDuration, data.mDuration > MAX_DURATION));

            Uri uri = data.getCoverUri();

            if (data.isAudio()) {
                uri = defaultUri;
            }
            DraweeHelper.forView(coverView).load(uri).placeholder(R.color.skin_cover).roundingParams(RoundingParams.fromCornersRadius(cornerRadius)).show();
        }
    }

    /**
     * Holds the single row shown when from is 6 and the list is empty; visibility and text come
     * from setEmptyState.
     */
    private static class EmptyViewHolder {
        View rootView;
        View refreshImg;
        TextView refreshText;

        public EmptyViewHolder(View view) {
            rootView = view;
            refreshImg = view.findViewById(R.id.fx_common_refresh_img);
            refreshText = (TextView) view.findViewById(R.id.fx_common_refresh_text);
            refreshText.setText(emptyText);
        }

        public void update(boolean showEmpty, boolean hasPermission) {
            // GONE rather than removing the row, so when showEmpty is false the row still counts
            // in getCount but takes no space.
            rootView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            refreshText.setText(hasPermission ? emptyText : storagePermissionTip);
        }
    }

    /**
     * Caches the audio row's child views. rootLayout carries two tags: the item hash as plain tag
     * and this holder under the root layout id.
     */
    public static class AudioViewHolder {
        public ImageView coverView;
        public TextView detailView;
        public TextView restrictItem;
        public ImageView playerImg;
        public View playerProgress;
        public ImageView moreIcon;
        /**
         * Last progress from showProgress, -1 after updatePlayState; it is not drawn by this
         * adapter.
         */
        public int progress;
        public TextView choiceText;
        public View infoView;
        public View swipeItem;
        public View fixItem;
        public TextView recordText;
        View rootLayout;

        public AudioViewHolder(View convertView) {
            rootLayout = convertView.findViewById(R.id.fx_sv_audio_item_root_layout);
            coverView = (ImageView) convertView.findViewById(R.id.fx_sv_audio_cover);
            playerImg = (ImageView) convertView.findViewById(R.id.fx_sv_audio_player_img);
            playerProgress = convertView.findViewById(R.id.fx_sv_audio_player_progress);
            restrictItem = (TextView) convertView.findViewById(R.id.fx_sv_restrict_item);
            detailView = (TextView) convertView.findViewById(R.id.fx_sv_audio_detail);
            choiceText = (TextView) convertView.findViewById(R.id.fx_sv_audio_choice_tv);
            moreIcon = (ImageView) convertView.findViewById(R.id.fx_sv_audio_more);
            infoView = convertView.findViewById(R.id.fx_sv_audio_info);
            fixItem = convertView.findViewById(R.id.fx_sv_fix_item);
            recordText = (TextView) convertView.findViewById(R.id.fx_sv_audio_record_tv);
            swipeItem = convertView.findViewById(R.id.fx_id_list_swipe_item);
        }
    }

    /**
     * 设置搜索结果
     */
    public void setSearchResult(String keyword, List<AudioEntity> audioEntities) {
        // Keeps the keyword and hands the list to setData; addSearchResult below does the same
        // with addData.
        this.keyword = keyword;
        setData(audioEntities);
    }

    /**
     * 添加搜索结果
     */
    public void addSearchResult(String keyword, List<AudioEntity> audioEntities) {
        this.keyword = keyword;
        addData(audioEntities);
    }

    @Override
    public void clear() {
        super.clear();
    }
}
