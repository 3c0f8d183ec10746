/*
 * Lets the user pick background audio for a short video from three tabs: hot songs and collected
 * songs, both paged from the server, and audio files scanned from the device. onCreate reads the
 * intent extras and builds a RecordMaterialManager. initViews then wires a pull-to-refresh
 * SwipeListView whose header holds the catalog grid and the tab bar, and loadCatalogs fetches the
 * catalogs and calls loadNextPage, which dispatches on currentTab. Tab clicks, refresh, retry,
 * scroll-to-bottom and the protocol callbacks all change the shared currentTab, pageIndex, hasMore
 * and per-tab loading flags, and callbacks drop results once the tab has changed. A clip or search
 * screen opened with request 1001 passes its OK result back through this activity to its caller.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.helper.LoadingStateView;
import com.zaltatro.fanxing.core.common.helper.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.ptr.PtrClassicFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandlerAdapter;
import com.zaltatro.fanxing.common.helper.SpanHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.localvideo.protocol.LocalVideoProtocol;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioAdapter;
import com.zaltatro.fanxing.shortvideo.song.adapter.AudioCatalogAdapter;
import com.zaltatro.fanxing.shortvideo.song.api.HotAudioProtocol;
import com.zaltatro.fanxing.shortvideo.song.api.SongListProtocol;
import com.zaltatro.fanxing.shortvideo.song.api.SongPageProtocol;
import com.zaltatro.fanxing.shortvideo.song.api.UploadPrivilegeProtocol;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioCatalog;
import com.zaltatro.fanxing.shortvideo.song.entity.AudioListEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.fanxing.core.common.base.BaseListAdapter;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.ugc.MediaScanListener;
import com.zaltatro.shortvideoapp.module.ugc.SongGridAdapter;
import com.zaltatro.shortvideoapp.module.ugc.SvUgcClipFragment;
import com.zaltatro.shortvideoapp.module.ugc.delegate.MediaScanDelegate;
import com.zaltatro.shortvideoapp.module.ugc.presenter.MediaPresenter;

import java.util.Iterator;
import java.util.List;

/**
 * 选择音乐界面
 */
public class AudioChoiceActivity extends BaseUIActivity implements View.OnClickListener {
    /**
     * Width of the button revealed by swiping a row. It sets the list's right view width and is
     * added to or removed from a row's info padding on open and close.
     */
    private int swipeWidth;
    /**
     * Read from "audio_mode", default 0. Mode 0 shows the record-now button, the cancel button and
     * the upload check. Mode 1 sends a picked local file to the clip screen for a result and
     * checks its length against curRecordDuration.
     */
    private int audioMode;
    /**
     * When 1 together with audioMode 1, handleAudioList keeps only items whose isSingHigh() is
     * true, and TabHolder hides the local tab.
     */
    private int audioFilter;
    private VideoTopicExtraInfoEntity topicInfo;
    private String videoId;
    /**
     * Created lazily in registerNetworkReceiver and reused across resume/pause cycles.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Pairs register and unregister, so onResume and onPause can call them repeatedly without
     * registering twice or unregistering a receiver that is not registered.
     */
    private boolean isReceiverRegistered;
    /**
     * Last known availability. The receiver compares against it so that only a change of state
     * triggers any work.
     */
    private boolean isNetworkConnected;
    private TabHolder tabHolder;
    private MediaScanDelegate localMediaLoader;
    private MediaPresenter localMediaPresenter;
    private SongGridAdapter audioListAdapter;
    /**
     * Taken from "cur_record_duration", -1 when absent. A local file shorter than this is rejected
     * in mode 1 only when the value is positive.
     */
    private int curRecordDuration;
    private int comeFrom;
    /**
     * Tip view in the list header. selectTab shows it only on the local tab, and the local scan
     * hides it again when no files are found.
     */
    private View emptyTipView;
    private Dialog loadingDialog;
    private RecordMaterialManager recordManager;
    private GridView tabGrid;
    private AudioCatalogAdapter catalogAdapter;
    private PtrClassicFrameLayout refreshLayout;
    private View cancelButton;
    private SwipeListView audioListView;
    private AudioAdapter audioAdapter;
    private LoadingStateView stateView;
    /**
     * Last header height the layout listener acted on. Layout passes that report the same height
     * do nothing.
     */
    private int headViewHeight;

    /**
     * Values stored in currentTab. TabHolder's three frames map to these in order.
     */
    private final int TAB_SONG = 0;
    private final int TAB_COLLECT = 1;
    private final int TAB_LOCAL = 2;
    private int currentTab = TAB_SONG;
    /**
     * Set before a song or collect request and cleared in its callback, so scrolling to the bottom
     * cannot start a second request for the same tab while one is running.
     */
    private boolean isLoadingSong = false;
    private boolean isLoadingCollect = false;
    /**
     * Next page to request. It starts at 1, is reset by refresh, retry and tab switches, and
     * handleAudioList advances it only when a page adds items to the list.
     */
    private int pageIndex = 1;
    /**
     * Copied from the server's hasNext. Scroll-to-bottom loads more only while this is true.
     */
    private boolean hasMore = true;

