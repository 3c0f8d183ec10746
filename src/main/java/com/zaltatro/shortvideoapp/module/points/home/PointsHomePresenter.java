/*
 * Drives the check-in card on the points home page. Home data arrives through accept, which fills
 * the total points, the day list, the streak text and today's reward. Binding today's day item
 * calls onDayClick, which shows either the sign button or the signed text. The sign button posts
 * today's check-in, and tapping a missed day opens a dialog that posts a make-up request for that
 * date. On success both paths update the day list and streak text and adjust totalIntegral locally
 * instead of reloading, so the shown total is the bound server total plus these local changes.
 */
package com.zaltatro.shortvideoapp.module.points.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.points.adapter.CheckInAdapter;
import com.zaltatro.shortvideoapp.module.points.contract.PointsPresenter;
import com.zaltatro.shortvideoapp.module.points.dialog.PointsDialog;
import com.zaltatro.shortvideoapp.module.points.protocol.CheckInProtocol;
import com.zaltatro.shortvideoapp.module.points.protocol.PointsSubmitProtocol;
import com.zaltatro.shortvideoapp.module.points.entity.SvCheckInModule;
import com.zaltatro.shortvideoapp.module.points.entity.SvCheckInResultEntity;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;
import com.zaltatro.shortvideoapp.module.points.entity.SvUserIntegralModule;
import com.zaltatro.shortvideoapp.widget.SpanTextBuilder;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

import java.util.List;
import java.util.Locale;

/*
 * 签到表现逻辑
 * */
public class PointsHomePresenter extends BasePointsPresenter {

    /**
     * Views found in attachView; the bind and click methods below assume attachView has run.
     */
    private TextView countText;
    private View countLayout;
    private RecyclerView signDayList;
    private CheckInAdapter checkInAdapter;
    private SvRoundRectRatioRelativeLayout signCard;
    private CheckBox remindCheckBox;
    private TextView signDayCountText;
    private View signButtonLayout;
    private TextView pointNumText;
    private View signedText;

    /**
     * Takes the data presenter as an untyped object; anything other than a PointsPresenter fails
     * the cast.
     */
    @Override
    public void attachPresenter(Object presenter) {
        setPresenter((PointsPresenter) presenter);
    }

    /**
     * Data consumer callback; bindHome ignores a null model.
     */
    @Override
    public void accept(SvPointHomeEntity model) {
        bindHome(model);
    }

    public PointsHomePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        countLayout = rootView.findViewById(R.id.sv_point_count_rl);
        countText = (TextView) rootView.findViewById(R.id.sv_point_count_tv);
        signDayList = (RecyclerView) rootView.findViewById(R.id.sv_point_sign_day_rv);
        signCard = (SvRoundRectRatioRelativeLayout) rootView.findViewById(R.id.sv_point_sign_rl);
        remindCheckBox = (CheckBox) rootView.findViewById(R.id.sv_point_cb);
        // Hidden here, though bindCheckIn still sets its checked state.
        remindCheckBox.setVisibility(View.GONE);
        signDayCountText = (TextView) rootView.findViewById(R.id.sv_point_sign_day_count_tv);
        signButtonLayout = rootView.findViewById(R.id.sv_sign_rl);
        pointNumText = (TextView) rootView.findViewById(R.id.sv_point_sign_point_num_tv);
        signedText = rootView.findViewById(R.id.sv_point_signed_tv);

