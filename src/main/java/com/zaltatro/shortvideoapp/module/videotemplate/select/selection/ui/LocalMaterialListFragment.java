/*
 * Runs the local media picker screen. Album rows are loaded through AlbumCollection, and the
 * chosen album is shown in a child MediaSelectionFragment. The user's picks live in a
 * SelectedItemCollection, and each change to it refreshes the apply button. onCreate writes
 * callbacks and collections into the shared SelectionConfig singleton, which is how the child grid
 * reaches this fragment; doRelease clears them and resets the config once the activity is
 * finishing. In beat mode a classified-collection tab may be added from CollectionRepository data,
 * and outside selectMode 2 a SmartSplitView with a MaterialSplitPresenter reorders the selection.
 * Confirming either returns URIs and paths as an activity result or hands items to
 * config.listener, then sends statistics.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.TemplateEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.CollectionRepository;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event.SizeConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.CaptureHelper;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AlbumCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.ClassifyCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.CollectionModel;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.SelectedItemCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.AlbumPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.AlbumAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MediaGridAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.AlbumSelectDialog;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.panel.smartsplit.SmartSplitView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.presenter.MaterialSplitPresenter;
import com.zaltatro.svmontage.material.state.MaterialPlayParam;
import com.notch.util.NotchUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own click, album-dropdown, split-swap, album-load, selection-state and back
 * handler, so each registration below simply passes this.
 */
