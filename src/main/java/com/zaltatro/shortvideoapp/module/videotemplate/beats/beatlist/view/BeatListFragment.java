/*
 * Shows a paged list of beat entries for picking music and passes the chosen entry back to the
 * calling activity as a result. onCreate reads the arguments to choose a presenter: a catalog id
 * of 0 gives the mode presenter, a search bar and a catalog header, while any other id gives the
 * catalog presenter and hides both. loadData asks the presenter for the page at pageIndex, and
 * results come back through the contract's view methods (showBeatList, showState, showCatalogs,
 * setLoading). Tapping a beat downloads its audio, fetches its segments if none are attached, then
 * opens the segment chooser. A direct selection from the adapter, or an OK result from search
 * (999) or the chooser (1000), is forwarded to the host with setResult and finish.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.helper.SpanHelper;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.shortvideo.song.player.SongPlayerManager;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.fanxing.shortvideo.widget.DkLoadingView;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BackHandler;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.widget.slidingmenu.SlidingMenu;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol.AudioSegmentRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract.BeatListContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter.BeatListCatalogPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.presenter.BeatListModePresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter.BeatListAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.fanxing.shortvideo.download.DefaultAudioDownloadCallback;

import java.util.List;

/**
 * Des : 鼓点列表界面
 */
public class BeatListFragment extends DelegateFragment implements BackHandler, BeatListContract.BeatListView {
    /**
     * Argument key for the source value kept in beatFrom; a value of 4 makes the search page and
     * the segment chooser start for a result instead of a plain start.
     */
    public static String BEAT_FROM_KEY = "KEY_BEAT_FROM";
    public static String CATALOG_ID_KEY = "KEY_CATALOG_ID";

    /**
     * Set once in onCreate to either the mode presenter or the catalog presenter, depending on
     * catalogId.
     */
    private BeatListContract.BeatListPresenter presenter;
    private SwipeListView listView;
    /**
     * Only one of the list layout, the no-network view and the no-data view is visible after
     * showState handles codes 0, 1 or 2.
     */
    private View loadingLayout, noNetworkView, noDataView;

    private BeatListAdapter adapter;
    private CatalogsHeadView catalogsHeadView;
    private RecordMaterialManager audioLoader;

    /**
     * Read from "KEY_GET_MODE" with a default of 0; it is passed to the mode presenter and decides
     * listType.
     */
    private int getMode;
    /**
     * Sent as the "type" statistics parameter and handed to the catalog header.
     */
    private String listType;

    // 来源
    private int beatFrom;
    // 分类下的列表或模式列表
    private boolean showSearch = true;
    private int catalogId;

    /**
     * hasNext holds the last value reported by showBeatList and gates scroll-triggered loading.
     * viewsInitialized makes setup run once, because rootView is reused when the view is
     * recreated.
     */
    private boolean hasNext, viewsInitialized;
    /**
     * Index of the next page to request; 0 also makes showBeatList replace the items and makes
     * setLoading use the full-screen loading layout instead of a dialog.
     */
    private int pageIndex = 0;

    /**
     * Width of the view a swipe reveals, and the amount added to or removed from the row's right
     * padding on open and close.
     */
    private int swipeItemWidth;

    /**
     * Inflated once and returned again on later onCreateView calls, so the list keeps its contents
     * when the view is recreated.
     */
    private View rootView;

    @Override
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    protected boolean isPrimaryDelegateAuto() {
        return true;
    }

    @Override
    protected boolean isPrimaryDelegateEnabled() {
        return true;
    }

    @Override
    protected boolean shouldTrackDuration() {
        return true;
    }

    /**
     * Opens the page in the container activity with the fixed default title.
     */
    public static void start(Context context, Bundle bundle) {
        start(context, bundle, "选择音乐");
    }

    /**
     * Opens the beat list page; a null bundle opens it with the defaults.
     */
    public static void open(Context context, Bundle bundle) {
        start(context, bundle != null ? bundle : new Bundle());
    }

    /**
     * Opens the beat list page with the default title; a null bundle opens it with the defaults.
     */
    public static void startWithDefaultTitle(Context context, Bundle bundle) {
        open(context, bundle);
    }

