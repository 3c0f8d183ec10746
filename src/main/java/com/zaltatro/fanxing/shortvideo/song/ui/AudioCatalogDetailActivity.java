/*
 * Shows a paged, swipeable list of songs fetched either by category (type 1) or by singer (type
 * 2), as chosen by the launching Intent; any other type finishes the screen. The inner
 * AudioCatalogPager drives paging: requestPage stores the PageRequest, and loadData calls the
 * matching protocol. Its callback merges each response into the shared audioList, removes songs
 * that are not high-pitched when audioMode and audioFilter are both 1, drops duplicate audio_ids
 * on later pages and pushes the list into AudioAdapter. hasNext and noMoreShown are shared by the
 * pager and the last-item listener, so the "no more" toast appears once until the first page
 * reloads. RecordMaterialManager follows the lifecycle: persist on resume, restore on pause,
 * release on destroy.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.paging.LoadingDelegate;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.api.CatalogSongProtocol;
import com.zaltatro.fanxing.shortvideo.song.api.SingerSongProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AudioCatalogDetailActivity extends BaseUIActivity {

    protected List<AudioEntity> audioList = new ArrayList<>();
    /**
     * Starts true so the first last-item event asks for another page; each response overwrites it
     * with the server's hasNext.
     */
    private boolean hasNext = true;

    /**
     * Set when the "no more data" toast is shown and cleared when a first page loads, so scrolling
     * to the end repeatedly toasts only once.
     */
    private boolean noMoreShown = false;

    private int requestType;//请求类型：1 按分类拉取，2 按歌手拉取
    /**
     * Default 1 applies when the Intent lacks catalog_id or singer_id.
     */
    private int catalogId = 1;
    private int catalogFlag;
    private int singerId = 1;
    private String title = "";
    private int swipeWidth;
    private AudioCatalogPager pager;
    private SwipeListView listView;
    private AudioAdapter adapter;

    /**需要根据该标识设置UI*/
    private int audioMode;
    /**为1且audioMode为1时只保留高音歌曲*/
    private int audioFilter;

    private RecordMaterialManager audioHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.fx_sv_audio_catalog_detail_activity);
        // The same width is used for the swipe's right view and for the padding change when a row
        // opens or closes.
        swipeWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);

        requestType = getIntent().getIntExtra("type", 0);
        title = getIntent().getStringExtra("title");

        switch (requestType) {
            case 1:
                catalogId = getIntent().getIntExtra("catalog_id", 1);
                catalogFlag = getIntent().getIntExtra("flag", 0);
                break;
            case 2:
                singerId = getIntent().getIntExtra("singer_id", 1);
                break;
            // finish() does not leave onCreate; the rest still runs, and for this type loadData
            // sends no request.
            default:
                finish();
                break;
        }
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        // -1 when the extra is absent; handed to RecordMaterialManager before the adapter receives
        // the helper.
        int curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);

        audioHelper = new RecordMaterialManager(audioMode);
        audioHelper.setRecordDuration(curRecordDuration);

        audioFilter = getIntent().getIntExtra("audio_filter",0);


        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page whenever the adapter still has no rows, for example after an
        // empty or failed load.
        if (pager.isContentEmpty()) {
            pager.refresh(true);
        }
        if (audioHelper != null) {
            audioHelper.persistCurrentAudio();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioHelper != null) {
            audioHelper.restoreCurrentAudio();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioHelper != null) {
            audioHelper.release();
        }
    }

    private void initViews() {


        setTitle(title);
        pager = new AudioCatalogPager(this);
        pager.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        // Presets the loading view's failure text to the empty-list message and wires its refresh
        // click to reload page one.
        pager.getLoadingView().showFailure(getResources().getString(R.string.dk_common_list_is_empty));
        pager.getLoadingView().setOnRefreshClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pager.refresh(true);
            }
        });

        pager.refresh(true);

        View view = findViewById(R.id.fx_sv_audio_catalog_detail_root_layout);
        pager.setRootView(view);
        listView = (SwipeListView) pager.getRefreshChild();
        listView.setRightViewWidth(swipeWidth);
        listView.setSwipeStateListener(new SwipeListView.OnSwipeStateListener() {
            @Override
            public void onSwipeOpen(View itemView, int position) {
                if (itemView != null && position >= 0) {
                    View infoView = itemView.findViewById(R.id.fx_sv_audio_info);
                    // Widens the right padding by swipeWidth so the info text clears the revealed
                    // right view; onSwipeClose subtracts the same amount, e.g. 16 becomes
                    // 16+swipeWidth and then 16 again, so opens and closes must pair or the
                    // padding drifts.
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() + swipeWidth, infoView.getPaddingBottom());
                    ImageView more = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        more.setImageResource(R.drawable.dk_recording_function_icon_cutmusic_30x33);
                    }
                }
            }

            @Override
            public void onSwipeClose(View itemView) {
                if (itemView != null) {
                    View infoView = itemView.findViewById(R.id.fx_sv_audio_info);
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() - swipeWidth, infoView.getPaddingBottom());
                    ImageView more = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        // In audioMode 0 the "more" icon returns; in other modes resource 0 leaves
                        // the image empty.
                        more.setImageResource(audioMode == 0 ? R.drawable.dk_pub_list_icon_more_36x36_3x : 0);
                    }
                }
            }
        });
        adapter = new AudioAdapter(self(), audioMode, audioHelper);
        adapter.setFromType(1);
        adapter.setCatalogFlag(catalogFlag);
        adapter.bindListView(listView);
        pager.setOnLastItemVisibleListener(new LoadingDelegate.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // At the list end, either fetch the next page or show the one-time "no more data"
                // toast.
                if (pager.hasNextPage()) {
                    pager.loadNextPage(true);
                } else if (!noMoreShown) {
                    noMoreShown = true;
                    toast = ToastUtils2.makeTextToast(self(), "没有更多数据了");
                }
            }
        });

        listView.setAdapter(adapter);
    }

    @Override
    protected boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        // Volume keys are consumed after adjusting the music stream with the system volume UI;
        // every other key is passed to the base class.
        boolean consumed = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                Logger.debug("AudioCatalogDetailActivity", "KEYCODE_VOLUME_UP");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("AudioCatalogDetailActivity", "KEYCODE_VOLUME_DOWN");
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                break;
            default:
                consumed = super.onKeyDownIntercept(keyCode, event);
                break;
        }
        return consumed;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1001 OK result is passed straight back to this screen's caller, and the screen closes
        // without a transition.
        if(requestCode == 1001 && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            overridePendingTransition(0,0);
            finish();
        }
    }

    private class AudioCatalogPager extends AbsPageDelegate {
        private PageRequest page;

        public AudioCatalogPager(BaseActivity ctx) {
            super(ctx);
        }

        @Override
        protected boolean isContentEmpty() {
            // LoadingDelegate's check: true while the list is empty. A null adapter counts as
            // empty, because refresh is first called in initViews before the adapter is created.
            return adapter == null || adapter.isEmpty();
         }

        /**
         * Pages are requested only while the screen is alive.
         */
        @Override
        public boolean canLoad() {
            return !isHostDestroyed();
        }

        @Override
        public boolean hasNextPage() {
            return hasNext;
        }

        @Override
        protected boolean hasMoreData(int loadedPageSize) {
            // Keeps paging when either the delegate's size check or the server's hasNext says more
            // data exists.
            return super.hasMoreData(loadedPageSize) || hasNextPage();
        }

        @Override
        protected void requestPage(PageRequest page) {
            // Kept for the callback, which reads isFirstPage, getPage and isExpired after the
            // asynchronous reply; a newer request replaces it.
            this.page = page;
            loadData();
        }

        BaseProtocol.ClassObjectHandler<AudioListEntity> loadCallback = new BaseProtocol.ClassObjectHandler<AudioListEntity>() {
            @Override
            public void onObject(AudioListEntity entity) {
                // Replies for a destroyed screen or an expired page are dropped before they touch
                // shared state.
                if (isStale() || entity == null) {
                    return;
                }

                hasNext = entity.hasNext;
                List<AudioEntity> datas = entity.list;

                if(datas == null){
                    datas = new ArrayList<>();
                }

                // Filtering happens only when both flags are 1; null entries are kept because they
                // are skipped, not removed.
                if(audioMode == 1 && audioFilter == 1){

                    for (Iterator<AudioEntity> it = datas.iterator(); it.hasNext();) {
                        AudioEntity audioEntity = it.next();
                        if(audioEntity != null){
                            if (!audioEntity.isSingHigh()) {
                                it.remove();
                            }
                        }
                    }

                }

                // A first page replaces the list and re-arms the toast; later pages drop ids
                // already shown, e.g. shown {5,7} and received {7,9} appends only 9.
                if (page.isFirstPage()) {
                    audioList.clear();
                    audioList.addAll(datas);
                    hasNext = entity.hasNext;
                    noMoreShown = false;
                } else {
                    HashSet<Integer> dataSet = new HashSet<>();
                    for (AudioEntity data : audioList) {
                        if (data != null) {
                            dataSet.add(data.audio_id);
                        }
                    }
                    for (Iterator<AudioEntity> it = datas.iterator(); it.hasNext();) {
                        AudioEntity audioEntity = it.next();
                        if(audioEntity != null){
                            if (dataSet.contains(audioEntity.audio_id)) {
                                it.remove();
                            }
                        }
                    }

                    audioList.addAll(datas);
                }
                // The whole accumulated list is handed to the adapter after each page.
                adapter.setData(audioList);
                // Reports this load to AbsPageDelegate with the page size and this response's
                // cache flag and update time.
                onPageLoaded(getPageSize(), isFromCache(), getLastUpdateTime());
            }


            @Override
            public void onNetworkError() {
                if (isStale()) {
                    return;
                }
                // A network error only ends the loading state, while onFail goes through
                // onLoadFailed.
                finishLoadingState();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isStale()) {
                    return;
                }
                onLoadFailed(isFromCache(), errorCode, errorMessage);
            }

            private boolean isStale() {
                return isHostDestroyed() || page.isExpired();
            }
        };

        private void loadData() {
            // Only types 1 and 2 send a request; the same callback handles both protocols'
            // replies.
            switch (requestType) {
                case 1:
                    CatalogSongProtocol audioCatalogDetailProtocol = new CatalogSongProtocol(AudioCatalogDetailActivity.this);
                    audioCatalogDetailProtocol.loadCatalogPage(catalogId, page.getPage(),loadCallback);
                    break;
                case 2:
                    SingerSongProtocol singerAudiosProtocol = new SingerSongProtocol(AudioCatalogDetailActivity.this);
                    singerAudiosProtocol.loadSingerSongs(singerId, page.getPage(),loadCallback);
                    break;
            }
        }
    }
}
