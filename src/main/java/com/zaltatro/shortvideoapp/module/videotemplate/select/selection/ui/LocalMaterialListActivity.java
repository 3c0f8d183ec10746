/*
 * Lets the user pick local photos and videos for a template, either one by one from a media-store
 * album or as a ready-made group from the classify tab. Albums load through AlbumCollection into
 * onAlbumLoaded, and the chosen album is shown in a MediaSelectionFragment that writes picks into
 * selectedCollection. Picks leave the screen in completeSelection, or in selectClassify for
 * classify groups, either as an Intent result or through spec.listener. The SelectionConfig
 * singleton is state shared with other classes: onCreate puts this activity's callbacks and
 * collections into it, and onDestroy clears those callbacks and resets it. The activity is also a
 * listener for the album spinner, the split panel and both selection collections.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.widget.slidingmenu.CustomViewAbove;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.CollectionRepository;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.TemplateEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.panel.smartsplit.SmartSplitView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.presenter.MaterialSplitPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event.SizeConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AlbumCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.ClassifyCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.CollectionModel;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.SelectedItemCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.AlbumPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.AlbumAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MediaGridAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.AlbumSelectDialog;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.CaptureHelper;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Receives callbacks from the album loader, the spinner, the split panel, the grid adapter, the
 * media fragment and both selection collections, and forwards them to the selection logic below.
 */
