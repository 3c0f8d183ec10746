/*
 * Supplies the prop grid with paged data and turns cell taps into prop selection or downloads.
 * load() fetches the prop list into remoteItems and reports status 1, 2 or 3 to the view. The list
 * reaches items, which every paging and lookup method reads, only once release() copies it in.
 * Items are addressed by page and slot, flattened as group * PAGE_SIZE + index. The grid adapter
 * records the selected cell through onItemBind. onItemClick either selects a ready prop at once or
 * downloads it first.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.download.TaskListener;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.daoju.DaojuManager;
import com.zaltatro.shortvideoapp.module.record.sensear.adapter.SenseArGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 道具包数据提供者，负责提供道具和网络操作逻辑
 * SvSenseArProvider
 */
public class SvSenseArProvider implements ArContract.ArPresenter {

    /**
     * Props per page; every flat index is group * PAGE_SIZE + index, so page 2 slot 3 is item 23.
     */
    private static final int PAGE_SIZE = 10;
    private ArContract.ArView arView;
    private List<SvDaojuItemEntity> items;
    /**
     * Last list from fetchMaterials, including the leading entry inserted on success; release()
     * copies it into items.
     */
    private List<SvDaojuItemEntity> remoteItems;
    private int currentGroup;
    /**
     * Cell view for slot (0,0), set by the grid adapter through attachView and set back to null
     * when page 0 is destroyed.
     */
    private View defaultView;
    /**
     * Cell view bound last through onItemBind; getLoadingView returns it, and a finished download
     * is compared against it.
     */
    private View lastView;
    /**
     * Flat index of the selected cell, -1 before anything is bound.
     */
    private int selectedIndex = -1;
    private boolean hasClicked = false;

    public SvSenseArProvider(ArContract.ArView arView) {
        this.arView = arView;
        this.items = new ArrayList<SvDaojuItemEntity>();
        this.currentGroup = 0;
    }

    @Override
    public void load() {
        Logger.log("ISenseArProvider", "fetchMaterials");
        // Status 1 is reported before the fetch starts. The callbacks then move it to 2 on an
        // error or an empty list, and to 3 otherwise.
        arView.updateStatus(1);
        DaojuManager.getInstance().fetchMaterials(arView.getContext(),
                new DaojuManager.FetchCallback() {
                    @Override
                    public void onSuccess(List<SvDaojuItemEntity> list) {

                        remoteItems = list;

                        if (list == null || list.isEmpty()) {
                            arView.updateStatus(2);
                            return;
                        }

                        // An empty entity at slot (0,0) stands for "no prop", and onItemClick and
                        // the grid adapter treat that slot as clearing the selection. It is
                        // inserted only after the empty check, so an empty fetch stays empty.
                        list.add(0, new SvDaojuItemEntity());

                        arView.updateStatus(3);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        arView.updateStatus(2);
                    }
                });


    }

    @Override
    public void release() {
        // Replaces items with the fetched list; until this runs, getCount and getItem see nothing
        // from load().
        this.items.clear();
        if (remoteItems != null) {
            this.items.addAll(remoteItems);
        }
    }

    @Override
    public void destroy() {
        DaojuManager.getInstance().release();
    }

    @Override
    public int getCount() {
        // The page count rounds up: 23 items give 2 full pages plus 1, so 3 pages; 20 items give
        // exactly 2.
        int mRemain = items.size() % PAGE_SIZE;
        return mRemain == 0 ? items.size() / PAGE_SIZE : (items.size() / PAGE_SIZE + 1);
    }

    @Override
    public int getItemType(int mCurrentGroupId) {
        // Pages before the last are full. The last page holds the remainder, e.g. 3 cells for 23
        // items, or 10 when the count divides evenly.
        if (mCurrentGroupId + 1 < getCount()) {
            return PAGE_SIZE;
        }
        int mRemain = items.size() % PAGE_SIZE;
        return mRemain == 0 ? PAGE_SIZE : mRemain;
    }

    @Override
    public View getLoadingView() {
        return lastView;
    }

    @Override
    public View getRefreshView() {
        return defaultView;
    }

    @Override
    public void attachView(View view) {
        this.defaultView = view;
    }