public class LocalMaterialListFragment extends DelegateFragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, SmartSplitView.SwapListener,
                AlbumCollection.AlbumCallbacks,
                AbstractSelectionCollection.CheckStateListener,
                com.zaltatro.shortvideo.common.base.BackHandler {
    /**
     * Minimum number of material kinds before the classified tab appears: 1 in debug builds,
     * otherwise 3.
     */
    private static final int MIN_CLASSIFY_COUNT = Logger.DEBUG ? 1 : 3;
    /**
     * Only the row id is projected, because reportMaterialStats needs just the row count of the
     * video query.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID
    };

    /**
     * Album loader: attached in onViewCreated, detached and re-attached on each mime-type change,
     * and detached in doRelease.
     */
    private final AlbumCollection albumCollection = new AlbumCollection();

    private TextView applyButton;
    private ImageView backButton;
    private View container;
    private View emptyView;

    /**
     * Set only in beat mode with the type bar shown; while it is null the TemplateEvent handler
     * does nothing.
     */
    private CollectionRepository collectionRepository;
    /**
     * Classified-media loader started in beat mode and detached in onDestroy.
     */
    private ClassifyCollection classifyLoader;
    /**
     * Selection bounds copied from the config in onViewCreated; refreshApplyButton disables the
     * apply button below minCount, and maxCount is sent with the material stats report.
     */
    private int minCount = 0;
    private int maxCount;
    /**
     * Ensures doRelease runs at most once, even if onPause is called again while the activity is
     * finishing.
     */
    private boolean released = false;
    /**
     * True while a classify sub-list is shown; the next back press returns to the album view
     * instead of leaving the screen.
     */
    private boolean showingClassify = false;
    /**
     * Used by onCursorLoaded to post album display onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView tvAllType;
    private TextView tvVideoType;
    private TextView tvImageType;
    private TextView tvIntelligentImageType;

    private View indicatorAll;
    private View indicatorVideo;
    private View indicatorImage;
    private View indicatorIntelligentImage;

    /**
     * Child grid for the current album; it is null until the first album is shown and is replaced
     * each time showAlbum builds a new one.
     */
    private MediaSelectionFragment mediaFragment;
    private MaterialSplitPresenter splitPresenter;
    private View materialTypeLayout;
    private View rootView;

    private CaptureHelper captureHelper;
    /**
     * Holds the user's picks; it is created in onCreate before super.onCreate and published
     * through SelectionConfig.
     */
    private AbstractSelectionCollection selectedCollection;
    /**
     * Created only when enough material kinds exist and null otherwise, so every use checks it
     * first.
     */
    private AbstractSelectionCollection intelligentCollection;
    private SmartSplitView smartSplitView;
    private SelectionConfig config;
    private AlbumAdapter albumAdapter;
    private AlbumSelectDialog albumSelectDialog;
    /**
     * Copy of the static beat-mode flag taken in onCreate and written back in onResume, so a
     * change to the static value while this screen was paused does not carry into it.
     */
    private boolean beatModeCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The callbacks and the selected collection are installed on the config before
        // super.onCreate runs.
        config = SelectionConfig.getInstance();
        BeatEntity entity = config.beatData;
        // Maps the beat entity kind to materialType: template gives "2", upload "3", and any other
        // kind "1"; with no beat data the existing value is kept.
        if (entity != null) {
            if (entity.isTemplateType()) {//模板
                config.materialType = "2";
            } else if (entity.isUploadType()) {//上传
                config.materialType = "3";
            } else {
                config.materialType = "1";
            }
        }
        beatModeCache = SelectionConfig.beatMode;
        // Callback the child grid uses to reach this fragment's collections and to act when a
        // material kind is chosen.
        config.classifyCallback = new MediaSelectionFragment.ClassifyCallback() {
            @Override
            public AbstractSelectionCollection getSelectionModel() {
                return selectedCollection;
            }

            public AbstractSelectionCollection getIntelligentCollection() {
                return intelligentCollection;
            }

            @Override
            public void selectClassify(MaterialKind item) {
                // Only split selection acts on a chosen kind; otherwise the tap does nothing.
                // Below maxSelectable items, clones go through the split presenter; otherwise
                // addDatas picks up to maxSelectable items, videos first.
                if (SelectionConfig.getInstance().isSplitSelection()) {
                    List<MaterialItem> list = item.mMaterialItems;
                    if (!list.isEmpty()) {
                        List<MaterialItem> datas = new ArrayList<>();
                        int recommendSelectable = SelectionConfig.getInstance().maxSelectable;
                        AbstractSelectionCollection collection = getIntelligentCollection();
                        if (collection != null) {
                            // The previous intelligent selection is cleared first, so picks from
                            // an earlier kind do not accumulate.
                            collection.clearSelection();
                        }
                        // Example: with maxSelectable 10, a kind of 6 items takes this branch,
                        // while 10 or more items take the else branch.
                        if (list.size() < recommendSelectable) {
                            for (int i = 0; i < list.size(); i++) {
                                MaterialItem materialItem = list.get(i);
                                // Cloned copies, not the kind's own items, are handed on.
                                datas.add(materialItem.clone());
                            }
                            // If the presenter accepts the items, datas is replaced by the range
                            // that starts at this kind's image count and has length maxSelectable
                            // minus that count, after the presenter filters it. Example:
                            // maxSelectable 10 with 4 images asks for start 4 and count 6.
                            if (null != splitPresenter && splitPresenter.addItems(datas)) {
                                int imageSize = item.getImageList().size();
                                int count = recommendSelectable - imageSize;
                                List<MaterialItem> materialItems = splitPresenter.getItemsRange(datas,imageSize,count);
                                List<MaterialItem> shuffleDatas = splitPresenter.filterItems(materialItems,splitPresenter.hasMore());
                                datas.clear();
                                datas.addAll(shuffleDatas);
                            }
                        } else {
                            // Videos fill first, and images are used only when the videos leave
                            // empty slots. Example: maxSelectable 10 and 7 videos leaves 3 slots
                            // for images.
                            List<MaterialItem> videoList = item.getVideoList();
                            List<MaterialItem> imageList = item.getImageList();
                            addDatas(recommendSelectable,datas,videoList);
                            if (datas.size() < recommendSelectable) {
                                addDatas(recommendSelectable,datas,imageList);
                            }
                            // Only this branch marks items in the intelligent collection; the
                            // split branch passes datas to the listener without selecting them.
                            for (MaterialItem data : datas) {
                                if (collection != null) {
                                    collection.select(data);
                                }
                            }
                        }
                        // Active time is reported only when reportFlag is 0, using the value
                        // returned by takeDuration(true).
                        if (SelectionConfig.getInstance().reportFlag == 0) {
                            long activeDuration = takeDuration(true);
                            StatsReporter.reportBeatPointAverageDuration("material", getMaterialType(), activeDuration);
                            VideoUploadManager.getInstance().durationStats.recordActiveDuration(activeDuration);
                        }
                        // The label "10" separates this path from the other sentence-click
                        // reports: back sends "3", and confirm sends "9" or "4".
                        StatisticsReporter.report("dk_onebeatpoint_sentence_click", "", "10", StatisticsParamBuilder.create().put("from",config.getFrom()+ "").put("type", config.materialType).build());

                        // The listener receives datas with the host activity; on the split path
                        // this may be the presenter-filtered list.
                        if (config.listener != null) {
                            config.listener.onSelected(datas,getAbsActivity());
                        }
                    }
                }
            }

            @Override
            public void showAddress(String classifyName) {
                showingClassify = true;
                materialTypeLayout.setVisibility(View.GONE);
                albumSelectDialog.showSubClassifyName(classifyName);
            }
        };

        // Grid item taps: a missing file shows a toast; in selectMode 2 a non-empty selection is
        // confirmed at once; outside split selection the item opens in AlbumPreviewActivity with
        // request 23 and the current selection bundle. During split selection a tap does nothing
        // here.
        config.itemClickListener = new MediaGridAdapter.ItemClickListener() {
            @Override public void onItemClick(Album album, MaterialItem item, int adapterPosition) {
                // Rapid repeat taps are dropped, and so are taps that arrive while the host
                // activity is finishing.
                if (!ClickGuard.isFastClick()) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (!FileUtils2.exists(item.path)) {
                            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "文件路径不存在");
                        } else if (config.selectMode == 2) {
                            if (!selectedCollection.isEmpty()) {
                                confirmSelection();
                            }
                        } else if (!SelectionConfig.getInstance().isSplitSelection()) {
                            Intent intent = new Intent(getActivity(), AlbumPreviewActivity.class);
                            intent.putExtra("extra_album", album);
                            intent.putExtra("extra_item", item);
                            intent.putExtra("extra_default_bundle", selectedCollection.getDataWithBundle());
                            startActivityForResult(intent, 23);
                        }
                    }
                }
            }
        };

        // Collaborators that read SelectionConfig.selectedCollection get this same instance.
        selectedCollection = new SelectedItemCollection(getContext());
        SelectionConfig.getInstance().selectedCollection = selectedCollection;
        super.onCreate(savedInstanceState);

        // Without storage permission, or when the config has no valid source, the host activity is
        // closed; only the second case also sets RESULT_CANCELED.
        if (!PermissionUtils.hasStoragePermissions(getActivity())) {
            getActivity().finish();
        } else if (!config.hasValidSource) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root is kept in rootView for later findView lookups and for padding.
        rootView = inflater.inflate(R.layout.activity_material_list, container, false);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Outside full-screen mode the status-bar spacer takes the status-bar height. In
        // full-screen mode the root instead gets bottom padding equal to the notch height.
        if(!config.fullScreenMode) {
            if (rootView != null) {
                View notchView = rootView.findViewById(R.id.sv_status_bar);
                ViewGroup.LayoutParams params = notchView.getLayoutParams();
                params.height = ScreenUtils.getStatusBarHeight(getActivity());
            }
        }else{
            rootView.setPadding(0,0,0, NotchUtils.getNotchHeight(getActivity()));
        }
        ((BaseActivity) getAbsActivity()).setStatusBarVisible(false);
        // The orientation is forced only when the config asks for a lock.
        if (config.needsOrientationLock()) {
            getActivity().setRequestedOrientation(config.orientation);
        }

        // When capture is enabled, a missing CaptureStrategy throws here, during view setup.
        if (config.captureEnabled) {
            captureHelper = new CaptureHelper(getActivity());
            if (config.captureStrategy == null) {
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            }
            captureHelper.setStrategy(config.captureStrategy);
        }

        materialTypeLayout = findView(rootView,R.id.ll_material_type);
        backButton = (ImageView) findView(rootView,R.id.tv_back);
        backButton.setOnClickListener(this);
        // The back arrow is rotated 270 degrees in full-screen mode and left at 0 otherwise.
        backButton.setRotation(config.fullScreenMode ? 270 : 0);
        applyButton = (TextView) findView(rootView,R.id.button_apply);
        applyButton.setOnClickListener(this);
        // In selectMode 2 a grid tap confirms directly, so the apply button is INVISIBLE and still
        // takes up its space.
        applyButton.setVisibility(config.selectMode == 2 ? View.INVISIBLE : View.VISIBLE);
        container = findView(rootView,R.id.container);
        emptyView = findView(rootView,R.id.empty_view);

        // The split view and presenter exist only outside selectMode 2. Both share
        // selectedCollection, and swaps come back through onSwapListChanged.
        if (config.selectMode != 2) {
            smartSplitView = new SmartSplitView(getActivity(), selectedCollection);
            splitPresenter = new MaterialSplitPresenter(smartSplitView, selectedCollection);
            // The remote config key split_material_shuffle, default 1, turns shuffling on only
            // when it equals 1.
            int shuffleMode = DKConfigHelper.getInt("split_material_shuffle", 1);
            splitPresenter.setShuffle(shuffleMode == 1);
            smartSplitView.setPresenter(splitPresenter);
            smartSplitView.setSwapListener(this);
            addDelegate(smartSplitView);
            getFrameHelper().registerDelegate(splitPresenter);
            smartSplitView.onViewCreated(rootView);
        }

        // The selection is restored from saved state before this fragment registers as a listener,
        // so the restore happens while the fragment is not yet listening.
        selectedCollection.restoreState(savedInstanceState);
        selectedCollection.addCheckStateListener(this);
        // The adapter starts with no cursor; onCursorLoaded swaps one in.
        albumAdapter = new AlbumAdapter(getContext(), null, false);
        albumSelectDialog = new AlbumSelectDialog(getContext());
        albumSelectDialog.setOnItemSelectedListener(this);
        albumSelectDialog.bindViews((ViewGroup) findView(rootView,R.id.top_bar_layout));
        albumSelectDialog.setAdapter(albumAdapter);

        // Loading starts only after the adapter and the dialog exist, because onCursorLoaded uses
        // both.
        albumCollection.attach(getActivity(), this);
        albumCollection.restoreState(savedInstanceState);
        albumCollection.startLoading();

        // The bounds are read before the first refreshApplyButton call, so the initial button
        // state already uses them.
        minCount = config.minSelectable;
        maxCount = config.maxSelectable;
        refreshApplyButton();

        // The type tabs are wired only when showTypeBar is set; otherwise the tab row is hidden
        // and the tab fields stay null.
        if (config.showTypeBar) {
            View flAll = findView(rootView,R.id.fl_all_type);
            View flVideo = findView(rootView,R.id.fl_video_type);
            View flImage = findView(rootView,R.id.fl_image_type);
            View flImageClassify = findView(rootView,R.id.fl_intelligent_image_type);
            tvAllType = (TextView) findView(rootView,R.id.tv_all_type);

            tvVideoType = (TextView) findView(rootView,R.id.tv_video_type);
            tvImageType = (TextView) findView(rootView,R.id.tv_image_type);
            tvIntelligentImageType = (TextView) findView(rootView,R.id.tv_intelligent_image_type);

            indicatorAll = findView(rootView,R.id.v_indicator_all);
            indicatorVideo = findView(rootView,R.id.v_indicator_video);
            indicatorImage = findView(rootView,R.id.v_indicator_image);
            indicatorIntelligentImage = findView(rootView,R.id.v_indicator_intelligent_image);

            flAll.setOnClickListener(this);
            flVideo.setOnClickListener(this);
            flImage.setOnClickListener(this);
            flImageClassify.setOnClickListener(this);
            // Highlights the starting tab and passes false, so no category report is sent.
            updateCategoryTabs(config.mimeTypes, false);

            // In beat mode the classify loader starts now. If the repository has already finished
            // loading, the classified tab is set up at once; otherwise the TemplateEvent handler
            // does the same setup later.
            if (SelectionConfig.beatMode) {
                collectionRepository = CollectionRepository.getInstance();
                // The media are classified for this screen; TemplateEvent reports the kinds.
                classifyLoader = new ClassifyCollection();
                classifyLoader.attach(getActivity(), null);
                classifyLoader.startLoading();
                if (!collectionRepository.isLoading()) {
                    List<MaterialKind> list = collectionRepository.getMaterialKinds();
                    // Example: in a release build, 2 kinds keep the tab hidden and 3 show it.
                    if (!list.isEmpty() && list.size() >= MIN_CLASSIFY_COUNT) {
                        StatisticsReporter.onEvent("dk_beatpoint_collection_tab");
                        flImageClassify.setVisibility(View.VISIBLE);
                        // restoreState is given null rather than the saved bundle, and the new
                        // collection is published on the config for the grid.
                        intelligentCollection = new CollectionModel(getActivity());
                        intelligentCollection.restoreState(null);
                        intelligentCollection.addCheckStateListener(this);
                        SelectionConfig.getInstance().intelligentCollection = intelligentCollection;
                    }
                }
            }
        } else {
            findView(rootView,R.id.ll_material_type).setVisibility(View.GONE);
        }
    }

    /**
     * Turns on duration tracking in the base class; takeDuration(true) is read on confirm and when
     * a kind is chosen.
     */
    @Override protected boolean shouldTrackDuration() {
        return true;
    }

    /**
     * Repeats the classified-tab setup from onViewCreated once the repository is no longer
     * loading. Each qualifying event builds a new CollectionModel and replaces the one stored on
     * the config.
     */
    public void onEventMainThread(TemplateEvent templateEvent) {
        if (collectionRepository != null && !collectionRepository.isLoading()) {
            List<MaterialKind> list = collectionRepository.getMaterialKinds();
            if (!list.isEmpty() && list.size() >= MIN_CLASSIFY_COUNT) {
                findView(rootView,R.id.fl_intelligent_image_type).setVisibility(View.VISIBLE);
                intelligentCollection = new CollectionModel(getActivity());
                intelligentCollection.restoreState(null);
                intelligentCollection.addCheckStateListener(this);
                SelectionConfig.getInstance().intelligentCollection = intelligentCollection;
            }
        }
    }

    /**
     * Counts device videos on the IO executor and reports that count together with
     * StatisticFromMapper.lastTime divided by it. Example: lastTime 5000 and 10 videos give v
     * "10,500"; zero rows give avgDuration 0 and avoid a division by zero.
     */
    private void reportMaterialStats() {
        ThreadExecutor.IO.execute(new Runnable() {
            @Override public void run() {
                try {
                    Cursor mCursor;
                    String querySort = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                    // The query runs on the IO thread, and any exception from it or from building
                    // the report is caught and printed.
                    mCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            PROJECTION, null, null, querySort);
                    String hash = "";
                    if (SelectionConfig.getInstance().beatData != null && SelectionConfig.getInstance().beatData.audio != null) {
                        hash = SelectionConfig.getInstance().beatData.audio.hash;
                    }
                    // A null cursor skips the report entirely, and the cursor is closed only after
                    // the report is sent.
                    if (mCursor != null) {
                        int count = mCursor.getCount();
                        long avgDuration = count > 0 ? StatisticFromMapper.lastTime / count : 0;
                        String v = count + "," + avgDuration;
                        String p = StatisticsParamBuilder.create().put("hash", hash).put("type", config.materialType).build();
                        StatisticsReporter.report("dk_shoot_beatpoint_select_material", maxCount + "", v, p);
                        mCursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        selectedCollection.saveState(outState);
        if (intelligentCollection != null) {
            intelligentCollection.saveState(outState);
        }
        albumCollection.saveState(outState);
        outState.putBoolean("checkState", true);
    }

    /**
     * Resources are released only when the activity is finishing, not on an ordinary pause.
     */
    @Override public void onPause() {
        super.onPause();
        if (((Activity) getContext()).isFinishing()) {
            releaseOnce();
        }
    }

    private void releaseOnce() {
        if (!released) {
            doRelease();
            released = true;
        }
    }

    /**
     * Detaches the album loader, drops the config callbacks and selection listeners, resets the
     * shared config, and clears Fresco's memory caches; a failure while clearing the caches is
     * only printed.
     */
    private void doRelease() {
        albumCollection.detach();
        config.resultListener = null;
        config.checkCallback = null;
        selectedCollection.clearListeners();
        SelectionConfig.reset();

        try {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar home button runs the same back logic.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The first back press inside a classify sub-view brings back the tabs, the album
        // container and the classify list, and the screen stays open.
        if (showingClassify) {
            showingClassify = false;
            materialTypeLayout.setVisibility(View.VISIBLE);
            albumSelectDialog.showAlbumContainer();
            if (mediaFragment != null) {
                mediaFragment.showClassifyList();
            }
        } else {
            // Otherwise the picker is cancelled: it sets RESULT_CANCELED, sends the report
            // labelled "3", and calls listener.onCancel().
            getActivity().setResult(Activity.RESULT_CANCELED);
            StatisticsReporter.report("dk_onebeatpoint_sentence_click", "", "3", StatisticsParamBuilder.create().put("from",config.getFrom()+ "").put("type", config.materialType).build());
            if (config.listener != null) {
                config.listener.onCancel();
            }
            // Outside full-screen mode, the picker is its host activity's page and closes it.
            if (!config.fullScreenMode) {
                getActivity().finish();
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled preview or capture leaves the selection unchanged.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 23 is the preview opened from the grid. Its selection bundle replaces the
            // current selection, which is then confirmed at once when extra_result_apply is true
            // or otherwise just re-sent to listeners.
            if (requestCode == 23) {
                Bundle resultBundle = data.getBundleExtra("extra_result_bundle");
                ArrayList<MaterialItem> selected = resultBundle.getParcelableArrayList("state_selection");
                int collectionType = resultBundle.getInt("state_collection_type", 0);
                selectedCollection.loadItems(selected,collectionType);
                if (data.getBooleanExtra("extra_result_apply", false)) {
                    confirmSelection();
                } else {
                    selectedCollection.notifyAllListeners();
                }
            } else if (requestCode == 24) {
                // Request 24 returns the captured file as a one-item result, both as content URI
                // and as path, and closes the host activity.
                Uri contentUri = captureHelper.getUri();
                String path = captureHelper.getPath();
                ArrayList<Uri> selected = new ArrayList<>();
                selected.add(contentUri);
                ArrayList<String> selectedPath = new ArrayList<>();
                selectedPath.add(path);
                Intent result = new Intent();
                result.putParcelableArrayListExtra("extra_result_selection", selected);
                result.putStringArrayListExtra("extra_result_selection_path", selectedPath);
                getActivity().setResult(Activity.RESULT_OK, result);
                // Before Lollipop, the read and write grants on the capture URI are revoked once
                // the result is set.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().revokeUriPermission(contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                getActivity().finish();
            }
        }
    }

    /**
     * Update done button by state of selection
     */
    private void refreshApplyButton() {
        // getCapacity gives the count shown on the button and compared with minCount. Example:
        // minCount 2 with 1 item selected gives a disabled button at 0.3 alpha; 2 items enable it.
        int selectedCount = selectedCollection.getCapacity();
        // Selecting the first item reports a guide flow step.
        if (selectedCount == 1) {
            GuideManager.reportFlow4();
        }
        if (selectedCount < minCount) {
            applyButton.setEnabled(false);
            applyButton.setAlpha(0.3F);
        } else if (selectedCount == 1 && config.isSingleMode()) {//单个素材引导点击确认
            applyButton.setAlpha(1F);
            applyButton.setEnabled(true);
            GuideManager.showSelectMaterialSureGuide(activity, applyButton, new GuideManager.GuideListener() {
                @Override
                public void onAction() {
                    if (!ClickGuard.isFastClick()) {
                        confirmSelection();
                    }
                }
            });
        } else {
            applyButton.setAlpha(1F);
            applyButton.setEnabled(true);
            GuideManager.showSelectMaterialSureGuide(activity, applyButton, new GuideManager.GuideListener() {
                @Override
                public void onAction() {
                    if (!ClickGuard.isFastClick()) {
                        confirmSelection();
                    }
                }
            });
        }
        // The label is formatted with the current count.
        applyButton.setText(StringUtils.getString(R.string.button_sure, selectedCount));
    }

    /**
     * Apply and back are handled first; the tab checks below then run for every click, and only
     * tab ids match them.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.button_apply) {
            if (ClickGuard.isFastClick()) return;
            confirmSelection();
        } else if (v.getId() == R.id.tv_back) {
            onBackPressed();
        }

        int i = v.getId();
        // Each tab maps to one mime-type set, and onMimeTypesChanged ignores a tap on the tab that
        // is already active.
        if (i == R.id.fl_all_type) {
            onMimeTypesChanged(MimeType.ofAll());
        } else if (i == R.id.fl_video_type) {
            onMimeTypesChanged(MimeType.ofVideo());
        } else if (i == R.id.fl_image_type) {
            onMimeTypesChanged(MimeType.ofImage());
        } else if (i == R.id.fl_intelligent_image_type) {
            onMimeTypesChanged(MimeType.ofIntelligentImage());
        }
    }

    /**
     * Fills datas up to recommendSelectable items, preferring portrait items and,
     * among those, items whose shorter side is above 720 px.
     */
    private void addDatas(int recommendSelectable, List<MaterialItem> datas, List<MaterialItem> list) {
        // Items are first split by orientation, with width and height swapped for 90 or 270 degree
        // rotation. Example: 1920x1080 rotated 90 counts as 1080 wide and 1920 high, so it goes to
        // the portrait list.
        List<MaterialItem> highRatioDatas = new ArrayList<>();
        List<MaterialItem> lowRatioDatas = new ArrayList<>();
        List<MaterialItem> highPxDatas = new ArrayList<>();
        List<MaterialItem> lowPxDatas = new ArrayList<>();

        // Sorting happens only when the list has more items than slots; otherwise items are
        // appended in order until datas is full. Every cap counts items already in datas, so
        // successive calls share the same limit.
        if (list.size() > recommendSelectable) {
            for (MaterialItem materialItem : list) {
                int w = materialItem.width;
                int h = materialItem.height;
                if (materialItem.degree == 90 || materialItem.degree == 270) {
                    int temp = w;
                    w = h;
                    h = temp;
                }
                if (h >= w) {
                    highRatioDatas.add(materialItem);
                } else {
                    lowRatioDatas.add(materialItem);
                }
            }
            if (highRatioDatas.size() > recommendSelectable) {
                for (MaterialItem materialItem : highRatioDatas) {
                    // Tests whether the shorter side is above 720, so rotation does not change the
                    // result. Example: 1080x1920 passes and 720x1280 does not.
                    if (((materialItem.width >= materialItem.height && materialItem.height > 720)
                            || (materialItem.height >= materialItem.width && materialItem.width > 720))) {
                        highPxDatas.add(materialItem);
                    } else {
                        lowPxDatas.add(materialItem);
                    }
                }

                // Both branches take high-resolution portrait items first, and the else branch
                // then tops up with lower-resolution ones. Example: 10 slots with 6 high and 8 low
                // give all 6 high plus 4 low.
                if (highPxDatas.size() > recommendSelectable) {
                    for (MaterialItem highPxData : highPxDatas) {
                        if (datas.size() < recommendSelectable) {
                            datas.add(highPxData);
                        } else {
                            break;
                        }
                    }
                } else {
                    for (MaterialItem highPxData : highPxDatas) {
                        if (datas.size() < recommendSelectable) {
                            datas.add(highPxData);
                        } else {
                            break;
                        }
                    }
                    for (MaterialItem lowPxData : lowPxDatas) {
                        if (datas.size() < recommendSelectable) {
                            datas.add(lowPxData);
                        } else {
                            break;
                        }
                    }
                }
            } else {
                // When portrait items do not exceed the slots, all of them come first and
                // landscape items fill whatever is left.
                for (MaterialItem highRatioData : highRatioDatas) {
                    if (datas.size() < recommendSelectable) {
                        datas.add(highRatioData);
                    } else {
                        break;
                    }
                }
                for (MaterialItem lowRatioData : lowRatioDatas) {
                    if (datas.size() < recommendSelectable) {
                        datas.add(lowRatioData);
                    } else {
                        break;
                    }
                }
            }
        } else {
            for (MaterialItem item : list) {
                if(datas.size() < recommendSelectable) {
                    datas.add(item);
                }else{
                    break;
                }
            }
        }
    }

    public void confirmSelection() {
        // With returnSelectionResult set, RESULT_OK carries the selected URIs and paths. Otherwise
        // the items go to config.listener, and finishForResult closes the activity and returns
        // before any reporting.
        if (config.returnSelectionResult) {
            Intent result = new Intent();
            ArrayList<Uri> selectedUris = (ArrayList<Uri>) selectedCollection.getSelectedUris();
            result.putParcelableArrayListExtra("extra_result_selection", selectedUris);
            ArrayList<String> selectedPaths = (ArrayList<String>) selectedCollection.getSelectedPaths();
            result.putStringArrayListExtra("extra_result_selection_path", selectedPaths);
            result.putExtra("extra_result_original_enable", true);
            getActivity().setResult(Activity.RESULT_OK, result);
        } else {
            if (config.listener != null) {
                config.listener.onSelected(selectedCollection.getDisplayItems(),getActivity());
                // In selectMode 2 every tap confirms, so the selection is cleared after it is
                // handed over and the next tap starts empty.
                if (config.selectMode == 2) {
                    selectedCollection.clearSelection();
                }
            }
            if (config.finishForResult) {
                getActivity().finish();
                return;
            }
        }

        // Duration reports use "material" in beat mode and "addmaterial" otherwise, and only when
        // reportFlag is 0.
        if (SelectionConfig.getInstance().reportFlag == 0) {
            if (SelectionConfig.beatMode) {
                long activeDuration = takeDuration(true);
                StatsReporter.reportBeatPointAverageDuration("material", getMaterialType(), activeDuration);
                VideoUploadManager.getInstance().durationStats.recordActiveDuration(activeDuration);
            } else {
                long activeDuration = takeDuration(true);
                StatsReporter.reportBeatPointAverageDuration("addmaterial", getMaterialType(), activeDuration);
                VideoUploadManager.getInstance().durationStats.recordActiveDuration(activeDuration);
            }
        }

        // The split count and type go into the material report. A positive split count sets
        // SizeConfig.count to 2, and the event is posted sticky so later subscribers still receive
        // it.
        int allSplitCount = selectedCollection.getSmartSplitCount();
        String hash = "";
        if (SelectionConfig.getInstance().beatData != null && SelectionConfig.getInstance().beatData.audio != null) {
            hash = SelectionConfig.getInstance().beatData.audio.hash;
        }
        StatisticsReporter.report("dk_onebeatpoint_material",allSplitCount+"", selectedCollection.getSmartSplitType()+"", hash);
        SizeConfig beatReportEvent = new SizeConfig();
        if (allSplitCount > 0) {
            beatReportEvent.count = 2;
        }
        EventBus.getDefault().postSticky(beatReportEvent);
        if (SelectionConfig.getInstance().isSplitSelection()) {
            StatisticsReporter.report("dk_onebeatpoint_sentence_click", "", "9", StatisticsParamBuilder.create().put("from",config.getFrom()+ "").put("type", config.materialType).build());
        } else {
            StatisticsReporter.report("dk_onebeatpoint_sentence_click", "", "4", StatisticsParamBuilder.create().put("from",config.getFrom()+ "").put("type", config.materialType).build());
        }
        // config.finish decides whether the host activity closes after confirming.
        if (config.finish) {
            getActivity().finish();
        }
    }

    /**
     * Maps materialType to a report code: "2" gives 3, "3" gives 2, "1" gives 1, and anything
     * else, including null, gives 4.
     */
    private int getMaterialType(){
        return config.materialType == "2" ? 3 : (config.materialType == "3" ? 2
                : (config.materialType == "1" ? 1 : 4));
    }

    /**
     * Album dropdown choice, ignored during split selection. Otherwise it records the position,
     * reads that album from the adapter cursor, adds the capture entry to the all-media album when
     * capture is enabled, and shows the album.
     */
    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!SelectionConfig.getInstance().isSplitSelection()) {
            albumCollection.setCurrentSelection(position);
            albumAdapter.getCursor().moveToPosition(position);
            Album album = Album.fromCursor(albumAdapter.getCursor());
            if (album.isAll() && SelectionConfig.getInstance().captureEnabled) {
                album.addCaptureItem();
            }
            showAlbum(album);
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // restore the beat mode flag captured in onCreate
        SelectionConfig.beatMode = beatModeCache;
    }

    /**
     * Only the classify loader is detached here; the album loader is detached in doRelease.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (classifyLoader != null) {
            classifyLoader.detach();
        }
    }

    @Override
    public void onCursorLoaded(final Cursor cursor) {
        albumAdapter.swapCursor(cursor);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cursor != null && !cursor.isClosed()) {
                    Album album;
                    try {
                        albumCollection.setCurrentSelection(0);
                        cursor.moveToPosition(albumCollection.getCurrentSelection());
                        album = Album.fromCursor(cursor);
                    } catch (Exception e) {
                        try {
                            cursor.moveToFirst();
                            album = Album.fromCursor(cursor);
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    try {
                        albumSelectDialog.selectPosition(getContext(), albumCollection.getCurrentSelection());
                        if (album != null && album.isAll() && SelectionConfig.getInstance().captureEnabled) {
                            album.addCaptureItem();
                        }
                        showAlbum(album);
                        // Every album load sends a device-video stats report. When the filter is
                        // only video or only image, it also runs a guide check with the cursor's
                        // row count.
                        reportMaterialStats();
                        Logger2.log("cursor.getCount(): " + cursor.getCount());
                        if (MimeType.ofVideo().containsAll(SelectionConfig.getInstance().mimeTypes)) {
                            checkGuide(cursor.getCount(),-1);
                        }
                        if (MimeType.ofImage().containsAll(SelectionConfig.getInstance().mimeTypes)) {
                            checkGuide(-1,cursor.getCount());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Drops the cursor so the adapter stops reading one that is being reset.
     */
    @Override public void onLoaderReset() {
        albumAdapter.swapCursor(null);
    }

    /**
     * Returns early when either set is null, or when both sets have the same size and both fall
     * entirely within one category: video, image, intelligent image or all. Otherwise it notifies
     * the listener, updates the tabs with a report, stores the new set, and restarts the album
     * loader, whose onCursorLoaded shows the first album.
     */
    public void onMimeTypesChanged(Set<MimeType> mimeTypeSet) {
        if (mimeTypeSet == null || SelectionConfig.getInstance().mimeTypes == null ||
                (mimeTypeSet.size() == SelectionConfig.getInstance().mimeTypes.size() &&
                        (MimeType.ofVideo().containsAll(mimeTypeSet) && MimeType.ofVideo().containsAll(SelectionConfig.getInstance().mimeTypes)))
                || (mimeTypeSet.size() == SelectionConfig.getInstance().mimeTypes.size() &&
                        MimeType.ofImage().containsAll(mimeTypeSet) && MimeType.ofImage().containsAll(SelectionConfig.getInstance().mimeTypes))
                || (mimeTypeSet.size() == SelectionConfig.getInstance().mimeTypes.size() &&
                        MimeType.ofIntelligentImage().containsAll(mimeTypeSet) && MimeType.ofIntelligentImage().containsAll(SelectionConfig.getInstance().mimeTypes))
                || (mimeTypeSet.size() == SelectionConfig.getInstance().mimeTypes.size() &&
                        MimeType.ofAll().containsAll(mimeTypeSet) && MimeType.ofAll().containsAll(SelectionConfig.getInstance().mimeTypes))) {
            //如果点击的是同一个tab标签则不重新加载
            return;
        }
        if (config.listener != null) {
            config.listener.onChanged();
        }
        updateCategoryTabs(mimeTypeSet, true);
        SelectionConfig.getInstance().mimeTypes = mimeTypeSet;
        albumCollection.detach();
        albumCollection.attach(getActivity(), this);
        albumCollection.startLoading();
    }

    /**
     * Picks one tab to highlight by testing video, then image, then intelligent image; a set that
     * fits none of them selects the all tab. The category code is reported only when isReport is
     * set.
     */
    private void updateCategoryTabs(Set<MimeType> mimeTypeSet, boolean isReport) {
        if (mimeTypeSet != null) {
            if (MimeType.ofVideo().containsAll(mimeTypeSet)) {
                if (isReport) {
                    StatisticsReporter.report("dk_beatpoint_materialcategory", "2");
                }
                setTabState(tvAllType, indicatorAll, false);
                setTabState(tvVideoType, indicatorVideo, true);
                setTabState(tvImageType, indicatorImage, false);
                setTabState(tvIntelligentImageType, indicatorIntelligentImage, false);
            } else if (MimeType.ofImage().containsAll(mimeTypeSet)) {
                if (isReport) {
                    StatisticsReporter.report("dk_beatpoint_materialcategory", "3");
                }
                setTabState(tvAllType, indicatorAll, false);
                setTabState(tvVideoType, indicatorVideo, false);
                setTabState(tvImageType, indicatorImage, true);
                setTabState(tvIntelligentImageType, indicatorIntelligentImage, false);
            } else if (MimeType.ofIntelligentImage().containsAll(mimeTypeSet)) {
                if (isReport) {
                    StatisticsReporter.report("dk_beatpoint_materialcategory", "4");
                }
                setTabState(tvAllType, indicatorAll, false);
                setTabState(tvVideoType, indicatorVideo, false);
                setTabState(tvImageType, indicatorImage, false);
                setTabState(tvIntelligentImageType, indicatorIntelligentImage, true);
            } else {
                if (isReport) {
                    StatisticsReporter.report("dk_beatpoint_materialcategory", "1");
                }
                setTabState(tvAllType, indicatorAll, true);
                setTabState(tvVideoType, indicatorVideo, false);
                setTabState(tvImageType, indicatorImage, false);
                setTabState(tvIntelligentImageType, indicatorIntelligentImage, false);
            }
        }
    }

    /**
     * A selected tab gets fake bold, the normal text color and a visible indicator. An unselected
     * tab is regular weight and grey, with its indicator INVISIBLE so the row keeps its height.
     */
    public void setTabState(TextView tv, View indicator, boolean isSelect) {
        TextPaint paint = tv.getPaint();
        paint.setFakeBoldText(isSelect);
        tv.setTextColor(getResources().getColor(isSelect ? R.color.dk_normal_text_color :
                R.color.fx_c_FF999999));
        indicator.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
    }

    private void showAlbum(Album album) {
        // An empty all-media album shows the empty view. Otherwise a new MediaSelectionFragment
        // replaces the container's child, but only while this fragment is added, not detached, and
        // classifyCallback is set; commitAllowingStateLoss lets the replace go ahead even after
        // state has been saved.
        if (album != null) {
            if (album.isAll() && album.isEmpty()) {
                container.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (SelectionConfig.getInstance().hasAudio()) {
                    StatsReporter.reportLvMvMaterialExp(
                            SelectionConfig.getInstance().beatData.audio.albumAudioId, (int) album.getCount());
                }
                // In full-screen mode the first grid is added after 500 ms, and the added,
                // detached and callback checks run again inside the delayed task.
                if (mediaFragment == null && config.fullScreenMode) {
                    container.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && !isDetached() && SelectionConfig.getInstance().classifyCallback != null) {
                                container.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                mediaFragment = MediaSelectionFragment.newInstance(album);
                                getChildFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, mediaFragment,
                                                MediaSelectionFragment.class.getSimpleName())
                                        .commitAllowingStateLoss();
                            }
                        }
                    }, 500);
                } else if (isAdded() && !isDetached() && SelectionConfig.getInstance().classifyCallback != null){
                    container.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    mediaFragment = MediaSelectionFragment.newInstance(album);
                    getChildFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, mediaFragment,
                                    MediaSelectionFragment.class.getSimpleName())
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override protected boolean isPrimaryDelegateAuto() {
        return false;
    }

    /**
     * Each selection change refreshes the apply button and forwards the selected URIs and paths to
     * checkCallback.
     */
    @Override
    public void onSelectionChanged() {
        refreshApplyButton();
        if (config.checkCallback != null) {
            config.checkCallback.onCheck(selectedCollection.getSelectedUris(), selectedCollection.getSelectedPaths());
        }
    }

    /**
     * Every check toggle is reported to the listener as a change, whatever the item or its new
     * state.
     */
    @Override
    public void onItemChecked(MaterialItem materialItem, boolean isSelect) {
        if (config.listener != null) {
            config.listener.onChanged();
        }
    }

    /**
     * The swapped order from the split view replaces the selection with its current selection mode
     * kept, and then listeners are notified.
     */
    @Override public void onSwapListChanged(List<MaterialItem> materialItems) {
        selectedCollection.loadItems(materialItems,selectedCollection.getSelectionMode());
        selectedCollection.notifyAllListeners();
    }

    /**
     * Clears the global guide flag when the view is destroyed, so a guide shown here no longer
     * counts as showing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.log("setShowingGuide false LocalMaterialListFrament onDestroyView");
        if (GuideManager.isShowingGuide()) {
            GuideManager.setShowingGuide(false);
        }
    }

    /**
     * A MaterialPlayParam event closes the host activity.
     */
    public void onEventMainThread(MaterialPlayParam materialPlayParam) {
        getActivity().finish();
    }

    /**
     * A value of -1 means that count does not apply, and nothing happens unless a guide is
     * showing. 6 or more videos show the selection tips; fewer than 6 switch the filter to images,
     * whose reload calls back here with the image count; 6 or more images show the tips. Example:
     * 4 videos switch to images, then 8 images show the tips.
     */
    public void checkGuide(int videoSize,int imageSize) {
        Logger2.log("checkForGuide: " + videoSize + ", " + imageSize);
        if (GuideManager.isShowingGuide()) {
            if (videoSize != -1 && videoSize >= 6) {
                GuideManager.showSelectMaterialTips(activity, minCount, new GuideManager.GuideListener() {
                    @Override
                    public void onAction() {
                        clickCheckView();
                    }
                });
            } else if (videoSize != -1 && videoSize < 6) {
                onMimeTypesChanged(MimeType.ofImage());
            } else if (imageSize != -1 && imageSize >= 6) {
                GuideManager.showSelectMaterialTips(activity, minCount, new GuideManager.GuideListener() {
                    @Override
                    public void onAction() {
                        clickCheckView();
                    }
                });
            }
        }
    }

    /**
     * Clicks the check_view found under rootView, if one exists.
     */
    private void clickCheckView() {
        if(rootView != null && rootView.findViewById(R.id.check_view) != null) {
            rootView.findViewById(R.id.check_view).performClick();
        }
    }
}