public class LocalMaterialListActivity extends BaseUIActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SmartSplitView.SwapListener, AlbumCollection.AlbumCallbacks,
        AbstractSelectionCollection.CheckStateListener, MediaGridAdapter.ItemClickListener,
        MediaSelectionFragment.ClassifyCallback {
    /**
     * Only the row id is requested, because reportVideoCount needs nothing but the number of video
     * rows.
     */
    private static final String[] PROJECTION = {"_id"};
    private TextView allTabText;
    private TextView videoTabText;
    private TextView imageTabText;
    private TextView classifyTabText;
    private View allIndicator;
    private View videoIndicator;
    private View imageIndicator;
    private View classifyIndicator;
    /**
     * Copy of the static SelectionConfig.beatMode taken in onCreate and written back in onResume,
     * so the flag has this screen's value each time it returns to the front.
     */
    private boolean savedClassifyEnabled;
    private View tabLayout;
    private MaterialSplitPresenter classifyPresenter;
    private MediaSelectionFragment mediaSelectionFragment;
    private CaptureHelper mediaStoreCompat;
    private AbstractSelectionCollection selectedCollection;
    private AbstractSelectionCollection classifyCollection;
    private SmartSplitView classifyDelegate;
    private SelectionConfig spec;
    private CollectionRepository classifier;
    private ClassifyCollection classifyLoader;
    private AlbumSelectDialog albumsSpinner;
    private AlbumAdapter albumsAdapter;
    private TextView applyButton;
    private View backButton;
    private View container;
    private View emptyView;
    /**
     * Copied from the config in onCreate; only reportVideoCount reads it.
     */
    private int recommendSelectable;
    private final AlbumCollection albumCollection = new AlbumCollection();
    /**
     * The apply button stays disabled while the selected count is below this value.
     */
    private int minSelectable = 0;
    /**
     * Set by showAddress when a classify group is opened, and cleared by onBackPressed, which then
     * returns to the group list instead of leaving the screen.
     */
    private boolean inClassifyDetail = false;
    /**
     * onAlbumLoaded posts its album switch through this handler so the switch runs on the main
     * thread after the cursor swap.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle bundle) {
        // The callbacks and the selection collection are put into the shared config before
        // super.onCreate, so anything restored during that call already finds them.
        this.spec = SelectionConfig.getInstance();
        this.spec.classifyCallback = this;
        this.spec.itemClickListener = this;
        this.savedClassifyEnabled = SelectionConfig.beatMode;
        this.selectedCollection = new SelectedItemCollection(this);
        SelectionConfig.getInstance().selectedCollection = this.selectedCollection;
        super.onCreate(bundle);
        // Without permissions, or without a valid source, the screen finishes before any layout is
        // inflated; only the second case sets RESULT_CANCELED.
        if (!PermissionUtils.hasPermissions(this)) {
            finish();
            return;
        }
        if (!this.spec.hasValidSource) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.y);
        DisplayUtils.fitStatusBar(findView(R.id.hy), this);
        CustomViewAbove.register(this);
        setSlidingEnabled(false);
        if (this.spec.needsOrientationLock()) {
            setRequestedOrientation(this.spec.orientation);
        }
        // When capture is enabled a CaptureStrategy is required, and a missing one fails at once
        // rather than at capture time.
        if (this.spec.captureEnabled) {
            this.mediaStoreCompat = new CaptureHelper(this);
            if (this.spec.captureStrategy == null) {
                throw new RuntimeException("Don't forget to set CaptureStrategy.");
            }
            this.mediaStoreCompat.setStrategy(this.spec.captureStrategy);
        }
        this.tabLayout = findViewById(R.id.d8);
        this.backButton = findViewById(R.id.d3);
        this.backButton.setOnClickListener(this);
        this.applyButton = (TextView) findViewById(R.id.d7);
        this.applyButton.setOnClickListener(this);
        // When selectMode is 2 the apply button is hidden and onItemClick completes the selection
        // directly.
        this.applyButton.setVisibility((this.spec.selectMode == 2) ? View.INVISIBLE : View.VISIBLE);
        this.container = findViewById(R.id.d9);
        this.emptyView = findViewById(R.id.dl);
        // The split panel and its presenter exist only when selectMode is not 2; classifyPresenter
        // is otherwise null, which selectClassify checks.
        if (this.spec.selectMode != 2) {
            this.classifyDelegate = new SmartSplitView(this, this.selectedCollection);
            this.classifyPresenter = new MaterialSplitPresenter(this.classifyDelegate, this.selectedCollection);
            // Shuffling is on when the remote config value is 1, which is also the default when it
            // is absent.
            this.classifyPresenter.setShuffle(DKConfigHelper.getInt("split_material_shuffle", 1) == 1);
            this.classifyDelegate.setPresenter(this.classifyPresenter);
            this.classifyDelegate.setSwapListener(this);
            addDelegate(this.classifyDelegate);
            getFrameHelper().registerDelegate(this.classifyPresenter);
            this.classifyDelegate.onViewCreated(getWindow().getDecorView());
        }
        // The bundle is null on first creation; after recreation the earlier picks come back
        // before the listener is attached, so restoring fires no change callback here.
        this.selectedCollection.restoreState(bundle);
        this.selectedCollection.addCheckStateListener(this);
        this.albumsAdapter = new AlbumAdapter(this, null, false);
        this.albumsSpinner = new AlbumSelectDialog(this);
        this.albumsSpinner.setOnItemSelectedListener(this);
        this.albumsSpinner.bindViews((ViewGroup) findViewById(R.id.ca));
        this.albumsSpinner.setAdapter(this.albumsAdapter);
        // Album rows arrive asynchronously through onAlbumLoaded, or onAlbumReset when the loader
        // is reset.
        this.albumCollection.attach(this, this);
        this.albumCollection.restoreState(bundle);
        this.albumCollection.startLoading();
        this.minSelectable = this.spec.minSelectable;
        this.recommendSelectable = this.spec.recommendSelectable;
        // Sets the label and enabled state from the selection, which may already hold restored
        // items.
        updateApplyButton();
        if (this.spec.showTypeBar) {
            View flAll = findView(R.id.lk);
            View flVideo = findView(R.id.ln);
            View flImage = findView(R.id.lq);
            View flImageClassify = findView(R.id.lt);
            this.allTabText = (TextView) findView(R.id.ll);
            this.videoTabText = (TextView) findView(R.id.lo);
            this.imageTabText = (TextView) findView(R.id.lr);
            this.classifyTabText = (TextView) findView(R.id.lu);
            this.allIndicator = findView(R.id.lm);
            this.videoIndicator = findView(R.id.lp);
            this.imageIndicator = findView(R.id.ls);
            this.classifyIndicator = findView(R.id.lv);
            flAll.setOnClickListener(this);
            flVideo.setOnClickListener(this);
            flImage.setOnClickListener(this);
            flImageClassify.setOnClickListener(this);
            // false highlights the starting tab without sending the category statistic that a tap
            // sends.
            updateTabs(this.spec.mimeTypes, false);
            if (SelectionConfig.beatMode) {
                this.classifier = CollectionRepository.getInstance();
                // The media are classified for this screen; TemplateEvent reports the kinds.
                this.classifyLoader = new ClassifyCollection();
                this.classifyLoader.attach(this, null);
                this.classifyLoader.startLoading();
                // While the classifier is still loading, the tab stays hidden and
                // onEventMainThread shows it once TemplateEvent arrives.
                if (!this.classifier.isLoading()) {
                    // The kinds are read directly when the classifier has already finished
                    // loading.
                    List<MaterialKind> list = this.classifier.getMaterialKinds();
                    // The classify tab is only offered once at least three kinds exist
                    if (!list.isEmpty() && list.size() >= 3) {
                        StatisticsReporter.onEvent("dk_beatpoint_collection_tab");
                        flImageClassify.setVisibility(View.VISIBLE);
                        // A new collection is stored in the config and in classifyCollection,
                        // which onSaveInstanceState saves when it is non-null.
                        this.classifyCollection = new CollectionModel(this);
                        this.classifyCollection.restoreState((Bundle) null);
                        this.classifyCollection.addCheckStateListener(this);
                        SelectionConfig.getInstance().intelligentCollection = this.classifyCollection;
                    }
                }
            }
            // Returning here keeps the tab bar, which is hidden below only when the type bar is
            // turned off.
            return;
        }
        findView(R.id.d8).setVisibility(View.GONE);
    }

    /**
     * This repeats the three-kind check from onCreate. Each qualifying event builds a fresh
     * CollectionModel and replaces the one in SelectionConfig.
     */
    public void onEventMainThread(TemplateEvent event) {
        // Runs when EventBus delivers a TemplateEvent on the main thread, and reads the classifier
        // obtained in onCreate.
        if (!this.classifier.isLoading()) {
            List<MaterialKind> list = this.classifier.getMaterialKinds();
            if (!list.isEmpty() && list.size() >= 3) {
                findView(R.id.lt).setVisibility(View.VISIBLE);
                this.classifyCollection = new CollectionModel(this);
                this.classifyCollection.restoreState((Bundle) null);
                this.classifyCollection.addCheckStateListener(this);
                SelectionConfig.getInstance().intelligentCollection = this.classifyCollection;
            }
        }
    }

    /**
     * Counts the device's videos on the IO executor and reports that count with
     * recommendSelectable and the audio hash; any exception is printed and dropped, and a null
     * cursor reports nothing. onAlbumLoaded calls it after each album load.
     */
    private void reportVideoCount() {
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The hash stays empty when the config holds no audio.
                    String hash = "";
                    AudioEntity exData = SelectionConfig.getInstance().hasAudio() ? SelectionConfig.getInstance().beatData.audio : null;
                    if (exData != null) {
                        hash = exData.hash;
                    }
                    // The sort order does not affect the count but is still passed to the query.
                    Cursor query = LocalMaterialListActivity.this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, LocalMaterialListActivity.PROJECTION, null, null, "date_modified desc");
                    if (query != null) {
                        StatisticsReporter.onEventWithParams("dk_shoot_beatpoint_select_material", LocalMaterialListActivity.this.recommendSelectable + "", query.getCount() + "", hash);
                        query.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClick(Album album, MaterialItem materialItem, int adapterPosition) {
        // Rapid repeated taps are dropped before any file check.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The item's URI is resolved to a file path, and a missing file only shows a toast, so the
        // item cannot be opened or completed.
        if (!FileUtils2.exists(MediaPathResolver.getPath(AppGlobal.getApplication(), materialItem.uri))) {
            ToastUtils.show(AppGlobal.getApplication(), "文件路径不存在");
        } else if (this.spec.selectMode == 2) {
            if (!this.selectedCollection.isEmpty()) {
                completeSelection();
            }
        } else if (!SelectionConfig.getInstance().isSplitSelection()) {
            Intent intent = new Intent(this, AlbumPreviewActivity.class);
            intent.putExtra("extra_album", album);
            intent.putExtra("extra_item", materialItem);
            intent.putExtra("extra_default_bundle", this.selectedCollection.getDataWithBundle());
            // Request code 23 is matched in onActivityResult, which loads the preview's returned
            // selection.
            startActivityForResult(intent, 23);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Each collection writes its own state into the same bundle; onCreate restores the
        // selected and album ones from it.
        super.onSaveInstanceState(bundle);
        this.selectedCollection.saveState(bundle);
        if (this.classifyCollection != null) {
            this.classifyCollection.saveState(bundle);
        }
        this.albumCollection.saveState(bundle);
        bundle.putBoolean("checkState", true);
    }

    @Override
    protected void onDestroy() {
        // The loaders are detached and the config's callbacks cleared before the singleton is
        // reset, so no loader or config callback still points at this activity.
        super.onDestroy();
        this.albumCollection.detach();
        if (this.classifyLoader != null) {
            this.classifyLoader.detach();
        }
        this.spec.checkCallback = null;
        this.spec.onSelectedListener = null;
        this.selectedCollection.clearListeners();
        SelectionConfig.reset();
        try {
            // Clears Fresco's in-memory image caches; any exception, such as an uninitialised
            // pipeline, is printed so teardown still finishes.
            com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home item goes through onBackPressed, so it gets the same classify-detail
        // handling as the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press inside a classify group only restores the tab bar, the album header
        // and the group list; a later press cancels and leaves.
        if (this.inClassifyDetail) {
            this.inClassifyDetail = false;
            this.tabLayout.setVisibility(View.VISIBLE);
            this.albumsSpinner.showAlbumContainer();
            if (this.mediaSelectionFragment != null) {
                this.mediaSelectionFragment.showClassifyList();
            }
            return;
        }
        setResult(RESULT_CANCELED);
        StatisticsReporter.onEventWithParams("dk_onebeatpoint_sentence_click", "", "3", this.spec.getFrom() + "");
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results leave the selection untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 23) {
                // The preview's bundle replaces the whole selection, with the collection type it
                // reports (0 if absent).
                Bundle bundleExtra = intent.getBundleExtra("extra_result_bundle");
                ArrayList<MaterialItem> selected = bundleExtra.getParcelableArrayList("state_selection");
                this.selectedCollection.loadItems(selected, bundleExtra.getInt("state_collection_type", 0));
                // The preview can ask to apply at once; otherwise listeners are notified so the
                // grid and the button reflect the edited selection.
                if (intent.getBooleanExtra("extra_result_apply", false)) {
                    completeSelection();
                } else {
                    this.selectedCollection.notifyAllListeners();
                }
            } else if (requestCode == 24) {
                // A capture result returns only the new shot, as one URI and one path, and closes
                // the picker.
                Uri contentUri = this.mediaStoreCompat.getUri();
                String path = this.mediaStoreCompat.getPath();
                ArrayList<Uri> selected = new ArrayList<>();
                selected.add(contentUri);
                ArrayList<String> selectedPath = new ArrayList<>();
                selectedPath.add(path);
                Intent result = new Intent();
                result.putParcelableArrayListExtra("extra_result_selection", selected);
                result.putStringArrayListExtra("extra_result_selection_path", selectedPath);
                setResult(RESULT_OK, result);
                // On versions before Lollipop the URI permission granted for the capture is
                // revoked again before finishing.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    revokeUriPermission(contentUri, 3);
                }
                finish();
            }
        }
    }

    /**
     * Dims and disables the apply button while the count is under minSelectable, and otherwise
     * enables it at full opacity. For example, with minSelectable 3, two picks give a disabled
     * button at alpha 0.3, and a third pick enables it. The label always shows the count.
     */
    private void updateApplyButton() {
        int count = this.selectedCollection.getCapacity();
        if (count < this.minSelectable) {
            this.applyButton.setEnabled(false);
            this.applyButton.setAlpha(0.3f);
        } else if (count == 1 && this.spec.isSingleMode()) {
            this.applyButton.setAlpha(1.0f);
            this.applyButton.setEnabled(true);
        } else {
            this.applyButton.setAlpha(1.0f);
            this.applyButton.setEnabled(true);
        }
        this.applyButton.setText(StringUtils.getString(R.string.c8, Integer.valueOf(count)));
    }

    @Override
    public void onClick(View view) {
        // The apply button is debounced like item taps, because completing twice could deliver the
        // result twice.
        if (view.getId() == R.id.d7) {
            if (ClickGuard.isFastClick()) {
                return;
            }
            completeSelection();
        } else if (view.getId() == R.id.d3) {
            onBackPressed();
        }
        // Each type tab maps to a fixed MimeType set; applyMimeTypes reloads albums only when the
        // set is really changing.
        switch (view.getId()) {
            case R.id.ln:
                applyMimeTypes(MimeType.ofVideo());
                return;
            case R.id.lq:
                applyMimeTypes(MimeType.ofImage());
                return;
            case R.id.lt:
                applyMimeTypes(MimeType.ofIntelligentImage());
                return;
            case R.id.lk:
                applyMimeTypes(MimeType.ofAll());
                return;
            default:
                return;
        }
    }

    /**
     * Turns a tapped classify group into a ready selection, but only in split selection mode and
     * only for a non-empty group. The classify collection is cleared first. A group smaller than
     * recommendSelectable is cloned in full and, if the presenter accepts the items, replaced by
     * the presenter's range and filter output. A larger group is filled by pickRecommended, videos
     * first and then images, and each pick is marked in the classify collection. The list is then
     * handed to spec.listener.
     */
    @Override
    public void selectClassify(MaterialKind materialKind) {
        if (!SelectionConfig.getInstance().isSplitSelection()) {
            return;
        }
        List<MaterialItem> list = materialKind.mMaterialItems;
        if (list.isEmpty()) {
            return;
        }
        List<MaterialItem> datas = new ArrayList<>();
        int recommendSelectable = SelectionConfig.getInstance().recommendSelectable;
        getClassifyLoader().clearSelection();
        // For example, with recommendSelectable 6 and a group of 4 items, the clone path runs;
        // with 8 items, the pick path runs.
        if (list.size() < recommendSelectable) {
            for (int i = 0; i < list.size(); i++) {
                datas.add(list.get(i).clone());
            }
            if (this.classifyPresenter != null && this.classifyPresenter.addItems(datas)) {
                List<MaterialItem> materialItems = this.classifyPresenter.getItemsRange(datas, materialKind.getImageList().size(), recommendSelectable - materialKind.getImageList().size());
                List<MaterialItem> shuffleDatas = this.classifyPresenter.filterItems(materialItems, this.classifyPresenter.isShuffled());
                datas.clear();
                datas.addAll(shuffleDatas);
            }
        } else {
            List<MaterialItem> videoList = materialKind.getVideoList();
            List<MaterialItem> imageList = materialKind.getImageList();
            // Videos fill first; images are consulted only if the videos leave datas short of the
            // target.
            pickRecommended(recommendSelectable, datas, videoList);
            if (datas.size() < recommendSelectable) {
                pickRecommended(recommendSelectable, datas, imageList);
            }
            for (MaterialItem materialItem : datas) {
                // Only the pick path marks items in the classify collection; the clone path passes
                // its list to the listener without selecting.
                getClassifyLoader().select(materialItem);
            }
        }
        StatisticsReporter.onEventWithParams("dk_onebeatpoint_sentence_click", "", "10", this.spec.getFrom() + "");
        this.spec.listener.onSelected(datas, this);
    }

    /**
     * Fills {@code datas} up to {@code recommendSelectable} items from {@code list}, preferring
     * portrait items and, among those, items whose shorter side exceeds 720 pixels.
     */
    private void pickRecommended(int recommendSelectable, List<MaterialItem> datas, List<MaterialItem> list) {
        List<MaterialItem> highRatioDatas = new ArrayList<>();
        List<MaterialItem> lowRatioDatas = new ArrayList<>();
        List<MaterialItem> highPxDatas = new ArrayList<>();
        List<MaterialItem> lowPxDatas = new ArrayList<>();
        // When the list fits within the cap, items are taken in list order until datas reaches the
        // cap. Because datas may already hold videos, fewer than the list's size may be added.
        if (list.size() <= recommendSelectable) {
            for (MaterialItem materialItem : list) {
                if (datas.size() < recommendSelectable) {
                    datas.add(materialItem);
                } else {
                    return;
                }
            }
        } else {
            for (MaterialItem materialItem : list) {
                int width = materialItem.width;
                int height = materialItem.height;
                // A 90 or 270 degree rotation swaps width and height, so portrait is judged by how
                // the item is displayed. A 1920x1080 video rotated 90 counts as portrait.
                if (materialItem.degree == 90.0d || materialItem.degree == 270.0d) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                // A square item counts as portrait.
                if (height >= width) {
                    highRatioDatas.add(materialItem);
                } else {
                    lowRatioDatas.add(materialItem);
                }
            }
            // With no more portrait items than the cap, all portrait items go first and landscape
            // items fill the rest. The comparison uses the whole cap, not the room left in datas.
            if (highRatioDatas.size() <= recommendSelectable) {
                for (MaterialItem materialItem : highRatioDatas) {
                    if (datas.size() >= recommendSelectable) {
                        break;
                    }
                    datas.add(materialItem);
                }
                for (MaterialItem materialItem : lowRatioDatas) {
                    if (datas.size() < recommendSelectable) {
                        datas.add(materialItem);
                    } else {
                        return;
                    }
                }
                return;
            }
            for (MaterialItem materialItem : highRatioDatas) {
                // This check reads the unrotated width and height, and passes only when the
                // shorter side is over 720. For example, 1080x1920 passes, while 720x1280 and
                // 720x720 do not.
                if ((materialItem.width >= materialItem.height && materialItem.height > 720) || (materialItem.height >= materialItem.width && materialItem.width > 720)) {
                    highPxDatas.add(materialItem);
                } else {
                    lowPxDatas.add(materialItem);
                }
            }
            // Fills the same way one level down: high-resolution portrait first, then the rest of
            // the portrait items.
            if (highPxDatas.size() <= recommendSelectable) {
                for (MaterialItem materialItem : highPxDatas) {
                    if (datas.size() >= recommendSelectable) {
                        break;
                    }
                    datas.add(materialItem);
                }
                for (MaterialItem materialItem : lowPxDatas) {
                    if (datas.size() < recommendSelectable) {
                        datas.add(materialItem);
                    } else {
                        return;
                    }
                }
                return;
            }
            // More high-resolution portrait items than the cap: only these are used, in list
            // order, and datas stops at the cap.
            for (MaterialItem materialItem : highPxDatas) {
                if (datas.size() >= recommendSelectable) {
                    return;
                }
                datas.add(materialItem);
            }
        }
    }

    public void completeSelection() {
        // Results leave by one of two routes. Either URIs and paths go into the Intent result, or
        // the display items go to spec.listener. With finishForResult set, the listener route
        // finishes at once and skips the statistics and the sticky event below.
        if (this.spec.returnSelectionResult) {
            Intent result = new Intent();
            ArrayList selectedUris = (ArrayList) this.selectedCollection.getSelectedUris();
            result.putParcelableArrayListExtra("extra_result_selection", selectedUris);
            ArrayList selectedPaths = (ArrayList) this.selectedCollection.getSelectedPaths();
            result.putStringArrayListExtra("extra_result_selection_path", selectedPaths);
            result.putExtra("extra_result_original_enable", true);
            setResult(RESULT_OK, result);
        } else {
            this.spec.listener.onSelected(this.selectedCollection.getDisplayItems(), this);
            if (this.spec.finishForResult) {
                finish();
                return;
            }
        }
        // The smart-split count drives both the statistic and the SizeConfig count.
        int allSplitCount = this.selectedCollection.getSmartSplitCount();
        // The hash stays "" when the config holds no audio.
        AudioEntity audio = this.spec.hasAudio() ? this.spec.beatData.audio : null;
        String hash = audio != null ? audio.hash : "";
        StatisticsReporter.onEventWithParams("dk_onebeatpoint_material", allSplitCount + "", this.selectedCollection.getSmartSplitType() + "", hash);
        SizeConfig beatReportEvent = new SizeConfig();
        if (allSplitCount > 0) {
            // SizeConfig is posted with count 2 only when smart-split items exist; otherwise it
            // keeps its default count.
            beatReportEvent.count = 2;
        }
        // Posting it as sticky keeps the event for subscribers that register after this call.
        EventBus.getDefault().postSticky(beatReportEvent);
        if (SelectionConfig.getInstance().isSplitSelection()) {
            StatisticsReporter.onEventWithParams("dk_onebeatpoint_sentence_click", "", "9", this.spec.getFrom() + "");
        } else {
            StatisticsReporter.onEventWithParams("dk_onebeatpoint_sentence_click", "", "4", this.spec.getFrom() + "");
        }
        // The Intent-result route also closes the screen only when spec.finish is set; otherwise
        // the result is set and the picker stays open.
        if (this.spec.finish) {
            finish();
        }
    }

    @Override
    public void showAddress(String classifyName) {
        // Entering a group hides the type tabs and shows the group name in the album header;
        // onBackPressed reverses both.
        this.inClassifyDetail = true;
        this.tabLayout.setVisibility(View.GONE);
        this.albumsSpinner.showSubClassifyName(classifyName);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // In split selection the spinner choice is ignored, so the shown album does not change.
        if (!SelectionConfig.getInstance().isSplitSelection()) {
            this.albumCollection.setCurrentSelection(position);
            // The adapter's cursor is moved to the chosen row so Album.valueOf reads that album.
            this.albumsAdapter.getCursor().moveToPosition(position);
            Album album = Album.valueOf(this.albumsAdapter.getCursor());
            // The all-media album gets an extra count for the capture cell when capture is
            // enabled.
            if (album.isAll() && SelectionConfig.getInstance().captureEnabled) {
                album.addCaptureCount();
            }
            onAlbumSelected(album);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onResume() {
        // Restoring the static flag before super.onResume puts it back before anything in the
        // resume path reads it.
        SelectionConfig.beatMode = this.savedClassifyEnabled;
        super.onResume();
    }

    @Override
    public void onAlbumLoaded(final Cursor cursor) {
        // The adapter gets the new cursor at once; choosing and showing an album is posted and
        // runs later, by which time the cursor may be closed, so it is checked again.
        this.albumsAdapter.swapCursor(cursor);
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cursor != null && !cursor.isClosed()) {
                    Album album;
                    try {
                        // The position is forced to 0, so every load, including the reload after a
                        // type tab change, shows the first album.
                        LocalMaterialListActivity.this.albumCollection.setCurrentSelection(0);
                        cursor.moveToPosition(LocalMaterialListActivity.this.albumCollection.getCurrentSelection());
                        album = Album.valueOf(cursor);
                    } catch (Exception e) {
                        // Fall back to the first album when the stored position can't be read
                        try {
                            cursor.moveToFirst();
                            album = Album.valueOf(cursor);
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    }
                    try {
                        LocalMaterialListActivity.this.albumsSpinner.selectPosition(LocalMaterialListActivity.this, LocalMaterialListActivity.this.albumCollection.getCurrentSelection());
                        if (album != null && album.isAll() && SelectionConfig.getInstance().captureEnabled) {
                            album.addCaptureCount();
                        }
                        LocalMaterialListActivity.this.onAlbumSelected(album);
                        // Each successful load also reports the device's video count.
                        LocalMaterialListActivity.this.reportVideoCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onAlbumReset() {
        // Drops the adapter's reference to the cursor the loader is about to release.
        this.albumsAdapter.swapCursor(null);
    }

    /**
     * Reloads albums for a new type filter unless the old and new sets are the same size and both
     * fall in one category (video, image, classify or all). For example, switching from all to
     * video reloads, while tapping the video tab again does nothing. The reload detaches and
     * reattaches the album loader, and onAlbumLoaded then shows the first album.
     */
    public void applyMimeTypes(Set<MimeType> set) {
        if ((set.size() != SelectionConfig.getInstance().mimeTypes.size() || !MimeType.ofVideo().containsAll(set) || !MimeType.ofVideo().containsAll(SelectionConfig.getInstance().mimeTypes)) && ((set.size() != SelectionConfig.getInstance().mimeTypes.size() || !MimeType.ofImage().containsAll(set) || !MimeType.ofImage().containsAll(SelectionConfig.getInstance().mimeTypes)) && ((set.size() != SelectionConfig.getInstance().mimeTypes.size() || !MimeType.ofIntelligentImage().containsAll(set) || !MimeType.ofIntelligentImage().containsAll(SelectionConfig.getInstance().mimeTypes)) && (set.size() != SelectionConfig.getInstance().mimeTypes.size() || !MimeType.ofAll().containsAll(set) || !MimeType.ofAll().containsAll(SelectionConfig.getInstance().mimeTypes))))) {
            updateTabs(set, true);
            SelectionConfig.getInstance().mimeTypes = set;
            this.albumCollection.detach();
            this.albumCollection.attach(this, this);
            this.albumCollection.startLoading();
        }
    }

    /**
     * Categories are tried in order video, image, classify and then all, so a set matching more
     * than one takes the first; an empty set is contained in every set and selects video. With
     * isReport, the category code is sent as a statistic.
     */
    private void updateTabs(Set<MimeType> set, boolean isReport) {
        if (MimeType.ofVideo().containsAll(set)) {
            if (isReport) {
                StatisticsReporter.onEventWithValue("dk_beatpoint_materialcategory", "2");
            }
            setTabSelected(this.allTabText, this.allIndicator, false);
            setTabSelected(this.videoTabText, this.videoIndicator, true);
            setTabSelected(this.imageTabText, this.imageIndicator, false);
            setTabSelected(this.classifyTabText, this.classifyIndicator, false);
        } else if (MimeType.ofImage().containsAll(set)) {
            if (isReport) {
                StatisticsReporter.onEventWithValue("dk_beatpoint_materialcategory", "3");
            }
            setTabSelected(this.allTabText, this.allIndicator, false);
            setTabSelected(this.videoTabText, this.videoIndicator, false);
            setTabSelected(this.imageTabText, this.imageIndicator, true);
            setTabSelected(this.classifyTabText, this.classifyIndicator, false);
        } else if (MimeType.ofIntelligentImage().containsAll(set)) {
            if (isReport) {
                StatisticsReporter.onEventWithValue("dk_beatpoint_materialcategory", "4");
            }
            setTabSelected(this.allTabText, this.allIndicator, false);
            setTabSelected(this.videoTabText, this.videoIndicator, false);
            setTabSelected(this.imageTabText, this.imageIndicator, false);
            setTabSelected(this.classifyTabText, this.classifyIndicator, true);
        } else {
            if (isReport) {
                StatisticsReporter.onEventWithValue("dk_beatpoint_materialcategory", "1");
            }
            setTabSelected(this.allTabText, this.allIndicator, true);
            setTabSelected(this.videoTabText, this.videoIndicator, false);
            setTabSelected(this.imageTabText, this.imageIndicator, false);
            setTabSelected(this.classifyTabText, this.classifyIndicator, false);
        }
    }

    /**
     * Bold text, a highlight colour and a visible indicator mark the chosen tab. The indicator of
     * an unselected tab is INVISIBLE rather than GONE, so tab widths stay the same.
     */
    public void setTabSelected(TextView textView, View indicator, boolean isSelect) {
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(isSelect);
        textView.setTextColor(getResources().getColor(isSelect ? R.color.tn : R.color.kg));
        indicator.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
    }

    private void onAlbumSelected(Album album) {
        if (album == null) {
            return;
        }
        // An empty album is shown as the empty view only when it is the all-media album.
        if (album.isAll() && album.isEmpty()) {
            this.container.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            return;
        }
        this.container.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.mediaSelectionFragment = MediaSelectionFragment.newInstance(album);
        // A new fragment replaces the old one on each album switch, and the last one is kept for
        // onBackPressed. commitAllowingStateLoss lets this run from the posted load callback after
        // the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.d9, this.mediaSelectionFragment, MediaSelectionFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public AbstractSelectionCollection getSelectionModel() {
        return this.selectedCollection;
    }

    public AbstractSelectionCollection getClassifyLoader() {
        // Null until the classify tab has been enabled, in onCreate or onEventMainThread.
        return this.classifyCollection;
    }

    @Override
    public void onSelectionChanged() {
        updateApplyButton();
        if (this.spec.onSelectedListener != null) {
            this.spec.onSelectedListener.onSelected(this.selectedCollection.getSelectedUris(), this.selectedCollection.getSelectedPaths());
        }
    }

    @Override
    public void onItemChecked(MaterialItem materialItem, boolean isSelect) {
    }

    @Override
    public void onSwapListChanged(List<MaterialItem> list) {
        this.selectedCollection.loadItems(list, this.selectedCollection.getSelectionMode());
        this.selectedCollection.notifyAllListeners();
    }
}