    /**
     * 音乐试听下载监听
     */
    private AudioDownloadCallback audioPlayListener = new AudioDownloadCallback() {

        @Override
        public void onStateChanged(AudioEntity audioEntity, int state, int error) {
            if (state == 1) {
                if (recordManager != null) {
                    recordManager.enterRecordMode(AudioChoiceActivity.this, audioEntity);
                }
            } else {
                if (recordManager != null) {
                    recordManager.handleAudioError(AudioChoiceActivity.this, state, error, null);
                }
            }
        }

        @Override
        public void onProgress(int pos) {
        }

        @Override
        public void onPrepare() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the activity finishes before a layout is set. The return
        // keeps the rest of setup from running on a finishing activity.
        if (!PermissionUtils.hasStoragePermissions(this)) {
            finish();
            return;
        }
        setHomeAsUpEnabled(true);
        setContentView(R.layout.fx_sv_song_choice_activity);
        // Snapshot that the network receiver later compares against, so connectivity broadcasts
        // that do not change availability are ignored.
        isNetworkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        swipeWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        audioFilter = getIntent().getIntExtra("audio_filter", 0);
        comeFrom = getIntent().getIntExtra("AudioChoiceActivity:KEY_COME_FROM", 0);
        curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        if (getIntent().hasExtra("KEY_EXTRA_VIDEOID")) {
            videoId = getIntent().getStringExtra("KEY_EXTRA_VIDEOID");
        }
        if (getIntent().hasExtra("KEY_EXTRA_TOPIC")) {
            topicInfo = getIntent().getParcelableExtra("KEY_EXTRA_TOPIC");
        }
        // recordManager has to exist before initViews: the AudioAdapter is built with it, and the
        // TabHolder constructor calls selectTab, which calls recordManager.cancelDownload()
        // without a null check.
        recordManager = new RecordMaterialManager(audioMode);
        recordManager.setRecordDuration(curRecordDuration);
        recordManager.setTopicInfo(topicInfo);
        initViews();
        // In mode 0 the screen gets the record-now button and a visible cancel button instead of
        // the up arrow, and it asks the server whether to show the upload entry.
        if (audioMode == 0) {
            initRecordButton();
            setHomeAsUpEnabled(false);
            cancelButton.setVisibility(View.VISIBLE);
            checkLocalVideoPermission();
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // Fetches the catalogs and also the first page of the current tab, which is the song tab
        // right after TabHolder selects it.
        loadCatalogs();

        // Requests the camera, audio and storage permissions with a denial message. Both callbacks
        // are empty, so the outcome does not change what this screen does.
        showRecordPermissionDenied();
    }

    private void showRecordPermissionDenied() {
        PermissionUtils.requestCameraAudioStoragePermissions(this,
                getString(R.string.permission_denied_record),
                new Runnable() {

                    @Override
                    public void run() {
                    }
                },
                new Runnable() {

                    @Override
                    public void run() {

                    }
                });
    }

    /**
     * Builds the media scan delegate, presenter and listener only on the first call and registers
     * the delegate with the activity. It passes the intent extras to the presenter. Later calls
     * reuse them and only trigger another load.
     */
    private void loadLocalAudio(boolean showLoading) {
        if (localMediaLoader == null) {
            localMediaLoader = new MediaScanDelegate(this);
            addDelegate(localMediaLoader);
            Bundle params = getIntent().getExtras();
            localMediaPresenter = new MediaPresenter(localMediaLoader, params);
            localMediaLoader.setScanListener(new MediaScanListener<AudioEntity>() {

                @Override
                public void onMediaLoaded(List<AudioEntity> items, boolean hasStoragePermissions) {
                    // Runs when a scan finishes, whether or not a refresh is showing. It ends any
                    // refresh and the state view's loading.
                    stopRefreshing();
                    if (stateView != null) {
                        stateView.hideLoading();
                    }
                    // If the user left the local tab while the scan ran, the items are dropped so
                    // they cannot mix into a song or collect list.
                    if (currentTab != AudioChoiceActivity.this.TAB_LOCAL) {
                        emptyTipView.setVisibility(View.GONE);
                    } else {
                        // Appends to the list that resetAndReload cleared. The empty state depends
                        // both on the result size and on whether storage permission was granted.
                        audioAdapter.addData(items);
                        audioAdapter.setEmptyState(items.isEmpty(), hasStoragePermissions);
                        emptyTipView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                }

            });
        }

        localMediaPresenter.load(showLoading);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null && isReceiverRegistered) {
            unregisterReceiver(networkReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * The receiver is built once. On each connectivity broadcast it rechecks availability. Only a
     * change from unavailable to available reloads the catalogs and the current tab, and in mode 0
     * it repeats the upload check. Losing the network only updates the stored state.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean curNetworkState = NetworkUtils.isNetworkAvailable(getApplicationContext());
                    if (isNetworkConnected != curNetworkState) {
                        isNetworkConnected = curNetworkState;
                        if (isNetworkConnected) {
                            if (audioMode == 0) {
                                checkLocalVideoPermission();
                            }

                            loadCatalogs();
                        }
                    }
                }
            };
        }
        // Registered on resume and removed on pause, so broadcasts are handled only while the
        // screen is in front.
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog left from an upload check, releases the record manager, and
        // drops the dialog reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (recordManager != null) {
            recordManager.release();
        }
        loadingDialog = null;
    }

    @Override
    protected void applyCloseAnimation() {
        overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the receiver is registered, on every resume, including the first one after
        // onCreate.
        if (recordManager != null) {
            recordManager.persistCurrentAudio();
        }
        registerNetworkReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with persistCurrentAudio in onResume. The receiver is removed here as well, so no
        // reload can start while the screen is paused.
        if (recordManager != null) {
            recordManager.restoreCurrentAudio();
        }
        unregisterNetworkReceiver();
    }

    /**
     * Wires the search bar, cancel button, list header, pull-to-refresh, swipe list, adapters and
     * loading state view. The cancel button starts hidden, and onCreate shows it only in mode 0.
     */
    private void initViews() {
        findViewById(R.id.fx_sv_song_choice_search).setOnClickListener(this);
        TextView searchHintText = (TextView) findViewById(R.id.fx_sv_song_choice_search_text);

        cancelButton = findViewById(R.id.fx_sv_audio_cancel_btn);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(View.GONE);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The search hint is an icon span followed by the hint text, both placed in one builder so
        // they show as a single line.
        SpannableString contributeSpan = SpanHelper.createSpannableFromResId(this, R.drawable.fx_svideo_home_topbar_icon_ss01_36x36, 14);
        ssb.append(contributeSpan);
        SpannableString sb = new SpannableString(" 搜索歌手 / 歌曲");
        ssb.append(sb);
        searchHintText.setText(ssb);

        // The header must exist before TabHolder: createHeadView assigns emptyTipView, and the
        // TabHolder constructor's selectTab writes to it.
        final View headView = createHeadView();
        tabHolder = new TabHolder(this, headView, audioMode);

        // 下拉
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.fx_common_pulltorefresh_layout);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setKeepHeaderWhenRefresh(true);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(new PtrHandlerAdapter() {

            @Override
            public void onPrepare() {
                super.onPrepare();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh restarts at page 1 and reloads the catalogs plus the current
                // tab. On the local tab this becomes a fresh scan through resetAndReload(true).
                // hasMore is left as it was until the response sets it.
                pageIndex = 1;
                loadCatalogs();
            }
        });

        audioListView = (SwipeListView) findViewById(R.id.fx_sv_song_choice_audio_lv);
        // The header is added before setAdapter is called on the list.
        audioListView.addHeaderView(headView);
        audioListView.setRightViewWidth(swipeWidth);
        audioListView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {

            @Override
            public void onSwipeOpen(View view, int position) {
                // Widens the info area's right padding by the button width so text does not run
                // under the revealed button. For example, a padding of 16 becomes 16 + swipeWidth.
                // Close subtracts the same amount, so open and close must come in pairs or the
                // padding drifts.
                if (view != null && position >= 0) {
                    // 右侧按钮展开时，信息区右边距加上按钮宽度
                    View infoView = view.findViewById(R.id.fx_sv_audio_info);
                    if (infoView != null) {
                        infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() + swipeWidth, infoView.getPaddingBottom());
                    }

                    ImageView more = (ImageView) view.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        more.setImageResource(R.drawable.dk_recording_function_icon_cutmusic_30x33);
                    }
                }
            }

            @Override
            public void onSwipeClose(View view) {
                if (view != null) {
                    View infoView = view.findViewById(R.id.fx_sv_audio_info);
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() - swipeWidth, infoView.getPaddingBottom());
                    ImageView more = (ImageView) view.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        // Mode 0 restores the "more" icon. Other modes set resource 0, which
                        // leaves the image without a drawable.
                        more.setImageResource(audioMode == 0 ? R.drawable.dk_pub_list_icon_more_36x36_3x : 0);
                    }
                }
            }
        });

        audioAdapter = new AudioAdapter(self(), audioMode, recordManager);
        audioAdapter.bindListView(audioListView);
        audioAdapter.setClickListener(new AudioAdapter.AudioClickListener() {

            // Clears the adapter's empty state and rescans the local tab. With false,
            // resetAndReload shows the activity's own loading view.
            @Override
            public void onClick(View v) {
                audioAdapter.setEmptyState(false, true);
                resetAndReload(false);
            }
        });

        // The grid adapter wraps audioAdapter. Item clicks report realPos, which indexes
        // audioAdapter's items directly.
        audioListAdapter = new SongGridAdapter(this, audioAdapter);
        audioListAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos, int realPos) {
                StatisticsReporter.onEvent("dk_local_video_select");
                Logger.info("AudioChoiceActivity", "onItemClick: pos=" + pos + ",realPos=" + realPos);
                // Quick repeat taps, missing entries, entries without a local media record and
                // files that no longer exist all stop here, before any screen opens.
                if (ClickGuard.isFastClick()) {
                    return;
                }
                AudioEntity audioEntity = audioAdapter.getItem(realPos);
                if (audioEntity == null || audioEntity.mUgcMediaEntity == null) {
                    return;
                }
                if (!FileIoUtils.fileExists(audioEntity.mUgcMediaEntity.mPath)) {
                    ToastUtils2.makeTextToastWithDuration(self(), "文件不存在", Toast.LENGTH_SHORT);
                    return;
                }
                if (audioMode == 1) {
                    // For example, if the recording is 10000 long, a file of 8000 is rejected with
                    // a toast. With curRecordDuration at -1 or 0, any length is accepted.
                    if (audioEntity.mUgcMediaEntity.mDuration < curRecordDuration && curRecordDuration > 0) {
                        ToastUtils2.makeTextToast(AudioChoiceActivity.this, "不支持上传音频时长小于视频时长");
                        return;
                    }
                    // Mode 1 opens the clip screen for request 1001 with the current and maximum
                    // record durations. onActivityResult then forwards its OK result to this
                    // activity's caller.
                    Bundle args = SvUgcClipFragment.createArgs(audioEntity.mUgcMediaEntity, 1, curRecordDuration);
                    args.putInt("cur_record_max_duration", getIntent().getIntExtra("cur_record_max_duration", 0));
                    SvUgcClipFragment.startForResult(self(), null, args, 1001);
                } else {
                    // Other modes open the clip screen without waiting for a result, using type 0
                    // and duration 0.
                    SvUgcClipFragment.start(self(), null, SvUgcClipFragment.createArgs(audioEntity.mUgcMediaEntity, 0, 0L));
                }
            }
        });
        audioListView.setAdapter(audioListAdapter);
        audioListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the top only logs. The bottom check needs the last child's bottom edge
                // to equal the list height, for example first 5 + visible 7 == total 12 with the
                // last row flush.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = audioListView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        Logger.info("ListView", "##### 滚动到顶部 #####");
                    }
                } else if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    View lastVisibleItemView = audioListView.getChildAt(audioListView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == audioListView.getHeight()) {
                        Logger.info("ListView", "##### 滚动到底部 ######");
                        if (hasMore) {
                            // The local tab never pages: there loadNextPage would clear the list
                            // and rescan.
                            if (currentTab != TAB_LOCAL) {
                                loadNextPage();
                            }
                        }
                    }
                }
            }
        });

        stateView = new LoadingStateView(this);
        stateView.attach(getRootView(), null);
        stateView.setOnRetryListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry restarts the current tab from page 1 with an empty list. Unlike
                // pull-to-refresh, it does not reload the catalogs.
                pageIndex = 1;
                hasMore = true;
                audioAdapter.clear();
                loadNextPage();
            }
        });
    }

    /**
     * The header is inflated without a parent. It carries the catalog grid, whose adapter gets the
     * mode, record duration and filter, and the local tab's tip view.
     */
    private View createHeadView() {
        View headView = getLayoutInflater().inflate(R.layout.fx_sv_song_choice_list_header_layout, null);
        tabGrid = (GridView) headView.findViewById(R.id.fx_sv_song_choice_audio_tab_gv);
        catalogAdapter = new AudioCatalogAdapter(self(), audioMode, curRecordDuration, audioFilter);
        tabGrid.setAdapter(catalogAdapter);
        // The listener is never removed, so it runs on every layout, but it acts only when the
        // header height changes. It reads audioListView and audioAdapter, which initViews assigns
        // after this method returns, and relies on layout happening after initViews finishes.
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int height = headView.getHeight();
                int listHeight = audioListView.getHeight();
                if (height != headViewHeight) {
                    View loadingLayout = findViewById(R.id.fx_common_loading_layout);
                    View refreshLayout = findViewById(R.id.fx_common_refresh_layout);
                    if (loadingLayout != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) loadingLayout.getLayoutParams();
                        // Places the loading and refresh state layouts below the header and sizes
                        // them to the rest of the list. For example, list 1600 and header 400 give
                        // topMargin 400 and height 1200.
                        params.height = listHeight - height;
                        params.topMargin = height;
                    }
                    if (refreshLayout != null) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
                        params.height = listHeight - height;
                        params.topMargin = height;
                    }
                    headViewHeight = height;
                    int restHeight = listHeight - headViewHeight;
                    Logger.info("AudioChoiceActivity", "onGlobalLayout: mHeadViewHeight=" + headViewHeight + ",restHeight=" + restHeight);
                    // The adapter gets the same remaining height, 1200 in the example above.
                    audioAdapter.setListHeight(restHeight);
                }
            }
        });

        emptyTipView = headView.findViewById(R.id.sv_ugc_header_tips_tv);
        return headView;
    }

    /**
     * Called only when the server answers "true" in checkLocalVideoPermission. Replaces the top
     * center area with a tappable "上传视频" label that leads to the upload check, plus the "选择音乐"
     * title.
     */
    private void initTopCenterTitle() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View topCenterLayout = inflater.inflate(R.layout.fx_sv_song_top_center_layout, null);
        TextView leftView = (TextView) topCenterLayout.findViewById(R.id.title_left_text);
        TextView centerView = (TextView) topCenterLayout.findViewById(R.id.title_center_text);

        leftView.setTextColor(getResources().getColor(R.color.skin_headline_text));
        leftView.setText("上传视频");
        leftView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onUploadClick();
            }
        });

        centerView.setText("选择音乐");
        centerView.setTextColor(getResources().getColor(R.color.skin_headline_text));
        setTopCenterViewWithParams(topCenterLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Runs only for a logged-in user, while the statistics event is sent in every case. Any
     * earlier dialog is dismissed and replaced before the privilege request starts. A null
     * response only dismisses the dialog.
     */
    private void onUploadClick() {
        if (UserSession.isLoggedIn()) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = DialogUtils.createLoadingDialog(this, false);
            UploadPrivilegeProtocol uploadPrivilegeProtocol = new UploadPrivilegeProtocol(this);
            uploadPrivilegeProtocol.checkUploadPrivilege("" + UserSession.getKugouId(), new BaseProtocol.ClassObjectHandler<LocalUploadEntity>() {
                @Override
                public void onObject(LocalUploadEntity object) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (object != null) {
                        // A forbidden upload shows either an appeal-in-progress message or a
                        // dialog whose action opens feedback with type 3. Otherwise a warning flag
                        // asks for confirmation first and then calls goUpload(false), and without
                        // it goUpload(true) runs directly.
                        if (object.forbidUpload == 1) {
                            if (object.appealing == 1) {
                                DialogUtils.showMessageDialog(AudioChoiceActivity.this, "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", null);
                            } else {
                                SpannableString spannableString = new SpannableString("如有疑问点击这里申诉>");
                                // Colors the last three characters of the prompt, from length - 3
                                // to length.
                                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dk_c_220000)), spannableString.length() - 3, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                DialogUtils.showDetailDialog(AudioChoiceActivity.this, null, "你的上传视频的权限暂时被取消", spannableString, getResources().getColor(R.color.dk_c_886666), null, "确定", true, getResources().getColor(R.color.dk_c_bb9999), getResources().getColor(R.color.skin_headline_text), null, new DialogUtils.DismissListener() {
                                    @Override
                                    public void onAction(DialogInterface dialog) {
                                        Intent intent = new Intent(AudioChoiceActivity.this, DKFeedBackActivity.class);
                                        intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            if (object.needWarn == 1) {
                                DialogUtils.showConfirmDialog(AudioChoiceActivity.this, null, "继续上传带有其他平台标记或非原创视频，上传权限将会被取消", "确定", new DialogUtils.DialogCallback() {
                                    @Override
                                    public void onPositive(DialogInterface dialog) {
                                        goUpload(false);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegative(DialogInterface dialog) {
                                    }
                                });
                            } else {
                                goUpload(true);
                            }
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils2.makeResToast(self(), R.string.no_network_tip_toast);
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    goUpload(true);
                }
            });
        }
        StatisticsReporter.onEvent("dk_upload_tab_enter");
    }

    /**
     * Does nothing unless storage permission is granted. If no entrance config has been received
     * yet, it is loaded before the local video list opens.
     */
    private void goUpload(final boolean showConfirm) {
        if (PermissionUtils.checkStoragePermission(this)) {
            if (PublishManager.getInstance().hasConfig()) {
                PageRouter.openLocalVideoList(this, showConfirm);
            } else {
                // showConfirm is captured by the callback, so the list opens with the same flag
                // once the config arrives.
                PublishManager.getInstance().loadEntranceConfig(this, new PublishManager.Callback() {
                    @Override
                    public void onComplete() {
                        PageRouter.openLocalVideoList(AudioChoiceActivity.this, showConfirm);
                    }

                });
            }
        }
    }

    /**
     * Inflates the "直接开拍" view, adds it to the activity with the view's own layout params, and
     * routes its clicks to onClick.
     */
    private void initRecordButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View par = inflater.inflate(R.layout.fx_sv_song_recorde_textview, null);
        TextView mRecordeNowView = (TextView) par.findViewById(R.id.fx_sv_song_recorde_now);
        mRecordeNowView.setTextColor(getResources().getColor(R.color.skin_headline_text));
        mRecordeNowView.setText("直接开拍");

        addView(par, par.getLayoutParams());
        mRecordeNowView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        StatisticsReporter.onEvent("dk_audio_tab_back");
    }

    /**
     * 检测是否有本地视频上传权限,有则显示上传按钮
     */
    public void checkLocalVideoPermission() {
        LocalVideoProtocol protocol = new LocalVideoProtocol(this);
        protocol.load(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String json) {
                // Boolean.valueOf is true only for the text "true", in any case. Any other body,
                // including null, leaves the upload entry hidden, as do network errors and
                // failures. Each reconnect repeats this check and may set the top center view
                // again.
                if (Boolean.valueOf(json)) {
                    initTopCenterTitle();
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errcode, String errmsg) {

            }
        });
    }

    /**
     * 重新加载本地音乐
     */
    private void resetAndReload(boolean showLoading) {
        // Selecting the local tab stops playback and cancels downloads. Paging is reset even
        // though local results are not paged.
        if (tabHolder != null) {
            tabHolder.selectTab(TAB_LOCAL);
        }
        audioAdapter.clear();
        pageIndex = 1;
        hasMore = true;
        // With showLoading false, the activity shows its own state view loading. With true, the
        // flag goes to the presenter instead. The refresh indicator is stopped right away, and the
        // scan callback stops it again.
        if (!showLoading && stateView != null) {
            stateView.showLoading();
        }
        loadLocalAudio(showLoading);
        stopRefreshing();
    }

    /**
     * A response flagged as from cache issues a second request with true as the first argument and
     * this same callback. The cached catalogs are shown meanwhile, and the second response
     * replaces them. Null or empty lists leave the current catalogs unchanged.
     */
    BaseProtocol.ListHandler<AudioCatalog> catalogCallback =
            new BaseProtocol.ListHandler<AudioCatalog>() {
                @Override
                public void onList(List<AudioCatalog> items) {
                    if (isFromCache()) {
                        SongListProtocol protocol = new SongListProtocol(getApplicationContext());
                        protocol.loadList(true, catalogCallback);
                    }
                    if (items != null && items.size() > 0) {
                        // For example, 9 catalogs become indices 0 through 5. subList gives a view
                        // backed by the received list.
                        if (items.size() > 6) {
                            // 只展示前6个音乐分类
                            catalogAdapter.setData(items.subList(0, 6));
                        } else {
                            catalogAdapter.setData(items);
                        }
                    }
                }

                @Override
                public void onFail(Integer code, String msg) {
                    if (isFromCache()) {
                        SongListProtocol protocol = new SongListProtocol(getApplicationContext());
                        protocol.loadList(true, catalogCallback);
                    }
                }

                @Override
                public void onNetworkError() {

                }
            };

    private void loadCatalogs() {
        SongListProtocol protocol = new SongListProtocol(getApplicationContext());
        // Catalogs and the current tab's next page are requested together, so each caller of this
        // method reloads both.
        protocol.loadList(false, catalogCallback);
        loadNextPage();
    }

    /**
     * Song and collect requests are guarded by their loading flags, which are set here and cleared
     * in the callbacks. The local tab rescans from scratch each time.
     */
    private void loadNextPage() {
        switch (currentTab) {
            case TAB_SONG:
                if (!isLoadingSong) {
                    isLoadingSong = true;
                    HotAudioProtocol protocol = new HotAudioProtocol(getApplicationContext());
                    protocol.loadHotAudios(true, pageIndex, videoId, topicInfo == null ? null : topicInfo.getId(), songListCallback);
                }
                break;
            case TAB_COLLECT:
                if (!isLoadingCollect) {
                    isLoadingCollect = true;
                    SongPageProtocol protocol = new SongPageProtocol(getApplicationContext());
                    protocol.loadPage(true, pageIndex, collectListCallback);
                }
                break;
            case TAB_LOCAL:
                resetAndReload(true);
                break;
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
    }

    /**
     * Every outcome clears the refresh indicator and the loading flag, even after a tab switch.
     * Data is applied only while the song tab is still selected. Errors show only on page 1, so a
     * failed later page keeps the loaded list.
     */
    BaseProtocol.ClassObjectHandler<AudioListEntity> songListCallback = new BaseProtocol.ClassObjectHandler<AudioListEntity>() {
        @Override
        public void onObject(AudioListEntity object) {
            stopRefreshing();
            isLoadingSong = false;
            if (currentTab == TAB_SONG) {
                handleAudioList(object);
            }
        }

        @Override
        public void onNetworkError() {
            stopRefreshing();
            isLoadingSong = false;
            if (currentTab == TAB_SONG && pageIndex == 1) {
                stateView.showNetworkError();
            }
        }

        @Override
        public void onFail(Integer code, String msg) {
            stopRefreshing();
            isLoadingSong = false;
            if (currentTab == TAB_SONG && pageIndex == 1) {
                stateView.showFailure();
            }
        }
    };

    /**
     * Same rules as songListCallback, applied to the collect tab and its loading flag.
     */
    BaseProtocol.ClassObjectHandler<AudioListEntity> collectListCallback = new BaseProtocol.ClassObjectHandler<AudioListEntity>() {
        @Override
        public void onObject(AudioListEntity object) {
            stopRefreshing();
            isLoadingCollect = false;
            if (currentTab == TAB_COLLECT) {
                handleAudioList(object);
            }
        }

        @Override
        public void onNetworkError() {
            stopRefreshing();
            isLoadingCollect = false;
            if (currentTab == TAB_COLLECT && pageIndex == 1) {
                stateView.showNetworkError();
            }
        }

        @Override
        public void onFail(Integer code, String msg) {
            stopRefreshing();
            isLoadingCollect = false;
            if (currentTab == TAB_COLLECT && pageIndex == 1) {
                stateView.showFailure();
            }
        }
    };

    /**
     * The emptiness check runs before the isSingHigh filter. A first page that is fully filtered
     * out still goes to setData with an empty list and advances pageIndex.
     */
    private void handleAudioList(AudioListEntity object) {
        if (object != null && object.list != null && object.list.size() > 0) {
            // 过滤
            if (audioMode == 1 && audioFilter == 1) {
                Iterator<AudioEntity> audioItemIterator = object.list.iterator();
                while (audioItemIterator.hasNext()) {
                    AudioEntity item = audioItemIterator.next();
                    if (!item.isSingHigh()) {
                        audioItemIterator.remove();
                    }
                }
            }
            // Set from any non-empty response. An empty response on a later page leaves hasMore as
            // it was.
            hasMore = object.hasNext;
            stateView.hideLoading();
            // Page 1 replaces the list. Later pages only add entries whose audio_id does not match
            // one already loaded.
            if (pageIndex == 1) {
                pageIndex++;
                audioAdapter.setData(object.list);
            } else {
                // 去除重复的数据
                List<AudioEntity> mData = audioAdapter.getItems();
                Iterator<AudioEntity> audioItemIterator = object.list.iterator();
                while (audioItemIterator.hasNext()) {
                    AudioEntity item = audioItemIterator.next();
                    for (AudioEntity audio : mData) {
                        if (audio.audio_id == item.audio_id) {
                            audioItemIterator.remove();
                            break;
                        }
                    }
                }
                // For example, page 2 returns ids 5, 6 and 7 while 5 is already shown: 6 and 7 are
                // appended and pageIndex goes from 2 to 3. If every id is a duplicate, pageIndex
                // stays the same and the same page is requested again next time.
                if (object.list.size() > 0) {
                    pageIndex++;
                    audioAdapter.addData(object.list);
                }
            }
        } else {
            // An empty first page marks the end of data and shows the empty state. An empty later
            // page changes nothing.
            if (pageIndex == 1) {
                hasMore = false;
                stateView.showEmpty();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is used both by the clip screen and by search. Their OK result, including
        // its data, is passed straight to this activity's caller, and the activity closes. Other
        // results are ignored.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_sv_song_recorde_now) {// 点击"直接开拍"
            // Starting the recorder needs a login and passing the record prerequisite check.
            // Playback is stopped first so preview audio does not continue into the recorder.
            if (LoginChecker.checkLogin() && PermissionUtils.checkRecordPrerequisites(self())) {
                AudioPlaybackManager.getInstance().stop();
                FxShortVideoRecorderActivity.startFromAudioTab(self(), 7, topicInfo, null, null);
                StatisticsReporter.onEvent("dk_audio_tab_record_direct");
            }
        } else if (id == R.id.fx_sv_song_choice_search) {// 点击"搜索歌手/歌曲"
            // Search gets the same mode, duration and filter, so its picks follow the same rules.
            // Its result comes back through request 1001.
            AudioPlaybackManager.getInstance().stop();
            Intent intent = new Intent();
            intent.setClass(self(), SVSearchActivity.class);
            intent.putExtra("audio_mode", audioMode);
            intent.putExtra("cur_record_duration", curRecordDuration);
            intent.putExtra("audio_filter", audioFilter);
            startActivityForResult(intent, 1001);
            StatisticsReporter.onEvent("dk_audio_tab_search");
        } else if (id == R.id.fx_sv_audio_cancel_btn) {
            // Cancel takes the same path as back, so the caller also gets RESULT_CANCELED.
            onBackPressed();
        }
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The volume keys change the music stream with the system volume UI and are consumed here.
        // Other keys, or a missing AudioManager, fall back to the base handling.
        boolean result = true;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            result = super.handleKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    Logger.info("AudioChoiceActivity", "KEYCODE_VOLUME_UP");
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    Logger.info("AudioChoiceActivity", "KEYCODE_VOLUME_DOWN");
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    break;

                default:
                    result = super.handleKeyDown(keyCode, event);
                    break;
            }
        }
        return result;
    }

    /**
     * Holds the frame, text and indicator of each of the three tabs and switches between them.
     * Song and collect clicks do nothing while that tab is already selected. A local click always
     * rescans.
     */
    private class TabHolder {
        private FrameLayout tabFrame1;
        private TextView tabText1;
        private View tabIndicator1;
        private FrameLayout tabFrame2;
        private TextView tabText2;
        private View tabIndicator2;
        private FrameLayout tabFrame3;
        private TextView tabText3;
        private View tabIndicator3;
        private View.OnClickListener tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.fx_fl_1) {
                    if (currentTab != TAB_SONG) {
                        if (recordManager != null) {
                            recordManager.cancelDownload();
                        }
                        selectTab(TAB_SONG);
                        // A switch clears the list and requests page 1 directly, not through
                        // loadNextPage. The loading flag is forced to true, so a request already
                        // in flight for that tab does not block the new one.
                        audioAdapter.clear();
                        pageIndex = 1;
                        hasMore = true;
                        isLoadingSong = true;
                        HotAudioProtocol protocol = new HotAudioProtocol(getApplicationContext());
                        protocol.loadHotAudios(true, pageIndex, videoId, topicInfo == null ? null : topicInfo.getId(), songListCallback);
                    }
                } else if (id == R.id.fx_fl_2) {
                    if (currentTab != TAB_COLLECT) {
                        if (recordManager != null) {
                            recordManager.cancelDownload();
                        }
                        selectTab(TAB_COLLECT);
                        audioAdapter.clear();
                        pageIndex = 1;
                        hasMore = true;
                        isLoadingCollect = true;
                        SongPageProtocol protocol = new SongPageProtocol(getApplicationContext());
                        protocol.loadPage(true, pageIndex, collectListCallback);
                    }
                } else if (id == R.id.fx_fl_3) {
                    if (recordManager != null) {
                        recordManager.cancelDownload();
                    }
                    StatisticsReporter.onEvent("dk_local_video_click");
                    resetAndReload(false);
                }
            }
        };
        /**
         * Used only to look up the colors when a tab is selected.
         */
        private Context context;

        /**
         * The third tab is hidden when the outer mode is 1 and the outer audioFilter is 1, the
         * case in which server lists are filtered by isSingHigh. The first selectTab call stops
         * playback and needs recordManager and emptyTipView to be assigned already.
         */
        public TabHolder(Context context, View parentView, int audioMode) {
            this.context = context;
            tabFrame1 = (FrameLayout) parentView.findViewById(R.id.fx_fl_1);
            tabText1 = (TextView) parentView.findViewById(R.id.fx_txt_1);
            tabIndicator1 = parentView.findViewById(R.id.fx_indicator_1);
            tabFrame2 = (FrameLayout) parentView.findViewById(R.id.fx_fl_2);
            tabText2 = (TextView) parentView.findViewById(R.id.fx_txt_2);
            tabIndicator2 = parentView.findViewById(R.id.fx_indicator_2);
            tabFrame3 = (FrameLayout) parentView.findViewById(R.id.fx_fl_3);
            tabText3 = (TextView) parentView.findViewById(R.id.fx_txt_3);
            tabIndicator3 = parentView.findViewById(R.id.fx_indicator_3);
            tabFrame1.setOnClickListener(tabClickListener);
            tabFrame2.setOnClickListener(tabClickListener);
            tabFrame3.setOnClickListener(tabClickListener);
            if (audioMode == 1 && audioFilter == 1) {
                tabFrame3.setVisibility(View.GONE);
            }
            selectTab(TAB_SONG);
        }

        /**
         * Each selection stops playback and cancels downloads, even when the tab is selected
         * again. It then sets currentTab, highlights the chosen text and indicator, and gives the
         * adapter that tab's mode value.
         */
        private void selectTab(int tab) {
            recordManager.cancelDownload();
            AudioPlaybackManager.getInstance().stop();
            if (tab == TAB_SONG) {
                currentTab = TAB_SONG;
                tabText1.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
                tabIndicator1.setBackgroundResource(R.color.skin_common_widget);
                tabText2.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator2.setBackgroundResource(R.color.fx_transparent);
                tabText3.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator3.setBackgroundResource(R.color.fx_transparent);
                // audioAdapter is still null when the TabHolder constructor calls this from
                // initViews, so the first selection skips setTabMode.
                if (audioAdapter != null) {
                    audioAdapter.setTabMode(3);
                }
            } else if (tab == TAB_COLLECT) {
                currentTab = TAB_COLLECT;
                tabText1.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator1.setBackgroundResource(R.color.fx_transparent);
                tabText3.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator3.setBackgroundResource(R.color.fx_transparent);
                tabText2.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
                tabIndicator2.setBackgroundResource(R.color.skin_common_widget);
                if (audioAdapter != null) {
                    audioAdapter.setTabMode(4);
                }
            } else if (tab == TAB_LOCAL) {
                currentTab = TAB_LOCAL;
                tabText1.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator1.setBackgroundResource(R.color.fx_transparent);
                tabText2.setTextColor(context.getResources().getColor(R.color.skin_secondary_text));
                tabIndicator2.setBackgroundResource(R.color.fx_transparent);
                tabText3.setTextColor(context.getResources().getColor(R.color.skin_headline_text));
                tabIndicator3.setBackgroundResource(R.color.skin_common_widget);
                if (audioAdapter != null) {
                    audioAdapter.setTabMode(6);
                }
            }
            // The tip is shown on every switch to the local tab. The scan result decides
            // afterwards whether it stays visible.
            emptyTipView.setVisibility(tab == TAB_LOCAL ? View.VISIBLE : View.GONE);
        }
    }
}
