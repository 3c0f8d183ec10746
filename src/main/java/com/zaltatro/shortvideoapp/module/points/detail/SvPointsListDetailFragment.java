/*
 * Shows the points detail list inside a container activity, which start opens with a fixed title.
 * It extends the base list fragment but turns off refresh and pull. It uses a
 * HorizontalLayoutManager and one PointsDetailAdapter whose header and rows come from
 * SvPointsDetailHomeEntity.buildTest. Tapping the header's expire tips opens a popup below the
 * anchor with the rule text, and item clicks do nothing. A PointsDetailPresenter built from the
 * fragment arguments is the list presenter.
 */
package com.zaltatro.shortvideoapp.module.points.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.MeasureUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;

public class SvPointsListDetailFragment extends SVBaseListFragment<SvPointsDetailEntity> {

    public static void start(Context context, Bundle args) {
        // The args bundle goes to the container activity together with this fragment class and the
        // title.
        SVFragContainerActivity.startWithTitle(context, SvPointsListDetailFragment.class, "积分明细", args);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_base_list_fragment_layout, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TopBarDelegate topBarDelegate = getPrimaryDelegate();
        if (topBarDelegate != null) {
            // The top bar gets a fixed, fully opaque ARGB color when a delegate exists; otherwise
            // it is left unchanged.
            topBarDelegate.getTopBar().setBackgroundColor(0xFFFFDD20);
        }
        // Turns off the inherited refresh layout and pull handler, so neither reacts to gestures
        // on this list.
        refreshLayout.setRefreshEnable(false);
        pullHandler.setPullEnabled(false);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getContext());
    }

    @Override
    protected HolderAdapter<SvPointsDetailEntity, BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity>> createAdapter() {
        // The adapter is built only on the first call; later calls return the same instance, so
        // the listener and the sample data are set only once.
        if (expireAdapter == null) {
            expireAdapter = new PointsDetailAdapter();
            expireAdapter.setHeaderClickListener(new PointsDetailAdapter.HeaderClickListener() {
                @Override
                public void onExpireTipsClick(View anchor, SvPointsDetailHomeEntity.SvWillExpireModule expireModule) {
                    // A null module has no rule text, so no popup opens.
                    if (expireModule == null) {
                        return;
                    }
                    showExpireTips(anchor, expireModule.willExpireRuleText);
                }

                @Override
                public void onItemClick(View anchor, int position) {

                }
            });
            // One locally built sample entity supplies both the header and the 30 rows.
            SvPointsDetailHomeEntity homeEntity = SvPointsDetailHomeEntity.buildTest();
            expireAdapter.setHeaderEntity(homeEntity);
            expireAdapter.setData(homeEntity.integralDetailList);
        }
        return expireAdapter;
    }

    @Override
    public void onNextPageState(boolean hasNext) {

    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        return new PointsDetailPresenter(this, getArguments());
    }

    @Override
    protected int getMessageType() {
        return 0;
    }

    private void showExpireTips(View anchor, String msg) {
        SafePopupWindow popupWindow = new SafePopupWindow(getContext());
        // Together with the background drawable set below, outside touches dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        View contentView = View.inflate(getContext(), R.layout.sv_point_detail_expire_tips_pop_layout, null);
        TextView msgTv = (TextView) contentView.findViewById(R.id.sv_pop_tv);
        msgTv.setText(msg);
        // The content is measured up front because its width is needed for the offset before the
        // popup is shown.
        contentView.measure(MeasureUtils.toMeasureSpec(popupWindow.getWidth()),
                MeasureUtils.toMeasureSpec(popupWindow.getHeight()));
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown below the anchor, centred horizontally by a start offset.
        int xOff = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
        // For example, a 200px anchor and a 120px popup give xOff = (200 - 120) / 2 = 40. A popup
        // wider than the anchor gives a negative offset and overhangs both edges equally.
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xOff, 0, Gravity.START);

    }

    /**
     * Cache for createAdapter. It is set on the first call and never reset in this class.
     */
    private PointsDetailAdapter expireAdapter;

}
