/*
 * Lists the items that points can be spent on in a horizontal list and checks each click against
 * the point total last pushed in through accept. Clicking view type 1 costs 200 points and view
 * type 2 costs 2000. Below that cost, a dialog shows the current total and offers a way to earn
 * points through the presenter. Otherwise a confirm dialog opens. Confirming the type 2 exchange
 * leads to a phone-binding prompt when the session is not bound, or else to a dialog showing a
 * code that can be copied. Closing the code dialog asks whether to give it up, and answering "no"
 * reopens it. Every dialog is built through PointsDialog.create and shown at once.
 */
package com.zaltatro.shortvideoapp.module.points.costpoints;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.model.PhoneCode;
import com.zaltatro.shortvideo.common.base.AbsFragment;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ClassIdUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.points.SvPointsBaseRvFragment;
import com.zaltatro.shortvideoapp.module.points.contract.PointsPresenter;
import com.zaltatro.shortvideoapp.module.points.dialog.PointsDialog;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;
import com.zaltatro.shortvideoapp.widget.SpanTextBuilder;

/**
 * 花积分 Fragment
 */

public class SvCostPointsFragment extends SvPointsBaseRvFragment {

    /**
     * Computed once from the class hash when the class loads, and passed as the request code when
     * the bind-phone page is started for a result.
     */
    public static final int dialogRequestCode = ClassIdUtils.toRequestCode(SvCostPointsFragment.class.hashCode());
    private CostPointsAdapter costAdapter;
    /**
     * Must be set before the first createAdapter call for the adapter to share the presenter's
     * view pool; the earn-points button also reads it when clicked.
     */
    private PointsPresenter presenter;
    /**
     * The user's points as the server last gave them; the items compare their cost with it.
     */
    private int curPoints;

    /**
     * The argument is cast without a check, so anything that is not a PointsPresenter throws
     * ClassCastException here.
     */
    public void attachPresenter(Object presenter) {
        setPresenter((PointsPresenter) presenter);
    }

    @Override
    public void accept(SvPointHomeEntity points) {
        // Each new result replaces the stored total, so the next click compares against the newest
        // value.
        updatePoints(points);
    }

