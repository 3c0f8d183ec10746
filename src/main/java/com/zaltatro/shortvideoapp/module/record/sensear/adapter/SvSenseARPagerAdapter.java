/*
 * Pages the prop grid as one GridView per page, taking the page count and contents from the
 * presenter. Each page's SenseArGridAdapter forwards cell selections to the listener's onItemClick
 * and download-icon taps to its onItemLongClick. Adapters of live pages are kept in a list, so
 * notifyDataSetChanged redraws every open page as well as the pager.
 */
package com.zaltatro.shortvideoapp.module.record.sensear.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.sensear.ArContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 道具包适配器
 * SvSenseARPagerAdapter
 */
public class SvSenseARPagerAdapter extends PagerAdapter {

    private ArContract.ArPresenter provider;

    private Context context;

    /**
     * Adapters of the pages currently instantiated; added in instantiateItem and removed in
     * destroyItem.
     */
    private List<BaseAdapter> adapters;
    private ArContract.ItemListener listener;

    public SvSenseARPagerAdapter(Context mContext, ArContract.ArPresenter mProvider, ArContract.ItemListener listener) {
        this.context = mContext;
        this.provider = mProvider;
        this.listener = listener;
        this.adapters = new ArrayList<BaseAdapter>();
    }

    @Override
    public int getCount() {
        return provider.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the GridView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView mGridView = (GridView) LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_group_layout, null, false);
        // The pager position doubles as the grid's group index.
        mGridView.setAdapter(new SenseArGridAdapter(context, provider, position) {
            @Override
            public void onItemSelected(View view, int group, int index) {
                if (SvSenseARPagerAdapter.this.listener != null) {
                    SvSenseARPagerAdapter.this.listener.onItemClick(view, group, index);
                }
            }

            @Override
            public void onDownloadClick(View view, int group, int index) {
                if (SvSenseARPagerAdapter.this.listener != null) {
                    SvSenseARPagerAdapter.this.listener.onItemLongClick(view, group, index);
                }
            }
        });
        adapters.add((BaseAdapter) mGridView.getAdapter());
        container.addView(mGridView);

        return mGridView;
    }

    public void refresh() {
        if (provider != null) {
            // release() copies the fetched list into the presenter's items before the redraw.
            provider.release();
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Page grids are notified first, then the pager, which re-reads getCount.
        for (BaseAdapter adapter : adapters) {
            if (Logger.enabled) {
                Logger.log("SvSenseARPagerAdapter", "notifyDataSetChanged->" + adapter);
            }
            adapter.notifyDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Page 0 holds the (0,0) cell, so that cell's view is detached from the presenter
            // before the page goes away.
            if (position == 0) {
                provider.attachView(null);
            }
            BaseAdapter adapter = (BaseAdapter) ((GridView) object).getAdapter();
            if (adapter != null) {
                adapters.remove(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even if the bookkeeping above threw, so the page is always removed from the
        // container.
        container.removeView((View) object);
    }
}
