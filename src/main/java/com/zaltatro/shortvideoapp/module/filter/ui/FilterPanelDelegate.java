/*
 * Binds a horizontal filter list to a presenter. At construction it takes whether filtering is
 * enabled and registers itself as the presenter's listener. Binding a view finds the list, and
 * when filtering is enabled it also attaches the adapter and click handlers. Item taps go to the
 * presenter, which calls back through onFilterSelected. Every path ends by redrawing the adapter.
 */
package com.zaltatro.shortvideoapp.module.filter.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;

public class FilterPanelDelegate extends BaseLifecycle implements FilterContract.FilterListener {

    private SvHorizontalListView listView;
    private BaseAdapter adapter;
    private FilterContract.FilterPresenter presenter;
    /**
     * Read once in the constructor, so a later change in the presenter's enabled state does not
     * rebuild the list.
     */
    private boolean filterEnabled;
    private AnchorClickListener listener;


    public FilterPanelDelegate(Activity activity, BaseAdapter adapter, FilterContract.FilterPresenter presenter) {
        super(activity);
        this.presenter = presenter;
        this.adapter = adapter;
        this.filterEnabled = presenter.isFilterEnabled();
        this.presenter.setListener(this);
    }

    /**
     * Finds the filter list in the panel's content view.
     */
    public void bindView(View view) {
        onViewCreated(view);
    }

    public void onViewCreated(View view) {
        // rootView is the inherited field. onHiddenChanged uses it, so it must only be called
        // after this method has run.
        rootView = view.findViewById(R.id.sv_filter_panel);
        listView = (SvHorizontalListView) rootView.findViewById(R.id.fx_sv_beauty_lv);
        initFilterList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initFilterList() {
        // When filtering is disabled, no adapter or click handler is set and the list stays empty.
        if (filterEnabled) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the item that is already selected does not reselect it, but the
                    // adapter is still redrawn.
                    if (presenter != null && position != presenter.getSelectedPosition()) {
                        presenter.selectItem(position);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            View anchorView = rootView.findViewById(R.id.sv_anchor_view);
            if (anchorView != null) {
                anchorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The anchor hides the panel itself before telling the listener, if one
                        // was set.
                        onHiddenChanged(true);
                        if (listener != null) {
                            listener.onAnchorClick();
                        }
                    }
                });
            }
        }
    }

    public void refreshList() {
        if (listView != null) {
            // Posting puts the redraw on the list's message queue instead of running it during the
            // current call.
            listView.post(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onFilterSelected(int position) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPositionReset(int position) {
    }

    public interface AnchorClickListener {
        void onAnchorClick();
    }
}
