/*
 * Shows the filter list as a bottom dialog. The first content view builds a FilterPanelDelegate
 * around a FilterAdapter, and that panel then does the list work. Lifecycle calls, show and
 * selection callbacks are passed on to the panel once it exists. Cancelling the dialog hides it.
 */
package com.zaltatro.shortvideoapp.module.filter.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.shortvideo.controller.EditContract;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BottomDialogPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FilterAdapter;

public class BeautyFilterDelegate extends BottomDialogPresenter<EditContract.PanelListener> implements FilterContract.FilterListener {


    private FilterPanelDelegate panelDelegate;

    public BeautyFilterDelegate(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View view = View.inflate(getContext(), R.layout.sv_preedit_filter_panel_layout, null);
        // The panel delegate is built and bound only on the first call, so later calls return a
        // freshly inflated view without binding a new panel to it.
        if (panelDelegate == null) {
            View contentView = view.findViewById(R.id.fx_sv_beauty_lv);
            if (contentView instanceof SvHorizontalListView) {
                SvHorizontalListView horizontalRecyclerView = (SvHorizontalListView) contentView;
                // Pushes the list 34dp down inside the panel and sets 1dp gaps between items,
                // converted to pixels for the screen density.
                horizontalRecyclerView.setPadding(0, ScreenUtils.dip2px(AppGlobal.getApplication(), 34.0F), 0, 0);
                horizontalRecyclerView.setDividerWidth(ScreenUtils.dip2px(AppGlobal.getApplication(), 1.0F));
            }
            // Uses the inherited presenter, so it must be set before the content view is first
            // built.
            BaseAdapter mFilterAdapter = new FilterAdapter(getContext(), presenter.getFilterController());
            panelDelegate = new FilterPanelDelegate(getActivity(), mFilterAdapter, presenter);
            panelDelegate.bindView(view);
        }
        return view;
    }

    /**
     * Selection changes are redrawn by the panel, which rebinds its adapter so the highlighted
     * item moves.
     */
    @Override
    public void onFilterSelected(int position) {
        if (panelDelegate != null) {
            panelDelegate.onFilterSelected(position);
        }
    }

    /**
     * Position resets need no work in this dialog.
     */
    @Override
    public void onPositionReset(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (panelDelegate != null) {
            panelDelegate.onResume();
        }
    }

    @Override
    public void show() {
        super.show();
        if (panelDelegate != null) {
            // Refreshing on each show lets selection changes made while the dialog was closed
            // appear in the list.
            panelDelegate.refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (panelDelegate != null) {
            panelDelegate.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (panelDelegate != null) {
            panelDelegate.onDestroy();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // After the base cancel handling, hide() is called as well.
        hide();
    }
}