    /**
     * Result-returning variant; the container activity is started with requestCode, so the caller
     * receives the result in its own onActivityResult.
     */
    public static void start(Activity activity, Bundle bundle, String topTitleText, int requestCode) {
        SVFragContainerActivity.startForResult(activity, BeatListFragment.class, topTitleText, bundle, requestCode);
    }

    public static void start(Context context, Bundle bundle, String topTitileText) {
        SVFragContainerActivity.startWithTitle(context, BeatListFragment.class, topTitileText, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // beatFrom defaults to 1 when the arguments don't set it; getArguments() must be non-null
        // here, which the static start helpers ensure by forwarding a bundle.
        beatFrom = getArguments().getInt(BEAT_FROM_KEY, 1);

        getMode = getArguments().getInt("KEY_GET_MODE", 0);
        // Example: getMode 1 gives listType "3"; any other mode, including the default 0, keeps
        // "1".
        listType = "1";
        if (getMode == 1) {
            listType = "3";
        }
        catalogId = getArguments().getInt(CATALOG_ID_KEY, 0);
        // A catalog id of 0 means the mode list with search; any other id means a single catalog's
        // list.
        showSearch = catalogId == 0;

        swipeItemWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);
        // One loader is shared by the adapter and selectBeat, and onDestroyView releases it.
        audioLoader = new RecordMaterialManager(0);

        // The show event is reported only for the mode list, not for a catalog list.
        if (showSearch) {
            StatsReporter.reportBeatPointSonglibShow("");
            presenter = new BeatListModePresenter(this, getMode);
        } else {
            presenter = new BeatListCatalogPresenter(this, catalogId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attach false because the fragment manager adds the returned view to the
        // container itself.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_video_beat_list_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Top bar setup, view lookup and the first load must not repeat when onViewCreated runs
        // again on the reused rootView.
        if (!viewsInitialized) {
            viewsInitialized = true;
            initTopBar();
            tryLazyInit();
            loadData();
        }
    }

    private View listLayout;

    /** 加载View */
    private void tryLazyInit() {
        // These lookups must finish before loadData, since showState and setLoading touch these
        // views.
        listLayout = rootView.findViewById(R.id.fx_list_layout);

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        noNetworkView = rootView.findViewById(R.id.no_network_view);
        noNetworkView.setVisibility(View.GONE);
        // Retrying reloads the current pageIndex, so a failure on a later page retries that same
        // page.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        noDataView = rootView.findViewById(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);
        initListView();

        View searchLayout = rootView.findViewById(R.id.fx_sv_song_choice_search);
        // The search click reports an event with an empty hash; when beatFrom is 4 the search
        // activity is started with request code 999 so its choice returns through
        // onActivityResult.
        if (showSearch) {
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsReporter.reportEvent("dk_beatpoint_songlib_click", "1", "",
                            StatisticsParamBuilder.create()
                                    .put("hash", "")
                                    .put("type", listType).build());

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SVSearchActivity.class);
                    intent.putExtra("audio_search_from", 2);
                    intent.putExtra("beat_audio_from", beatFrom);
                    if (beatFrom == 4) {
                        startActivityForResult(intent, 999);
                    } else {
                        startActivity(intent);
                    }
                }
            });
            TextView searchHintText = (TextView) rootView.findViewById(R.id.fx_sv_song_choice_search_text);
            // The hint is an icon span of size 15 followed by the hint text, joined in one builder
            // so both sit in one TextView.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString contributeSpan = SpanHelper.createSpannableFromResId(getContext(),
                    R.drawable.dk_all_icon_seach, 15);
            ssb.append(contributeSpan);
            SpannableString sb = new SpannableString(" 搜索歌手 / 歌曲");
            ssb.append(sb);
            searchHintText.setText(ssb);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        listView = (SwipeListView) rootView.findViewById(R.id.result_listview);

        // The header is added before setAdapter, which older ListView versions require, and stays
        // hidden until showCatalogs has data.
        if (showSearch) {
            catalogsHeadView = new CatalogsHeadView(getContext());
            catalogsHeadView.setVisibility(View.GONE);
            listView.addHeaderView(catalogsHeadView);
        }
        listView.setRightViewWidth(swipeItemWidth);
        adapter = new BeatListAdapter(getActivity(), audioLoader, beatFrom);
        adapter.attachListView(listView);
        listView.setAdapter(adapter);
        adapter.setOnBeatClickListener(new BeatListAdapter.OnBeatClickListener() {
            @Override
            public void onBeatClick(View view, BeatEntity beatEntity) {
                // Unsupported devices only get a toast; no statistics or download happen for them.
                if (!BeatRecordManager.isDeviceSupported()) {
                    ToastUtils2.makeTextToast(AppGlobal.getApplication(), "当前设备性能不支持此功能。");
                } else {
                    // The event action is "4" for the mode list and "3" for a catalog list, both
                    // with the entry's audio hash.
                    if (catalogId == 0) {
                        StatisticsReporter.reportEvent("dk_beatpoint_songlib_click", "4", "",
                                StatisticsParamBuilder.create().put("hash", beatEntity.audio.hash)
                                        .put("type", listType).build());
                    } else {
                        StatisticsReporter.reportEvent("dk_beatpoint_songlib_click", "3", "",
                                StatisticsParamBuilder.create().put("hash", beatEntity.audio.hash)
                                        .put("type", listType).build());
                    }
                    selectBeat(beatEntity);
                }
            }
        });

        adapter.setOnBeatSelectListener(new BeatListAdapter.OnBeatSelectListener() {
            @Override
            public void onBeatSelected(BeatEntity beatEntity) {
                // Acts only while viewCreated is set; it reports the page duration, then returns
                // the entity under "result_intent_beat_entity" and finishes the host.
                if (viewCreated) {
                    long duration = takeDuration(true);
                    StatsReporter.reportBeatPointAverageDuration("music", 1, duration);
                    VideoUploadManager.getInstance().statistics.addActiveDuration(duration);
                    Intent intent = new Intent();
                    intent.putExtra("result_intent_beat_entity", beatEntity);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });

        listView.setSwipeStateListener(new SwipeListView.SwipeStateListener() {
            @Override
            public void onSwipeOpen(View itemView, int position) {
                // Position is checked against the adapter count before use. Opening adds
                // swipeItemWidth to the right padding and closing subtracts it, so opens and
                // closes must pair: with padding 10 and width 120, open gives 130 and close
                // returns 10.
                if (itemView != null && position >= 0 && position < adapter.getCount()) {
                    View infoView = itemView.findViewById(R.id.fx_sv_audio_info);
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight()
                            + swipeItemWidth, infoView.getPaddingBottom());
                    ImageView more = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
                    // The extra icon is shown only for source 4 and only when the entry has
                    // segments; closing clears it with resource 0 for any source.
                    if (beatFrom == 4) {
                        BeatEntity entity = (BeatEntity) adapter.getItem(position);
                        if (more != null && entity != null && entity.has_segements) {
                            more.setImageResource(R.drawable.dk_kd_dark_icon_pd_48x32);
                        }
                    }
                }
            }

            @Override
            public void onSwipeClose(View itemView) {
                if (itemView != null) {
                    View infoView = itemView.findViewById(R.id.fx_sv_audio_info);
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight()
                            - swipeItemWidth, infoView.getPaddingBottom());
                    ImageView more = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        more.setImageResource(0);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getLastVisiblePosition counts header rows, so the header count is subtracted.
                // Example: 1 header and 20 items, last visible position 20 gives 19, which equals
                // 20 - 1, so the next page loads.
                if (hasNext && listView.getLastVisiblePosition() - listView.getHeaderViewsCount() ==
                        adapter.getCount() - 1) {
                    loadData();
                }

                // Header animations run only while the list is idle and stop during touch
                // scrolling or a fling.
                if (catalogsHeadView != null) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            catalogsHeadView.updateVisibleAnimations(true);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            catalogsHeadView.updateVisibleAnimations(false);
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            catalogsHeadView.updateVisibleAnimations(false);
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * The loading indicator is shown before the request; the page asked for is the current
     * pageIndex, which showBeatList advances.
     */
    private void loadData() {
        setLoading(true);
        presenter.loadPage(pageIndex);
    }

    private Dialog progressDialog;

    @Override
    public void showBeatList(BeatListEntity data) {
        if (adapter != null) {
            // hasNext is overwritten on every page, so only the latest response decides whether
            // more pages load.
            hasNext = data.hasNext;

            // The first page replaces any earlier items, so a reload from index 0 never duplicates
            // rows.
            if (pageIndex == 0) {
                adapter.setItems(data.list);
            } else {
                adapter.appendItems(data.list);
            }

            // pageIndex only advances while the server reports more data, so the next loadData()
            // asks for the following page. Without a next page, the "no more data" toast shows
            // unless the index is 0.
            if (hasNext) {
                pageIndex++;
            } else if (pageIndex != 0) {
                ToastUtils2.makeTextToastWithDuration(getContext(), "没有更多数据了", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public boolean isFinishing() {
        return isActivityFinishing();
    }

    /**
     * Every state ends loading and stops song preview. Code 0 shows the list, 1 the no-network
     * view and 2 the no-data view; other codes leave visibility as it is.
     */
    @Override
    public void showState(int state) {
        setLoading(false);
        SongPlayerManager.getInstance().stop();
        switch (state) {
            case 0:
                listLayout.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
            case 1:
                listLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                break;
            case 2:
                listLayout.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void showCatalogs(List<CatalogEntity> catalogEntityList) {
        // Only the mode list has a header. When the host is an AbsSlideFragmentActivity with a
        // sliding menu, its touch mode above is set to 0 before the catalogs are shown.
        if (catalogsHeadView != null) {
            FragmentActivity act = getActivity();
            if (act instanceof AbsSlideFragmentActivity) {
                SlidingMenu slidingMenu = ((AbsSlideFragmentActivity) act).getSlidingMenu();
                if (slidingMenu != null) {
                    slidingMenu.setTouchModeAbove(0);
                }
            }

            catalogsHeadView.setVisibility(View.VISIBLE);
            catalogsHeadView.setCatalogs(catalogEntityList, beatFrom, listType);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The branch depends on pageIndex at the time of each call: index 0 toggles the
        // full-screen layout and its DkLoadingView, and later pages use a dialog created once and
        // shown again afterwards.
        if (pageIndex == 0) {
            if (loadingLayout != null) {
                DkLoadingView dkLoadingView = (DkLoadingView) loadingLayout.findViewById(R.id.dk_common_loading_view);
                if (isLoading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    if (dkLoadingView != null) {
                        dkLoadingView.show();
                    }
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    if (dkLoadingView != null) {
                        dkLoadingView.hide();
                    }
                }
            }
        } else {
            if (isLoading) {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.showLoadingDialog(getContext());
                } else {
                    progressDialog.show();
                }
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing the adapter, stopping preview and halting header animations happen before
        // super.onPause.
        if (adapter != null) {
            adapter.setPaused(true);
        }
        SongPlayerManager.getInstance().stop();
        if (catalogsHeadView != null) {
            catalogsHeadView.updateVisibleAnimations(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.setPaused(false);
            adapter.notifyResumed();
        }
        if (catalogsHeadView != null) {
            // Animations restart 200 ms after resume; the runnable checks the header again before
            // using it.
            ThreadExecutor.MAIN.schedule(new Runnable() {
                @Override
                public void run() {
                    if (catalogsHeadView != null) {
                        catalogsHeadView.updateVisibleAnimations(true);
                    }
                }
            }, 200);
        }
        super.onResume();
    }

    /** 初始化顶部导航栏 */
    private void initTopBar() {
        // The primary delegate may be null, which leaves the top bar unstyled; both the top-left
        // icon and the back click finish the host activity.
        TopBarDelegate delegate = getPrimaryDelegate();
        if (delegate != null) {
            delegate.setTitleColor(R.color.dk_normal_text_color);
            delegate.setTopLeftIcon(R.drawable.dk_pub_topbat_icon_return_white_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
            // Tints the top-left icon with the dark text color.
            delegate.getTopBar().getTopLeftImage().setColorFilter(getResources().getColor(R.color.dk_c_FF353535));
            delegate.setOnBackClickListener(new TopBarDelegate.OnBackClickListener() {
                @Override
                public void onClick(View view) {
                    closeActivity();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback, destroys the presenter, dismisses any dialog, cancels the header timer
        // and releases the audio loader; rootView itself is kept.
        SongPlayerManager.getInstance().stop();
        if (presenter != null) {
            presenter.destroy();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (catalogsHeadView != null) {
            catalogsHeadView.cancelTimer();
        }
        if (audioLoader != null) {
            audioLoader.release();
        }
    }

    /**
     * Always returns true.
     */
    public boolean isBackEnabled() {
        return true;
    }

    private void closeActivity() {
        getActivity().finish();
    }

    private void selectBeat(final BeatEntity beatInfo) {
        // Entries without audio are ignored, so nothing is downloaded or opened for them.
        if (beatInfo == null || beatInfo.audio == null) {
            return;
        }

        if (audioLoader == null) {
            audioLoader = new RecordMaterialManager();
        }

        final AudioEntity audioItem = beatInfo.audio;

        // State 1 copies the local path, lyric path and lyric adjustment into the list's
        // AudioEntity so later steps use the downloaded file, then loads segments. State 5 shows
        // no toast, other states toast a failure, and every callback ends with setLoading(false).
        audioLoader.downloadAudio(getActivity(), audioItem, new DefaultAudioDownloadCallback() {
            @Override
            public void onStateChanged(AudioEntity entity, int state, int weight) {
                if (state == 1) {
                    if (entity != null) {
                        audioItem.path = entity.path;
                        audioItem.lyricPath = entity.lyricPath;
                        audioItem.lyricAdjustMs = entity.lyricAdjustMs;
                    }
                    loadSegmentsAndOpen(beatInfo);
                } else if (state != 5) {
                    ToastUtils2.makeTextToast(getContext(), "音乐下载失败");
                }
                setLoading(false);
            }
        });
    }

    private void loadSegmentsAndOpen(final BeatEntity beatInfo) {
        // Segments already attached to the entry skip the network request; otherwise they are
        // fetched by album audio id and hash.
        if (beatInfo.mAudioSegements != null && !beatInfo.mAudioSegements.isEmpty()) {
            openSegmentChooser(beatInfo);
            setLoading(false);
        } else {
            final AudioEntity audioItem = beatInfo.audio;
            AudioSegmentRequest protocal = new AudioSegmentRequest(getActivity());
            protocal.requestSegments(audioItem.albumAudioId, audioItem.hash, new BaseProtocol.ListHandler<AudioSegementEntity>() {
                @Override
                public void onList(List<AudioSegementEntity> list) {
                    // The callback does nothing once the view is gone.
                    if(viewCreated) {
                        AudioSegementEntity.filter(beatInfo, list);
                        // Non-short-circuit AND: true & empty list gives false, and a false flag
                        // stays false whatever the list holds.
                        beatInfo.has_segements = beatInfo.has_segements & (list != null && !list.isEmpty());
                        setLoading(false);
                        openSegmentChooser(beatInfo);
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error takes the same path as a failure, with code 600001 and a
                    // fixed message.
                    onFail(600001, "当前没有网络,请检查网络设置");
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    setLoading(false);
                    String showMsg = errorMessage;
                    // An empty or null server message falls back to a generic retry message.
                    if (TextUtils.isEmpty(errorMessage)) {
                        showMsg = "操作失败，请重试";
                    }
                    ToastUtils2.makeTextToast(getActivity(), showMsg);
                }
            });
        }
    }

    private void openSegmentChooser(final BeatEntity beatInfo) {
        // Nothing opens when the entry has no segments after filtering, so such a tap ends after
        // loading is hidden.
        if (beatInfo != null && beatInfo.mAudioSegements != null && !beatInfo.mAudioSegements.isEmpty()) {
            Bundle args = new Bundle();
            // The beat travels as a parcelable together with the source value; source 4 starts the
            // chooser with request code 1000.
            args.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", beatInfo);
            args.putInt("KEY_KANDIAN_FROM", beatFrom);
            if (beatFrom == 4) {
                SvChoseAudioFragment.startForResult(getActivity(), args, 1000);
            } else {
                SvChoseAudioFragment.start(getActivity(), args);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the search result (999) and the chooser result (1000) need RESULT_OK and non-null
        // data; the data intent is forwarded to the host unchanged after the duration is reported.
        if ((requestCode == 999 || requestCode == 1000)
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                long duration = takeDuration(true);
                StatsReporter.reportBeatPointAverageDuration("music", 1, duration);
                VideoUploadManager.getInstance().statistics.addActiveDuration(duration);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }
}