    @Override
    public void onItemBind(int group, int index, View mLastView) {
        // Selection is stored as a flat index, so isItemSelected can match it from any page.
        this.selectedIndex = group * PAGE_SIZE + index;
        this.lastView = mLastView;
    }

    @Override
    public boolean isItemSelected(int group, int index) {
        return selectedIndex == group * PAGE_SIZE + index;
    }

    @Override
    public SvDaojuItemEntity getItem(int mGroupId, int position) {
        return items.get(mGroupId * PAGE_SIZE + position);
    }

    @Override
    public int getStatus() {
        return currentGroup;
    }

    @Override
    public void restoreState(Bundle args) {

    }

    @Override
    public boolean isArViewActive() {
        return arView.isViewActive();
    }

    @Override
    public void onItemClick(final View view, final int group, final int index) {
        if (!hasClicked) {
            hasClicked = true;
        }
        final Context context = arView.getContext();
        StatisticsReporter.onEvent("dk_record_prop_select");
        final SvDaojuItemEntity material = getItem(group, index);

        // Slot (0,0) needs no download, and selecting it passes null to clear the prop.
        if ((group == 0 && index == 0) || DaojuManager.getInstance().isReady(context, material)) {
            Logger.log("ISenseArProvider", "item :" + group + "-" + index + " is downloaded.use it immediately.");
            if (group == 0 && index == 0) {
                arView.onMaterialSelected(null);
            } else {
                arView.onMaterialSelected(material);
            }
        } else {
            ((SenseArGridAdapter.ViewHolder) view.getTag()).showDownloading(view.getContext());
            Logger.log("ISenseArProvider", "item :" + group + "-" + index + " [download started]");
            // Downloads the prop. The cell's ViewHolder, read from the view tag, shows the spinner
            // just above and is updated again in onFinish.
            DaojuManager.getInstance().requestItem(context, material,
                    new TaskListener<SvDaojuItemEntity>() {

                        @Override
                        public void onStop() {

                        }

                        @Override
                        public void onProgress(SvDaojuItemEntity target, int process) {

                        }

                        @Override
                        public void onFinish(SvDaojuItemEntity target,
                                             int state, String pathForSuccess, int err) {
                            // State 5 ends the spinner and state 4 marks a failure; other states
                            // change nothing.
                            if (state == 5) {
                                ((SenseArGridAdapter.ViewHolder) view.getTag()).hideDownloading();
                                // The prop is applied only if this cell is still the last one
                                // bound, the view is active and the finished item has the
                                // requested digest. A download that ends after the user picked
                                // another cell therefore does not override that choice.
                                if (getLoadingView() == view && isArViewActive()
                                        && TextUtils.equals(target.digest, material.digest)) {
                                    arView.onMaterialSelected(target);
                                }
                            } else if (state == 4) {
                                Logger.log("ISenseArProvider", "item :" + group + "-" + index + " [download failed]");
                                ((SenseArGridAdapter.ViewHolder) view.getTag()).showDownloadFailed();
                                arView.showToast(R.string.fx_sv_download_sense_time_failed);
                            }
                        }

                        @Override
                        public void onStart() {
                        }
                    });
        }


    }

    @Override
    public void onItemLongClick(final View view, int group, int index) {
        ((SenseArGridAdapter.ViewHolder) view.getTag()).showDownloading(view.getContext());
        // Downloads without selecting. On finish the cell only drops its spinner, or on failure
        // (state 4) shows the download icon again along with a toast.
        DaojuManager.getInstance().requestItem(arView.getContext(), getItem(group, index),
                new TaskListener<SvDaojuItemEntity>() {

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onProgress(SvDaojuItemEntity target, int process) {

                    }

                    @Override
                    public void onFinish(SvDaojuItemEntity target,
                                         int state, String pathForSuccess, int err) {
                        if (state == 5) {
                            ((SenseArGridAdapter.ViewHolder) view.getTag()).hideDownloading();
                        } else if (state == 4) {
                            ((SenseArGridAdapter.ViewHolder) view.getTag()).showDownloadFailed();
                            arView.showToast(R.string.fx_sv_download_sense_time_failed);
                        }
                    }

                    @Override
                    public void onStart() {
                    }
                });

    }
}
