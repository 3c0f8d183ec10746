/*
 * Shows an album's media in a grid, or, in classify mode, a list of material kinds that open into
 * a grid of sub-kinds. The classify callback and item listener come from the SelectionConfig
 * singleton, and the lists are wired only when both are present. onActivityCreated attaches the
 * AlbumMediaCollection and starts loading. onCursorLoaded then either fills the kind list from
 * CollectionRepository or hands the cursor to the grid adapter. Clicks in either grid are
 * forwarded to the configured listener, and while the media grid scrolls, a date label shows the
 * first visible item's date and fades out after scrolling stops.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.DeviceHelper;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.MaterialScrollTopEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.CollectionRepository;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.event.Spacing;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialSubKind;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AlbumMediaCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MaterialKindAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MediaGridAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MediaSelectionAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.GridSpacingItemDecoration;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.UIUtils;

import java.util.List;
import java.util.Map;

/**
 * 对分类之后的素材进行展示
 * 在这里对素材的分类的大类进行选择
 * 在这里对素材的具体分类进行选择
 */
public class MediaSelectionFragment extends BaseFragment implements AlbumMediaCollection.AlbumLoadCallbacks, MediaGridAdapter.ItemClickListener {

    /**
     * Created with the fragment, attached and loaded in onActivityCreated, and destroyed in
     * onDestroyView.
     */
    private final AlbumMediaCollection albumMediaCollection = new AlbumMediaCollection();

    //两个显示界面  一个是media的显示 还有一个是分类的显示
    private RecyclerView mediaRecyclerView, intelligentClassifyRecycler, subClassifyRecycler;
    private TextView dateTimeLabel;
    private View contentView;
    private MediaGridAdapter mediaAdapter;
    //智能分类的操作
    private MaterialKindAdapter intelligentClassifyAdapter;
    private MediaSelectionAdapter subClassifyAdapter;
    private ClassifyCallback classifyCallback;
    private MediaGridAdapter.ItemClickListener mediaSelectListener;
    /**
     * Last date text written to the label; a new first-visible date is only set when it differs
     * from this.
     */
    private String currentDateTime;
    /**
     * True only after a cursor load outside classify mode; showDateLabel does nothing while it is
     * false.
     */
    private boolean showingMedia;
    /**
     * Alpha fade from 1 to 0 built in setupDateLabelAnimation; it is cancelled in showDateLabel,
     * restarted when scrolling goes idle, and cancelled in onDestroyView.
     */
    private ObjectAnimator dateLabelAnimator;
    /**
     * Sum of absolute dy while the label is hidden; it is reset to 0 whenever the fade ends,
     * including after a cancel.
     */
    private int scrollDistance = 0;                                    // 垂直方向的偏移

    /**
     * The album is stored under "extra_album"; onActivityCreated and onItemClick both read it back
     * from there.
     */
    public static MediaSelectionFragment newInstance(Album album) {
        MediaSelectionFragment fragment = new MediaSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_album", album);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here and again in onActivityCreated, so the later read is the one the lists are
        // built with.
        classifyCallback = SelectionConfig.getInstance().classifyCallback;
        mediaSelectListener = SelectionConfig.getInstance().itemClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view;
        mediaRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        intelligentClassifyRecycler = (RecyclerView) view.findViewById(R.id.intelligent_classify_recyclerview);
        subClassifyRecycler = (RecyclerView) view.findViewById(R.id.sub_classify_recyclerview);
        dateTimeLabel = (TextView) view.findViewById(R.id.date_time_label);
        // Initial bottom padding from the config; Spacing events replace it later.
        if (SelectionConfig.getInstance().hasBottomPadding) {
            contentView.setPadding(0, 0, 0, SelectionConfig.getInstance().bottomPadding);
        } else {
            contentView.setPadding(0, 0, 0, 0);
        }

    }

    public void onEventMainThread(MaterialScrollTopEvent event) {

    }


    public void onEventMainThread(Spacing event) {
        // Spacing events are ignored until the view exists and while the fragment is paused.
        if (contentView == null || paused) {
            return;
        }
        contentView.setPadding(0, 0, 0, event.padding);
    }

    int itemWidthPx = ScreenUtils.dp2px(AppGlobal.getApplication(), 145);


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Album album = getArguments().getParcelable("extra_album");
        SelectionConfig selectionSpec = SelectionConfig.getInstance();
        int spanCount;
        // A positive expected cell size wins, then the configured spanCount, then a fallback of 4.
        // For example, gridExpectedSize 0 and spanCount 0 give 4 columns.
        if (selectionSpec.gridExpectedSize > 0) {
            spanCount = UIUtils.calculateSpanCount(getContext(), selectionSpec.gridExpectedSize);
        } else {
            spanCount = selectionSpec.spanCount;
        }
        if (spanCount < 1)
            spanCount = 4;

