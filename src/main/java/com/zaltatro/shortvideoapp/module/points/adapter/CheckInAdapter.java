/*
 * Adapter for the horizontal row of check-in days. Each item gets a minimum width of one seventh
 * of the screen width less 60 dp. The holder shows a day label, then the reward, a signed icon or
 * the make-up label, and a red dot, chosen by the item's status. Today's item is taller and
 * highlighted. Binding it also calls the adapter's item click listener, which PointsHomePresenter
 * uses to match its sign button to today's status.
 */
package com.zaltatro.shortvideoapp.module.points.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.points.entity.SvCheckInModule;

public class CheckInAdapter extends HolderAdapter {

    /**
     * Minimum item width in pixels, fixed when the adapter is built.
     */
    private int dayItemWidth;

    public CheckInAdapter() {
        Context appContext = BaseCommonApplication.getAppContext();

        int margin = ScreenUtils.dip2px(appContext, 60.f);
        // Integer division truncates: on a 1080 px screen at density 3 the margin is 180 px, so
        // the width is (1080 − 180) / 7 = 128 px.
        dayItemWidth = (ScreenUtils.getScreenWidth(appContext) - margin) / 7;
    }

    /**
     * Views for one day; bindData resets them on each bind because holders are reused across
     * positions.
     */
    static class CheckInViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        TextView dayText;
        TextView pointText;
        ImageView signedIcon;
        ImageView redPointIcon;

        /**
         * Untyped entry from the base holder; the model must be an SvCheckInList or the cast
         * throws.
         */
        @Override
        public void bindData(Object model) {
            bindData((SvCheckInModule.SvCheckInList) model);
        }

        public CheckInViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.sv_day_tv);
            pointText = (TextView) itemView.findViewById(R.id.sv_point_tv);
            signedIcon = (ImageView) itemView.findViewById(R.id.sv_signed_iv);
            redPointIcon = (ImageView) itemView.findViewById(R.id.sv_point_redpoint);
        }

        /**
         * A null item leaves the views as they are. isToday 1 shows the fixed today label; other
         * days show the formatted check-in date with every dash turned into a dot, and an empty
         * result leaves the text unchanged.
         */
        public void bindData(SvCheckInModule.SvCheckInList checkInList) {

            if (checkInList == null) {
                return;
            }

            boolean isToday = checkInList.isToday == 1;


            if (isToday) {
                dayText.setText("今天");
            } else {
                String date = DateTimeUtil.formatShortDate(checkInList.checkInDate);
                if (!TextUtils.isEmpty(date)) {
                    dayText.setText(date.replace("-", "."));
                }
            }

            // Reset first so a recycled holder starts with the reward text shown and the signed
            // icon hidden.
            pointText.setVisibility(View.VISIBLE);
            signedIcon.setVisibility(View.GONE);

            // Status 0 shows "+" and the reward, 1 swaps the text for the signed icon, and 2 shows
            // the make-up label with the red dot only when showRedPoint is set.
            if (checkInList.checkInStatus == 0) {
                //可以签到
                pointText.setText("+" + checkInList.rewardsIntegral);
                redPointIcon.setVisibility(View.INVISIBLE);
            } else if (checkInList.checkInStatus == 1) {
                //已经签到
                pointText.setVisibility(View.GONE);
                signedIcon.setVisibility(View.VISIBLE);
                redPointIcon.setVisibility(View.INVISIBLE);
            } else if (checkInList.checkInStatus == 2) {
                //已漏签
                pointText.setText("补签");
                if (checkInList.showRedPoint) {
                    redPointIcon.setVisibility(View.VISIBLE);
                } else {
                    redPointIcon.setVisibility(View.INVISIBLE);
                }
            }

            // Runs after the content is set; for today it also triggers the click listener.
            updateStyle(isToday);
        }

        /**
         * isSelected is true only for today: a 55 dp rather than 45 dp minimum height, the
         * highlighted background, lighter text colors and the larger signed icon.
         */
        public void updateStyle(boolean isSelected) {
            View rootView = this.itemView;
            //更新布局
            int height = ScreenUtils.dip2px(rootView.getContext(), isSelected ? 55 : 45);
            rootView.setMinimumHeight(height);

            //更新背景
            rootView.setBackgroundResource(
                    isSelected ?
                            R.drawable.sv_point_sign_day_item_h_bg
                            : R.drawable.sv_point_sign_day_item_n_bg);

            dayText.setTextColor(isSelected ? 0x99FFFFFF : 0xff999999);

            pointText.setTextColor(isSelected ? 0xffffffff : 0xff666666);

            signedIcon.setImageResource(isSelected ?
                    R.drawable.dk_jfly_icon_yqd_h_42x32
                    : R.drawable.dk_jfly_icon_yqd_z_32x24);

            // Fires for every bind of today's item, not only on taps, passing its adapter position
            // to the listener.
            if (isSelected) {
                BaseRecyclerAdapter.OnItemClickListener itemClickListener = getClickListener();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(this.itemView, getAdapterPosition());
                }
            }
        }
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SvCheckInModule.SvCheckInList> onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_point_sign_day_item_layout, parent, false);
        // A minimum width lets an item grow if its content needs more room.
        view.setMinimumWidth(dayItemWidth);
        CheckInViewHolder viewHolder = new CheckInViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

}
