/*
 * Shows a full-screen dialog listing the audio tracks cached for a topic, so the user can pick one
 * to record a video with. The constructor inflates the layout, gives a RecordMaterialManager topic
 * info built from the cache, and fills a SongAdapter that shares that manager. show then re-reads
 * the cache each time, so the title, list height and adapter data follow any change. The manager
 * is released on dismiss, and pausePlayback, resumePlayback and releasePlayback let the host
 * forward its own lifecycle to it.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.adapter.SongAdapter;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.topiccollection.service.TopicCacheService;

import java.util.ArrayList;
import java.util.List;

public class TopicAudioDialog extends BaseDialog implements View.OnClickListener {
    private View contentView;
    private TextView titleView;
    private SwipeListView audioListView;
    /**
     * Working copy of the cached audio list handed to the adapter; it is refilled in place rather
     * than replaced.
     */
    protected List<AudioEntity> audioList = new ArrayList<>();
    private SongAdapter audioAdapter;
    /**
     * Created by this dialog and shared with the adapter; the dialog releases it on dismiss.
     */
    private RecordMaterialManager topicManager;
    private TopicCacheService cacheService;
    private VideoTopicExtraInfoEntity extraInfo;


    public TopicAudioDialog(Activity mActivity, TopicCacheService cacheService) {
        super(mActivity, R.style.Fanxing_Dialog);
        contentView = LayoutInflater.from(mActivity).inflate(
                R.layout.dk_topic_audio_list_dialog, null);
        setContentView(contentView);

        // Must be assigned before initViews, which reads the cache through this field; the content
        // view likewise has to be set first so findViewById can find the children.
        this.cacheService = cacheService;
        topicManager = new RecordMaterialManager();
        // The manager gets null topic info when the cache has no audio, while the adapter always
        // gets a non-null extraInfo from initViews.
        VideoTopicExtraInfoEntity entity = buildExtraInfo(cacheService);
        topicManager.setTopicInfo(entity);
        final Window win = getWindow();
        win.setWindowAnimations(R.style.MenuWindowAnim);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initViews(mActivity);

    }

    /**
     * 构建额外信息
     */
    private VideoTopicExtraInfoEntity buildExtraInfo(TopicCacheService cacheService) {
        // Returns null when the cache has no audio; otherwise each cached entry becomes an
        // AudioInfo of its id and hash, in cache order.
        VideoTopicExtraInfoEntity entity = null;
        // This local list shadows the audioList field, so the field is left untouched here.
        List<AudioEntity> audioList = cacheService.getAudioList();
        if (audioList.size() > 0) {
            List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();
            for (int i = 0; i < audioList.size(); i++) {
                AudioEntity en = audioList.get(i);
                TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(en.audio_id, en.hash);
                audioInfoList.add(audioInfo);
            }
            entity = new VideoTopicExtraInfoEntity(cacheService.getTopicId(), cacheService.getTopicTitle(),
                    cacheService.getTopicContent(), cacheService.getTopicCover(), audioInfoList);
        }
        return entity;
    }

    /**
     * Looks up the views, sizes the list from the number of cached songs and binds the adapter. It
     * runs once from the constructor, and show repeats the sizing and binding.
     */
    private void initViews(Activity mActivity) {
        findViewById(R.id.fx_mask_view).setOnClickListener(this);
        findViewById(R.id.dk_sv_cancel_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.fx_sv_cpd_title);

        // Unlike buildExtraInfo, a null or empty cache list yields an extraInfo with an empty
        // audio list rather than null.
        List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();
        if (cacheService.getAudioList() != null && !cacheService.getAudioList().isEmpty()) {
            for (int i = 0; i < cacheService.getAudioList().size(); i++) {
                TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(cacheService.getAudioList().get(i).audio_id, cacheService.getAudioList().get(i).hash);
                audioInfoList.add(audioInfo);
            }
        }
        extraInfo = new VideoTopicExtraInfoEntity(cacheService.getTopicId(), cacheService.getTopicTitle(),
                cacheService.getTopicContent(), cacheService.getTopicCover(), audioInfoList);

        // The height is 70 per song in dip2px units, capped at 280, so 3 songs give 210 and 6
        // songs are held at 280.
        int maxHei = ScreenUtils.dip2px(getContext(), 280.0f);
        int listHei = audioInfoList.size() * ScreenUtils.dip2px(getContext(), 70.0f);
        if (listHei > maxHei) {
            listHei = maxHei;
        }
        // A single song gets a start-recording title; zero or several songs get a title asking the
        // user to pick one.
        String title = (audioInfoList.size() == 1) ? "开始录制视频" : "请选择一首歌曲进行视频录制";
        titleView.setText(title);

        audioListView = (SwipeListView) findViewById(R.id.dk_topic_audio_lv);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) audioListView.getLayoutParams();
        listParams.height = listHei;
        listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        audioListView.setLayoutParams(listParams);
        audioAdapter = new SongAdapter(mActivity, topicManager);
        audioAdapter.setSourceType(5);
        audioAdapter.setListView(audioListView);
        audioListView.setAdapter(audioAdapter);
        if (audioList != null) {
            audioList.clear();
            audioList.addAll(cacheService.getAudioList());
            audioAdapter.setData(audioList);
            audioAdapter.notifyDataSetChanged();
        }
        audioAdapter.setTopicInfo(extraInfo);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both the mask around the content and the cancel button close the dialog.
        if (id == R.id.fx_mask_view) {
            dismiss();
        } else if (id == R.id.dk_sv_cancel_btn) {
            dismiss();
        }
    }

    /**
     * Cancel paths end in dismiss as well, so the manager is released however the dialog closes.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (topicManager != null) {
            topicManager.release();
        }
    }

    public void pausePlayback() {
        if (topicManager != null) {
            topicManager.pause();
        }
    }

    public void resumePlayback() {
        if (topicManager != null) {
            topicManager.resume();
        }
    }

    /**
     * Releases the manager without closing the dialog.
     */
    public void releasePlayback() {
        if (topicManager != null) {
            topicManager.release();
        }
    }

    @Override
    public void show() {
        // super.show() runs first, so the views are refreshed while the dialog is already showing.
        super.show();
        // Rebuilds the title, topic info and list height from the cache at every show, so they
        // match its current audio list. The adapter's data and topic info are refreshed as well.
        List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();
        if (cacheService.getAudioList() != null && !cacheService.getAudioList().isEmpty()) {
            for (int i = 0; i < cacheService.getAudioList().size(); i++) {
                TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(cacheService.getAudioList().get(i).audio_id, cacheService.getAudioList().get(i).hash);
                audioInfoList.add(audioInfo);
            }
        }
        extraInfo = new VideoTopicExtraInfoEntity(cacheService.getTopicId(), cacheService.getTopicTitle(),
                cacheService.getTopicContent(), cacheService.getTopicCover(), audioInfoList);
        int maxHei = ScreenUtils.dip2px(getContext(), 280.0f);
        int listHei = audioInfoList.size() * ScreenUtils.dip2px(getContext(), 70.0f);
        if (listHei > maxHei) {
            listHei = maxHei;
        }
        String title = (audioInfoList.size() == 1) ? "开始录制视频" : "请选择一首歌曲进行视频录制";
        titleView.setText(title);
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) audioListView.getLayoutParams();
        listParams.height = listHei;
        listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        audioListView.setLayoutParams(listParams);
        // The list is cleared before the null check, so a null cache list leaves the adapter with
        // an empty list.
        audioList.clear();
        if (cacheService.getAudioList() != null) {
            audioList.addAll(cacheService.getAudioList());
        }
        audioAdapter.setData(audioList);
        audioAdapter.notifyDataSetChanged();
        audioAdapter.setTopicInfo(extraInfo);
    }
}