        // Places the points count below the status bar by using the status bar height as its top
        // margin; the cast needs margin layout params from the parent.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.countLayout.getLayoutParams();
        Activity activity = getActivity();
        int layoutMarginTop = ScreenUtils.getStatusBarHeight(activity);
        lp.topMargin = layoutMarginTop;
        this.signDayList.setLayoutManager(new HorizontalLayoutManager(getContext(), 0, false));
        CheckInAdapter adapter = new CheckInAdapter();
        this.checkInAdapter = adapter;
        this.signDayList.setAdapter(this.checkInAdapter);
        // Adds a 5 dp right gap after each item except the last; with seven days, items 0 to 5 get
        // the gap and item 6 none.
        this.signDayList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter == null) {
                    return;
                }
                int itemPosition = parent.getChildAdapterPosition(view);
                int itemCount = adapter.getItemCount();
                if (itemPosition < itemCount - 1) {
                    int gap = ScreenUtils.dip2px(parent.getContext(), 5);
                    outRect.set(0, 0, gap, 0);
                } else {
                    outRect.setEmpty();
                }
            }
        });
        // CheckInViewHolder.updateStyle also calls this while binding today's item, so onDayClick
        // runs for today each time it is bound.
        this.checkInAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SvCheckInModule.SvCheckInList checkInList = (SvCheckInModule.SvCheckInList) PointsHomePresenter.this.checkInAdapter.getItem(position);
                PointsHomePresenter.this.onDayClick(checkInList);
            }
        });
        this.signButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointsHomePresenter.this.doCheckIn();
            }
        });
    }

    /**
     * Sends today's check-in for the session user. A non-null result shows the signed layout,
     * marks today's item signed and adds its reward to the local total. A null result or a network
     * error shows the retry toast, and a failure shows the server message. The loop reads
     * checkInModule, so home data must be bound before the button is used.
     */
    private void doCheckIn() {
        //签到请求
        new PointsSubmitProtocol(activity).addCommonParams(UserSession.getKugouId()).sendRequest(true, new BaseProtocol.ClassObjectHandler<SvCheckInResultEntity>() {
            @Override
            public void onObject(SvCheckInResultEntity entity) {
                if (entity != null) {
                    //签到成功
                    PointsHomePresenter.this.showSignedState(entity);

                    // Only the first item with isToday 1 is changed; then the loop stops. Example:
                    // a total of 120 and a reward of 10 shows 130.
                    for (SvCheckInModule.SvCheckInList checkInList : PointsHomePresenter.this.checkInModule.checkInList) {
                        if (checkInList.isToday == 1) {//将今天设置为已签到
                            checkInList.checkInStatus = 1;
                            PointsHomePresenter.this.checkInAdapter.notifyDataSetChanged();
                            totalIntegral += checkInList.rewardsIntegral;
                            countText.setText(String.valueOf(totalIntegral));
                            break;
                        }
                    }

                    ToastUtils2.makeTextToastWithDuration(activity, "签到成功！", Toast.LENGTH_SHORT);
                    // Reports the streak before and after this check-in, taken as continuousDays −
                    // 1 and continuousDays from the response.
                    StatisticsReporter.onEvent("dk_Integral_checkIn_success", "" + (entity.continuousDays - 1), "" + entity.continuousDays, StatisticsParams.getCommonParams());
                } else {
                    ToastUtils2.makeTextToastWithDuration(activity, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onNetworkError() {
                ToastUtils2.makeTextToastWithDuration(activity, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
            }

            @Override
            public void onFail(Integer code, String msg) {
                ToastUtils2.makeTextToastWithDuration(activity, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    public void setPresenter(PointsPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindHome(SvPointHomeEntity entity) {
        if (entity != null) {
            bindIntegral(entity.userIntegralModule);
            bindCheckIn(entity.checkInModule);
        }
    }

    /**
     * Seeds totalIntegral from the server; later check-ins and make-ups change it from this base.
     */
    private void bindIntegral(SvUserIntegralModule userIntegral) {
        if (userIntegral != null) {
            totalIntegral = userIntegral.totalActiveIntegralCount;
            this.countText.setText(String.valueOf(userIntegral.totalActiveIntegralCount));
        }
    }

    private void bindCheckIn(SvCheckInModule checkInModule) {
        if (checkInModule != null) {
            // Kept for doCheckIn and onDayClick, which edit its day items in place and then
            // refresh the adapter.
            this.checkInModule = checkInModule;
            this.checkInAdapter.addData(checkInModule.checkInList);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFEF65);
            // The streak text is the fixed prefix, then the day count in the span color, then the
            // day suffix; SPAN_INCLUSIVE_EXCLUSIVE colors only the count.
            SpanTextBuilder builder = new SpanTextBuilder().append("已连续签到")
                    .appendSpan(String.valueOf(checkInModule.continuousDays), colorSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("天");
            this.signDayCountText.setText(builder);

            // Shows today's reward on the sign button; if no day has isToday 1, the earlier value
            // stays.
            for (SvCheckInModule.SvCheckInList checkInList : checkInModule.checkInList) {
                if (checkInList.isToday == 1) {
                    this.pointNumText.setText(String.valueOf(checkInList.rewardsIntegral));
                    break;
                }
            }

            // Sets the remind state only when the module has a conf.
            if (checkInModule.conf != null) {
                this.remindCheckBox.setChecked(checkInModule.conf.checkInRemind == 1);
            }

            // Sends one make-up show event per bind when any day is missed.
            if (hasMakeUpDay(checkInModule.checkInList)) {
                StatisticsReporter.onEvent("dk_Integral_makeUpcheckIn_show", "" + checkInModule.continuousDays, StatisticsParams.getCommonParams());
            }
        }
    }

    /**
     * Returns true at the first day with status 2; an empty list gives false.
     */
    private boolean hasMakeUpDay(List<SvCheckInModule.SvCheckInList> arrayList) {
        for (SvCheckInModule.SvCheckInList next : arrayList) {
            if (next.checkInStatus == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses INVISIBLE so the button keeps its space, whereas onDayClick uses GONE.
     */
    private void showSignedState(SvCheckInResultEntity entity) {
        //显示已签到布局
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFEF65);
        SpanTextBuilder builder = new SpanTextBuilder().append("已连续签到")
                .appendSpan(String.valueOf(entity.continuousDays), colorSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("天");
        this.signDayCountText.setText(builder);
        signedText.setVisibility(View.VISIBLE);
        signButtonLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Local running total of points, seeded by bindIntegral and adjusted after each successful
     * check-in or make-up.
     */
    private long totalIntegral;
    /**
     * Set through attachPresenter.
     */
    private PointsPresenter presenter;
    /**
     * Last bound module; null until bindCheckIn runs.
     */
    private SvCheckInModule checkInModule;

    /**
     * Today's item switches between the sign button and the signed text by its status. A missed
     * day (status 2) opens the make-up dialog when the module has a conf. Other items do nothing.
     */
    private void onDayClick(final SvCheckInModule.SvCheckInList item) {
        if (item == null) {
            return;
        }

        if (item.isToday == 1) {
            //切换已签到布局
            boolean isTodayUnSigned = item.checkInStatus == 0;

            // Today with status 0 shows the button with its reward, and any other status hides the
            // button and shows the signed text.
            this.pointNumText.setText(String.valueOf(item.rewardsIntegral));
            this.signedText.setVisibility(isTodayUnSigned ? View.GONE : View.VISIBLE);
            this.signButtonLayout.setVisibility(isTodayUnSigned ? View.VISIBLE : View.GONE);

        } else {

            // conf is required because the dialog title and the cost deduction read
            // makeUpCheckInCost from it.
            if (item.checkInStatus == 2 && this.checkInModule.conf != null) {
                //弹出补签对话框
                StatisticsReporter.onEvent("dk_Integral_makeUpcheckIn_click", "" + this.checkInModule.continuousDays, "" + totalIntegral);

                PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.DialogContentBuilder() {
                    @Override
                    public View createContentView(final Context contentContext, final Dialog dlg) {
                        View dialogView = View.inflate(contentContext, R.layout.sv_point_bu_qian_dialog, null);
                        TextView pointTv = (TextView) dialogView.findViewById(R.id.sv_title);
                        // The title shows the make-up cost and the description shows the day's
                        // reward, each formatted with the default locale.
                        pointTv.setText(String.format(Locale.getDefault(), "补签需花 %d积分", PointsHomePresenter.this.checkInModule.conf.makeUpCheckInCost));
                        TextView descTv = (TextView) dialogView.findViewById(R.id.sv_desc);
                        descTv.setText(String.format(Locale.getDefault(), "补签成功可获得当天的%d积分", item.rewardsIntegral));
                        dialogView.findViewById(R.id.sv_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {//补签请求
                                // The make-up request carries the missed day's date, not today's.
                                CheckInProtocol prot = (CheckInProtocol) new CheckInProtocol(PointsHomePresenter.this.activity)
                                        .addCheckInParams(UserSession.getKugouId(), item.checkInDate);
                                prot.sendRequest(true, new BaseProtocol.ClassObjectHandler<SvCheckInResultEntity>() {
                                    @Override
                                    public void onObject(SvCheckInResultEntity entity) {
                                        // A non-null result marks the item signed and clears its
                                        // red dot, updates the streak from the response, and moves
                                        // the total by reward minus cost; for example 100 points,
                                        // cost 20 and reward 5 give 85.
                                        if (entity != null) {
                                            //补签成功
                                            item.checkInStatus = 1;
                                            item.showRedPoint = false;
                                            PointsHomePresenter.this.checkInAdapter.notifyDataSetChanged();

                                            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFFFEF65);
                                            SpanTextBuilder builder = new SpanTextBuilder().append("已连续签到")
                                                    .appendSpan(String.valueOf(entity.continuousDays), colorSpan, Spanned.SPAN_INCLUSIVE_EXCLUSIVE).append("天");
                                            PointsHomePresenter.this.signDayCountText.setText(builder);

                                            //更新积分
                                            totalIntegral = totalIntegral - PointsHomePresenter.this.checkInModule.conf.makeUpCheckInCost;
                                            totalIntegral = totalIntegral + item.rewardsIntegral;
                                            countText.setText(String.valueOf(totalIntegral));

                                            ToastUtils2.makeTextToastWithDuration(activity, "补签成功！", Toast.LENGTH_SHORT);

                                            // Reports the streak from the bound module and the
                                            // streak from the response.
                                            StatisticsReporter.onEvent("dk_Integral_makeUpcheckIn_success", "" + PointsHomePresenter.this.checkInModule.continuousDays, "" + entity.continuousDays);

                                        } else {
                                            ToastUtils2.makeTextToastWithDuration(activity, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        ToastUtils2.makeTextToastWithDuration(activity, "网络异常,请稍后重试", Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onFail(Integer code, String msg) {
                                        ToastUtils2.makeTextToastWithDuration(activity, msg, Toast.LENGTH_SHORT);
                                    }
                                });
                                // The dialog closes once the request is sent; the result appears
                                // only as a toast and the refreshed card.
                                dlg.dismiss();
                            }
                        });
                        // Closing the dialog reports the current streak and the day's reward.
                        dialogView.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dlg.dismiss();
                                StatisticsReporter.onEvent("dk_Integral_makeUpcheckIn_close", "" + PointsHomePresenter.this.checkInModule.continuousDays, "" + item.rewardsIntegral);

                            }
                        });
                        return dialogView;
                    }
                });
                dialog.show();
            }
        }

    }
}