        classifyCallback = SelectionConfig.getInstance().classifyCallback;
        //选择回掉
        mediaSelectListener = SelectionConfig.getInstance().itemClickListener;
        //如果分类的回掉存在
        if (classifyCallback != null && mediaSelectListener != null) {


            //智能分类的列表
            intelligentClassifyAdapter = new MaterialKindAdapter();
            intelligentClassifyAdapter.setOnKindClickListener(new MaterialKindAdapter.OnKindClickListener() {
                @Override
                public void onKindClicked(MaterialKind item) {
                    //点击某个大类 展示该大类的信息
                    List<MaterialSubKind> subKindList = item.getSubClassifyData();
                    Map<Long, List<MaterialItem>> map = item.getMaterialDataInMap();
                    intelligentClassifyRecycler.setVisibility(View.INVISIBLE);
                    subClassifyRecycler.setVisibility(View.VISIBLE);
                    subClassifyAdapter.setMaterialKind(item);
                    subClassifyAdapter.setSubKinds(subKindList);
                    subClassifyAdapter.setMaterialMap(map);
                    subClassifyAdapter.notifyDataSetChanged();
                    classifyCallback.showAddress(item.addressStr);
                    StatisticsReporter.reportEvent("dk_beatpoint_collection_click", "2",
                            item.mMaterialItems.size() + "");
                }

                @Override
                public void onGenerateClicked(MaterialKind item) {
                    //直接进行视频的生成
                    classifyCallback.selectClassify(item);
                    int materialCount = item.mMaterialItems.size();
                    int videoCount = item.videoCount;
                    int photoCount = materialCount - videoCount;
                    StatisticsReporter.reportEvent("dk_beatpoint_collection_click", "1",
                            item.mMaterialItems.size() + "", StatsReporter.buildEscapedJsonPair("video", videoCount + "", "photo", photoCount + ""));
                }
            });
            LinearLayoutManager layoutManager = new HorizontalLayoutManager(getContext());
            // The horizontal manager class is switched to vertical orientation, so the kinds stack
            // in a column.
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            intelligentClassifyRecycler.setLayoutManager(layoutManager);
            intelligentClassifyRecycler.setAdapter(intelligentClassifyAdapter);
            intelligentClassifyRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                int topOffset = ScreenUtils.dp2px(AppGlobal.getApplication(), 10);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int childPosition = parent.getChildAdapterPosition(view);
                    // Adds a 10 dp gap above every row except the first.
                    if (childPosition != 0) {
                        outRect.top = topOffset;
                    }
                }
            });


            if (SelectionConfig.getInstance().isClassifyMode()) {
                // This grid exists only in classify mode, which is also the only mode where kinds
                // are listed and can be clicked to reach it.
                subClassifyAdapter = new MediaSelectionAdapter(getContext(), classifyCallback.getSelectionModel(), subClassifyRecycler);
                subClassifyAdapter.setItemClickListener(this);
                GridLayoutManager manager = new FanxingGridLayoutManager(getContext(), spanCount);
                // Span sizes come from the adapter, so an item can occupy more than one column.
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return subClassifyAdapter.getSpanSize(position);
                    }
                });
                subClassifyRecycler.setLayoutManager(manager);
                final int grap = ScreenUtils.dp2px(getContext(), 1.5f);
                subClassifyRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        int position = parent.getChildAdapterPosition(view);
                        // Only items of view type 1 get the 1.5 dp gap on all four sides; other
                        // types get no offset.
                        if (subClassifyAdapter.getItemViewType(position) == 1) {
                            outRect.left = grap;
                            outRect.top = grap;
                            outRect.right = grap;
                            outRect.bottom = grap;
                        }
                    }
                });
                subClassifyRecycler.setAdapter(subClassifyAdapter);
            }

            // Uses the same selection model as the sub-kind grid; onDestroyView unregisters this
            // adapter from it.
            mediaAdapter = new MediaGridAdapter(getContext(), classifyCallback.getSelectionModel(), mediaRecyclerView);
            mediaAdapter.setItemClickListener(this);
            mediaRecyclerView.setHasFixedSize(true);
            mediaRecyclerView.setLayoutManager(new FanxingGridLayoutManager(getContext(), spanCount));
            int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
            mediaRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));
            mediaRecyclerView.setAdapter(mediaAdapter);
            albumMediaCollection.attach(getActivity(), this);

            // Loading runs through the collection, and its result arrives in onCursorLoaded or
            // onLoaderReset.
            albumMediaCollection.load(album, selectionSpec.captureEnabled);
            mediaAdapter.setDateLabel(dateTimeLabel);
            mediaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // While the label is hidden, scroll distance accumulates, and the label
                    // appears once it passes the configured offset. The date text is refreshed on
                    // every scroll either way.
                    if (dateTimeLabel.getVisibility() != View.VISIBLE) {

                        scrollDistance += Math.abs(dy);
                        if (scrollDistance > getContext().getResources().getDimension(R.dimen.dk_media_selection_date_time_label_show_offset)) {
                            showDateLabel();
                        }
                    }
                    updateDateLabel(recyclerView);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        // When scrolling stops, the fade is restarted, so the label disappears 1.5
                        // s later over 400 ms unless scrolling resumes.
                        case RecyclerView.SCROLL_STATE_IDLE:
                            restartDateLabelAnimation();
                            break;
                        default:
                    }
                }
            });
            setupDateLabelAnimation();
        }


    }


    private void updateDateLabel(RecyclerView recyclerView) {
        // The cast holds because onActivityCreated gives the media grid a
        // FanxingGridLayoutManager. If nothing is visible, the position is -1, moveToPosition
        // fails and the label keeps its text.
        final FanxingGridLayoutManager fixGridLayoutManager = (FanxingGridLayoutManager) recyclerView.getLayoutManager();
        int findFirstVisibleItemPosition = fixGridLayoutManager.findFirstVisibleItemPosition();
        Cursor cursor = mediaAdapter.getCursor();
        if (cursor.moveToPosition(findFirstVisibleItemPosition)) {
            String dateTimeStr = DeviceHelper.formatDate(MaterialItem.valueOf(cursor).dateTaken);
            if (!dateTimeStr.equals(currentDateTime)) {
                currentDateTime = dateTimeStr;
                dateTimeLabel.setText(dateTimeStr);
            }
        }
    }

    // 显示分类界面
    public void showClassifyList() {
        // Returns from the sub-kind grid to the kind list, and the grid is set to GONE.
        intelligentClassifyRecycler.setVisibility(View.VISIBLE);
        subClassifyRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loader and unregisters the media adapter from the selection model it was built
        // with.
        albumMediaCollection.destroy();
        if (classifyCallback != null) {
            classifyCallback.getSelectionModel().unregister(mediaAdapter);
        }
        if (dateLabelAnimator != null)
            dateLabelAnimator.cancel();
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        //分类 素材从外部传递过来
        if (SelectionConfig.getInstance().isClassifyMode()) {
            // In classify mode the cursor's contents are not shown; the kinds come from
            // CollectionRepository instead.
            mediaRecyclerView.setVisibility(View.GONE);
            showingMedia = false;
            intelligentClassifyRecycler.setVisibility(View.VISIBLE);
            List<MaterialKind> list = CollectionRepository.getInstance().getMaterialKinds();
            intelligentClassifyAdapter.setKinds(list);
        } else {
            intelligentClassifyRecycler.setVisibility(View.GONE);
            mediaRecyclerView.setVisibility(View.VISIBLE);
            showingMedia = true;
            mediaAdapter.onCursorChanged(cursor);
        }
    }

    @Override
    public void onLoaderReset() {
        // Clears the adapter's cursor so the grid stops reading from the reset loader's data.
        mediaAdapter.onCursorChanged(null);
    }


    @Override
    public void onItemClick(Album album, MaterialItem item, int adapterPosition) {
        if (mediaSelectListener != null) {
            // The album passed on is the one from the arguments, not the album parameter.
            mediaSelectListener.onItemClick((Album) getArguments().getParcelable("extra_album"), item, adapterPosition);
        }
    }


    private void setupDateLabelAnimation() {
        // The label fades after a 1500 ms delay over 400 ms. The cancelled flag is needed because
        // a cancelled animator also calls onAnimationEnd, which must then leave the label visible.
        // The flag is cleared on every end so the next uncancelled run hides the label again.
        dateLabelAnimator = ObjectAnimator.ofFloat(dateTimeLabel, "alpha", new float[]{1f, 0f});
        dateLabelAnimator.setDuration(400);
        dateLabelAnimator.setStartDelay(1500);
        dateLabelAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled)
                    dateTimeLabel.setVisibility(View.INVISIBLE);
                cancelled = false;
                scrollDistance = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }
        });

    }

    private void showDateLabel() {
        // Cancelling first stops a pending fade from hiding the label just shown; the label is
        // only shown while the media grid is displayed.
        dateLabelAnimator.cancel();
        if (showingMedia && dateTimeLabel.getVisibility() != View.VISIBLE) {
            dateTimeLabel.setAlpha(1f);
            dateTimeLabel.setVisibility(View.VISIBLE);
        }
    }

    private void restartDateLabelAnimation() {
        // Cancel then start resets the full 1500 ms delay, so each idle period gets the whole wait
        // before the fade.
        dateLabelAnimator.cancel();
        dateLabelAnimator.start();
    }


    /**
     * Supplied through SelectionConfig by the host: it receives chosen kinds and addresses and
     * provides the selection model both grids share.
     */
    public interface ClassifyCallback {
        public void selectClassify(MaterialKind kind);

        public void showAddress(String address);

        public AbstractSelectionCollection getSelectionModel();
    }
}
