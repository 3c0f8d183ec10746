/*
 * Shared base for full-screen media preview screens. It provides a ViewPager of
 * PreviewItemFragment pages and a top bar with a back button and a CheckView. The CheckView adds
 * or removes the current page's item in the selection collection held by SelectionConfig. The
 * activity listens to that collection to keep the check view in step. On each page change it
 * resets the page being left, recomputes the check view and starts playback on the new page,
 * sending statistics events. onCreate wires the collection, layout and views, and ends with
 * RESULT_CANCELED when the config is not initialized or has no collection. Subclasses supply the
 * pager items.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.ActionListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.AnimationGate;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.PreviewPagerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;

public abstract class BasePreviewActivity extends BaseUIActivity implements ViewPager.OnPageChangeListener
        , View.OnClickListener, ActionListener,
        AbstractSelectionCollection.CheckStateListener {

    protected SelectionConfig selectionSpec;
    protected AbstractSelectionCollection selectionCollection;
    protected ViewPager viewPager;
    protected PreviewPagerAdapter pagerAdapter;
    protected CheckView checkView;
    /**
     * A value of -1 means no page has been recorded yet; onPageSelected then only stores the new
     * position.
     */
    protected int currentPosition = -1;
    private boolean loaded = false;
    public boolean hasTopBar = false;
    public int startPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startPosition = 0;

        // The collection is read before the guard so that a missing collection also cancels the
        // screen.
        selectionCollection = SelectionConfig.getInstance().selectedCollection;

        if (!SelectionConfig.getInstance().hasInited || (selectionCollection == null)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The listener is removed again in onDestroy, so the collection does not keep calling back
        // into a destroyed activity.
        selectionCollection.addCheckStateListener(this);

        setContentView(R.layout.activity_media_preview);
        if (AnimationGate.hasKitKat()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        selectionSpec = SelectionConfig.getInstance();
        if (selectionSpec.needOrientationRestriction()) {
            setRequestedOrientation(selectionSpec.orientation);
        }

        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The collection can be null here when onCreate finished early.
        if (selectionCollection != null) {
            selectionCollection.removeCheckStateListener(this);
        }
    }


    private void setupViews() {
        // Must run first, because setupTopBar creates checkView, which is configured below.
        setupTopBar();


        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.addOnPageChangeListener(this);
        // The adapter starts with no items; subclasses fill it after loading.
        pagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        // The 200 ms delay gives the pager time to create the first page's fragment. If the
        // fragment is still missing, reportCurrentPage does nothing and playback does not start.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportCurrentPage();
            }
        }, 200);
        checkView.setCountable(selectionSpec.countable);
        // Replaces the empty listener attached in setupTopBar. A selected item is unselected.
        // Otherwise the item is added only if canSelect allows it, but statistics action "1" is
        // sent on every add attempt, even a rejected one.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialItem item = pagerAdapter.getMaterialItem(viewPager.getCurrentItem());
                if (selectionCollection.isSelected(item)) {
                    selectionCollection.unselect(item);
                } else {
                    if (canSelect(item)) {
                        selectionCollection.select(item);
                    }
                    String from = "0";
                    if (SelectionConfig.getInstance().beatData != null) {
                        from = SelectionConfig.getInstance().beatData.mFrom + "";
                    }
                    StatisticsReporter.onEvent("dk_beatpoint_preview_action", "1", from);
                }
            }
        });

        refreshState();
    }

    public void setCheckViewVisible(boolean show) {
        if (checkView != null) {
            checkView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onSelectionChanged() {
        refreshState();
        if (selectionSpec.onSelectedListener != null) {
            selectionSpec.onSelectedListener.onSelected(selectionCollection.getSelectedUris(), selectionCollection.getSelectedPaths());
        }
    }

    @Override
    public void onItemChecked(MaterialItem materialItem, boolean isSelect) {
        if (isSelect) {
            if (selectionSpec.countable) {
                checkView.setCheckedNum(selectionCollection.getItemPosition(materialItem));
            } else {
                checkView.setChecked(true);
            }
        } else {
            if (selectionSpec.countable) {
                checkView.setCheckedNum(Integer.MIN_VALUE);
            } else {
                checkView.setChecked(false);
            }
        }
    }


    private void setupTopBar() {
        CustomTopBar topBar = (CustomTopBar) findView(R.id.top_bar_layout);
        // Pushes the top bar down by the status bar height, because the window may be laid out
        // under a translucent status bar.
        ViewUtils.setMargins(topBar, 0, ScreenUtils.getStatusBarHeight(AppGlobal.getApplication()), 0, 0);
        ImageView topLeftImage = topBar.getTopLeftImage();
        topLeftImage.setImageDrawable(getResources().getDrawable(R.drawable.dk_pub_topbat_icon_return_white_40x40));
        topLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                String from = "0";
                if (SelectionConfig.getInstance().beatData != null) {
                    from = SelectionConfig.getInstance().beatData.mFrom + "";
                }
                StatisticsReporter.onEvent("dk_beatpoint_preview_action", "2", from);
            }
        });

        // The empty click listener is a placeholder; setupViews replaces it with the toggle logic.
        checkView = new CheckView(this);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        addTopRightView(topBar, checkView);
    }

    /**
     * Ignores null arguments. Any existing views on the right side are removed first, so the given
     * view ends up as the only child, filling the slot (-1 is MATCH_PARENT) with a 10 dp right
     * margin.
     */
    public void addTopRightView(CustomTopBar topBar, View trView) {
        if (trView == null || topBar == null) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        layoutParams.rightMargin = ScreenUtils.dip2px(AppGlobal.getApplication(), 10.0f);
        layoutParams.gravity = Gravity.CENTER;
        topBar.getTopRightLayout().removeAllViews();
        topBar.getTopRightLayout().addView(trView, layoutParams);
    }


    @Override
    protected boolean isSlidingMenuEnabled() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the selection into outState before the framework saves its own state.
        selectionCollection.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_apply) {
            finish();
        }
    }

    @Override
    public void onCleared() {
        onBackPressed();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
        if (currentPosition != -1 && currentPosition != position) {
            PreviewItemFragment previousFragment = (PreviewItemFragment) adapter.instantiateItem(viewPager, currentPosition);
            previousFragment.resetView();
            MaterialItem material = adapter.getMaterialItem(position);
            if (selectionSpec.countable) {
                int checkedNum = selectionCollection.getItemPosition(material);
                checkView.setCheckedNum(checkedNum);
                // The check view stays enabled for a selected item; for an unselected item it is
                // enabled only while the selection is non-empty. For example, numbering 0 with an
                // empty collection disables it.
                if (checkedNum > 0) {
                    checkView.setEnabled(true);
                } else {
                    checkView.setEnabled(!selectionCollection.isEmpty());
                }
            } else {
                boolean checked = selectionCollection.isSelected(material);
                checkView.setChecked(checked);
                if (checked) {
                    checkView.setEnabled(true);
                } else {
                    checkView.setEnabled(!selectionCollection.isEmpty());
                }
            }
            reportCurrentPage();
            String from = "0";
            if (SelectionConfig.getInstance().beatData != null) {
                from = SelectionConfig.getInstance().beatData.mFrom + "";
            }
            StatisticsReporter.onEvent("dk_beatpoint_preview_action", "3", from);
        }
        currentPosition = position;
    }

    /**
     * Starts playback on the current page only if it is a PreviewItemFragment. The event carries
     * "2" for a video and "1" otherwise, and type "2" when shown from SelectedPreviewActivity,
     * else "1".
     */
    public void reportCurrentPage() {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment instanceof PreviewItemFragment) {
                PreviewItemFragment curFragment = (PreviewItemFragment) fragment;
                curFragment.startPlayback();
                String type = "1";
                if (this instanceof SelectedPreviewActivity) {
                    type = "2";
                }
                StatisticsReporter.onEvent("dk_beatpoint_preview", curFragment.isVideo ? "2" : "1", type);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void refreshState() {
    }


    private boolean canSelect(MaterialItem item) {
        // checkAdd returns null when the item may be added. The cause is handed to
        // IncapableCause.handleCause before the result is decided.
        IncapableCause cause = selectionCollection.checkAdd(item);
        IncapableCause.handleCause(this, cause);
        if (cause == null) {
            return true;
        } else {
            return false;
        }
    }
}
