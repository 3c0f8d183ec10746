/*
 * Fills one page of the prop grid, page groupId, with cells drawn from the shared presenter, and
 * keeps each cell's selection mask and download icon in step with it. Each cell's view holder is
 * stored in the view tag, which the presenter later reads to show download progress. Tapping a
 * cell moves the mask from the previous selection to that cell, records the choice through
 * onItemBind and reports it through onItemSelected. Tapping an already selected cell sends the
 * selection back to the "no prop" cell (0,0) instead. Taps on the download icon go to
 * onDownloadClick.
 */
package com.zaltatro.shortvideoapp.module.record.sensear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.controller.ItemController;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.daoju.DaojuManager;
import com.zaltatro.shortvideoapp.module.record.sensear.ArContract;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;

/**
 * 道具包适配器（GridView）
 * SenseArGridAdapter
 */
public abstract class SenseArGridAdapter extends BaseAdapter implements ItemController.ItemActionListener {

    private ArContract.ArPresenter provider;
    private Context context;
    /**
     * Page index this grid shows; combined with a cell position it addresses the presenter's
     * items.
     */
    private int groupId;

    public SenseArGridAdapter(Context mContext, ArContract.ArPresenter mProvider, int mCurrentGroupId) {
        this.context = mContext;
        this.provider = mProvider;
        this.groupId = mCurrentGroupId;
    }

    @Override
    public int getCount() {
        // Cells on this page: 10 for every page except the last, which holds the remainder.
        return provider.getItemType(groupId);
    }

    @Override
    public Object getItem(int position) {
        return provider.getItem(groupId, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        final View finalConvertView;

        // New cells are inflated once and keep their holder in the tag, while recycled cells reuse
        // it, so every call must reset all the state below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_ar_item_layout, null, false);
            viewHolder = new ViewHolder();
            viewHolder.setDownloadIcon((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_download_icon));
            viewHolder.setThumbnail((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_thumbnail));
            viewHolder.setDownloadingIcon((ImageView) convertView.findViewById(R.id.fx_sv_sense_ar_downloading));
            viewHolder.setMask(convertView.findViewById(R.id.fx_sv_sense_ar_mask));
            // Fixes each cell at 56 dp square.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtils.dpToPx(context, 56.0F), ScreenUtils.dpToPx(context, 56.0F)));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SvDaojuItemEntity item = provider.getItem(groupId, position);

        // The "no prop" cell never shows a download icon; other cells show it until the prop is
        // ready.
        if (groupId == 0 && position == 0) {
            viewHolder.getDownloadIcon().setVisibility(View.GONE);
        } else {
            viewHolder.getDownloadIcon().setVisibility((DaojuManager.getInstance().isReady(context, item)) ? View.GONE : View.VISIBLE);
        }

        finalConvertView = convertView;
        final ViewHolder finalHolder = viewHolder;
        // Listeners are set again on every bind because a recycled view may now stand for another
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected cell deselects it: the mask moves to the (0,0) cell and
                // (0,0) becomes the selection.
                if (provider.isItemSelected(groupId, position)) {
                    Logger.log("ISenseArView", "cancel " + groupId + " " + position);

                    if (provider.getRefreshView() != null) {
                        provider.getRefreshView().findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.VISIBLE);
                    }
                    finalConvertView.findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);

                    provider.onItemBind(0, 0, provider.getRefreshView());

                    onItemSelected(provider.getRefreshView(), 0, 0);
                } else {
                    Logger.log("ISenseArView", "select " + groupId + " " + position);

                    // Otherwise the masks of the previous selection and of the (0,0) cell are
                    // cleared before this cell is marked.
                    View lastView = provider.getLoadingView();

                    if (lastView != null && lastView.findViewById(R.id.fx_sv_sense_ar_mask) != null) {
                        lastView.findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    }

                    if (provider.getRefreshView() != null
                            && provider.getRefreshView().findViewById(R.id.fx_sv_sense_ar_mask) != null) {
                        provider.getRefreshView().findViewById(R.id.fx_sv_sense_ar_mask).setVisibility(View.GONE);
                    }

                    finalHolder.getMask().setVisibility(View.VISIBLE);

                    // Selection is recorded before onItemSelected. The presenter's click handling
                    // therefore sees this cell as the last bound view when its download finishes.
                    provider.onItemBind(groupId, position, finalConvertView);

                    onItemSelected(finalConvertView, groupId, position);
                }
            }
        });
        viewHolder.getDownloadIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(finalConvertView, groupId, position);
            }
        });

        // When nothing has been bound yet, the (0,0) cell becomes the default selection, which the
        // mask line below then shows.
        if (groupId == 0 && position == 0 && provider.getLoadingView() == null) {
            provider.onItemBind(0, 0, convertView);
        }

        // The mask follows the recorded selection, so recycled cells do not keep a stale mask.
        viewHolder.getMask().setVisibility(provider.isItemSelected(groupId, position) ? View.VISIBLE : View.GONE);
        if (groupId == 0 && position == 0) {
            // The (0,0) cell has no icon URL and shows a fixed drawable instead.
            AppGlobal.getImageLoader().display(null, viewHolder.getThumbnail(), R.drawable.dk_recording_function_img_not_100x100_3x);
        } else {
            AppGlobal.getImageLoader().display(item.ico, viewHolder.getThumbnail(), R.drawable.dk_recording_function_img_default_100x100_3x);
        }

        // Registers the (0,0) cell as the refresh view, so later selections can clear or show its
        // mask.
        if (groupId == 0 && position == 0 && provider.getRefreshView() == null) {
            provider.attachView(convertView);
        }
        return convertView;
    }

    /**
     * A prop cell was tapped: (group, index) is the prop selected, (0, 0) clears the prop.
     */
    public abstract void onItemSelected(View view, int group, int index);

    /**
     * The download icon of a prop cell was tapped.
     */
    public abstract void onDownloadClick(View view, int group, int index);

    /**
     * Holds a cell's views. All setters must run before the download-state methods, which use the
     * views without null checks.
     */
    public static class ViewHolder {

        private View mask;

        private ImageView thumbnail;

        private ImageView downloadIcon;

        private ImageView downloadingIcon;

        public View getMask() {
            return mask;
        }

        public void setMask(View mMask) {
            this.mask = mMask;
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(ImageView mThumsIgv) {
            this.thumbnail = mThumsIgv;
        }

        public ImageView getDownloadIcon() {
            return downloadIcon;
        }

        public void setDownloadIcon(ImageView mDownLoadIgv) {
            this.downloadIcon = mDownLoadIgv;
        }

        public void setDownloadingIcon(ImageView mDownloadingIgv) {
            this.downloadingIcon = mDownloadingIgv;
        }

        /**
         * Download done: the spinner is stopped and hidden, and the download icon is hidden too.
         */
        public void hideDownloading() {
            downloadingIcon.clearAnimation();
            downloadingIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }

        /**
         * A failure puts the download icon back, so tapping it starts the download again.
         */
        public void showDownloadFailed() {
            downloadingIcon.clearAnimation();
            downloadingIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        }

        /**
         * Starts the spinning animation and hides the download icon while loading.
         */
        public void showDownloading(Context context) {
            downloadingIcon.setVisibility(View.VISIBLE);
            downloadingIcon.startAnimation
                    (AnimationUtils.loadAnimation(context, R.anim.fx_sv_sense_ar_downloading_anim));
            downloadIcon.setVisibility(View.GONE);
        }
    }

}