    /**
     * All of outArgs is copied first, so the ":header_offset" written afterwards overrides any key
     * of that name in outArgs; a null outArgs gives a bundle holding only the offset.
     */
    public static SvCostPointsFragment newInstance(Bundle outArgs, int headerOffset) {
        Bundle args = new Bundle();
        if (outArgs != null) {
            args.putAll(outArgs);
        }
        args.putInt(":header_offset", headerOffset);
        SvCostPointsFragment fragment = new SvCostPointsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is built once and then reused, so the view pool and click listener are wired
        // only on the first call; a presenter set later never supplies its pool.
        if (costAdapter == null) {
            costAdapter = new CostPointsAdapter();
            if (presenter != null) {
                costAdapter.setViewPool(presenter.getViewPool());
            }
            // TODO: 暂时用模拟数据，不兑换
            costAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only view types 1 and 2 react to clicks; clicks on any other type are
                    // ignored.
                    int type = costAdapter.getItemViewType(position);
                    if (type == 1) {// 抽奖
                        // curPoints starts at 0, so any click before data arrives fails this
                        // check; with 150 points, 150 < 200 shows the shortage dialog with 150,
                        // and with 200 the lottery dialog opens.
                        boolean pointLower = curPoints < 200;
                        if (pointLower) {
                            showInsufficientPointsDialog("积分不足，无法参与抽奖", curPoints);
                        } else {
                            showLotteryDialog(200);
                        }
                    } else if (type == 2) {// vip
                        // With 1999 points the shortage dialog appears; at exactly 2000 the
                        // exchange confirm dialog opens.
                        boolean pointLower = curPoints < 2000;
                        if (pointLower) {
                            showInsufficientPointsDialog("积分不足，无法兑换", curPoints);
                        } else {
                            showExchangeDialog("酷狗音乐VIP（15天）", 2000);
                        }
                    }
                }
            });
        }
        return costAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getContext());
    }

    public boolean isPagingEnabled() {
        return false;
    }

    public void setPresenter(PointsPresenter presenter) {
        this.presenter = presenter;
    }

    public void updatePoints(SvPointHomeEntity results) {
        // A null result or a result without userIntegralModule leaves the previous total
        // unchanged.
        if (results != null && results.userIntegralModule != null) {
            curPoints = results.userIntegralModule.totalActiveIntegralCount;
        }
    }

    @Override
    public String getTitle() {
        return "花积分";
    }

    /**
     * Both parameters are final because the anonymous dialog content reads them later, when create
     * calls bindButtons.
     */
    private void showExchangeDialog(final String vipCardName, final int costPoint) {
        PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.BaseDialogContent() {
            @Override
            public void bindButtons(final DialogInterface dlg) {
                String title = "确定兑换" + vipCardName;
                SpanTextBuilder comp = new SpanTextBuilder().append("兑换将消耗 ");
                // Only the cost number and its unit word are coloured; with INCLUSIVE_EXCLUSIVE,
                // text inserted at the span's start would take the colour but text added at its
                // end would not.
                comp.appendSpan(costPoint + "积分", new ForegroundColorSpan(0xFFFF9022), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(title);
                messageView.setText(comp);

                cancelView.setText("取消");
                confirmView.setText("确定兑换");
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The confirm dialog is dismissed before the next dialog opens, so only
                        // one dialog is on screen at a time.
                        dlg.dismiss();
                        // Unbound sessions are sent to phone binding instead of being shown a
                        // code.
                        boolean bindPhone = !UserSession.isBound();
                        if (bindPhone) {
                            showBindPhoneDialog();
                        } else {
                            String vipCode = "sadjabkjbckjbkjd743812";
                            showVipCodeDialog(vipCode);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * The curPoints parameter shadows the field, so the message shows the value passed by the
     * caller.
     */
    private void showInsufficientPointsDialog(final String title, final int curPoints) {
        PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.BaseDialogContent() {
            @Override
            public void bindButtons(final DialogInterface dlg) {
                SpanTextBuilder comp = new SpanTextBuilder().append("当前 ");
                comp.appendSpan(curPoints + "积分", new ForegroundColorSpan(0xFFFF9022), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(title);
                messageView.setText(comp);

                // The cancel button is removed, leaving confirm as the only button; because
                // PointsDialog cannot be cancelled, that button is the only way to close it.
                cancelView.setVisibility(View.GONE);
                confirmView.setText("去赚积分");
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        // Without a presenter, confirming only closes the dialog.
                        if (presenter != null) {
                            Message message = AbsFragment.obtainMessage(1);// 赚积分
                            presenter.handleMessage(message);
                        }
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * @param OutDlg 前面弹出的对话框
     */
    private void showGiveUpDialog(final Dialog OutDlg) {
        PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.BaseDialogContent() {
            @Override
            public void bindButtons(final DialogInterface dlg) {
                titleView.setText("");
                messageView.setText("是否放弃领取VIP奖品");

                cancelView.setText("是");
                confirmView.setText("否");
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        if (OutDlg != null) {
                            OutDlg.show();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void showBindPhoneDialog() {
        PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.BaseDialogContent() {
            @Override
            public void bindButtons(final DialogInterface dlg) {
                titleView.setText("温馨提示");
                messageView.setText("为保护你的账号安全，请先绑定手机号再兑换");

                cancelView.setText("取消");
                confirmView.setText("绑定手机号");
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                        // Starts phone binding for a result under dialogRequestCode after closing
                        // the prompt.
                        PageRouter.startBindPhoneForResult(getActivity(), "绑定手机", 1, dialogRequestCode);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Uses a DialogContentBuilder directly with its own layout instead of the shared title,
     * message and button layout.
     */
    private void showVipCodeDialog(final String vipCode) {
        PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.DialogContentBuilder() {
            TextView vipCodeView;
            View numLayout;

            @Override
            public View createContentView(final Context context, final Dialog dlg) {
                View dlgView = View.inflate(context, R.layout.sv_point_dialog_get_vip_card_num_layout, null);
                vipCodeView = (TextView) dlgView.findViewById(R.id.sv_vip_code_tv);
                vipCodeView.setText(vipCode);
                numLayout = dlgView.findViewById(R.id.sv_num_ll);
                // Tapping the number area copies the code to the clipboard and shows a centred
                // toast; the dialog stays open.
                numLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardUtil.copyToClipboard(context, vipCode);
                        ToastUtils2.makeTextToastWithGravity(context, "兑换码复制成功", Gravity.CENTER);
                    }
                });
                dlgView.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed but still passed on, so the give-up dialog can
                        // show this same instance again when the user picks "no".
                        dlg.dismiss();
                        showGiveUpDialog(dlg);
                    }
                });
                return dlgView;
            }
        });
        dialog.show();
    }

    private void showLotteryDialog(final int costPoint) {
        PointsDialog dialog = PointsDialog.create(getContext(), new PointsDialog.BaseDialogContent() {
            @Override
            public void bindButtons(final DialogInterface dlg) {
                // The message follows the same pattern as the exchange dialog: plain text, then
                // the coloured cost in points.
                SpanTextBuilder comp = new SpanTextBuilder().append("抽奖将消耗 ");
                comp.appendSpan(costPoint + "积分", new ForegroundColorSpan(0xFFFF9022), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText("确定参与酷狗VIP抽奖");
                messageView.setText(comp);

                cancelView.setText("取消");
                confirmView.setText("确定抽奖");
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dlg.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }


    /**
     * Ignores null events and events that arrive while the page is not active, so no dialog opens
     * over another screen.
     */
    public void onEventMainThread(PhoneCode code) {
        if (code != null && isPageActive()) {
            String userCode = "sadjabkjbckjbkjd743812";
            showVipCodeDialog(userCode);
        }
    }

}
