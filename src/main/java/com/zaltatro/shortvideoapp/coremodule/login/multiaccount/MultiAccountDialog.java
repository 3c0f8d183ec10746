/*
 * Lets the user choose among the accounts described by a JSON string. loadAccounts parses that
 * JSON. When a target user name matches an account, it reports that account's id at once and shows
 * nothing. Otherwise it fetches profile data for all ids through MultiAccountApi, merges that data
 * into the parsed list and shows the list in a centered dialog. Tapping a row reports its userid
 * to the AccountSelectListener and dismisses the dialog. The static show helpers reuse a previous
 * instance when one is given.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.mobilelive.dialog.BaseDialogView;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多账号选择界面
 */
public class MultiAccountDialog extends BaseDialogView {

    private View contentView;
    private MultiAccountAdapter adapter;
    /**
     * These sizes are converted from dp once, at construction; showAccountList uses titleHeight
     * and itemHeight to compute the dialog height.
     */
    private int titleHeight = ScreenUtils.dp2px(getActivity(), 60);
    private int itemHeight = ScreenUtils.dp2px(getActivity(), 70);
    private int dialogWidth = ScreenUtils.dp2px(getActivity(), 275);
    private String targetUserName; // 目标账号，如果给了该参数，则只选择与其匹配的账号，找不到就弹多账号界面
    private AccountSelectListener listener;
    private MultiAccountApi accountApi;

    public static MultiAccountDialog show(Activity context, MultiAccountDialog previous, String data, AccountSelectListener listener) {
        MultiAccountDialog dialog = previous;
        if (dialog == null) {
            dialog = new MultiAccountDialog(context);
        }
        // Cleared here so that a reused dialog does not go on matching a user name from an earlier
        // call.
        dialog.targetUserName = null;
        dialog.loadAccounts(data, listener);
        return dialog;
    }

    public static MultiAccountDialog showForUser(Activity context, MultiAccountDialog previous, String data, String username, AccountSelectListener listener) {
        MultiAccountDialog dialog = previous;
        if (dialog == null) {
            dialog = new MultiAccountDialog(context, username);
        }
        // Set on a reused instance too, because the constructor that takes username runs only when
        // previous is null.
        dialog.targetUserName = username;
        dialog.loadAccounts(data, listener);
        return dialog;
    }

    public static void dismiss(MultiAccountDialog dialog) {
        if (dialog != null) {
            // Dropping the listener first means this instance reports no selection after it is
            // dismissed.
            dialog.listener = null;
            dialog.onDestroy();
        }
    }

    public MultiAccountDialog(Activity activity) {
        super(activity);
    }

    public MultiAccountDialog(Activity activity, String username) {
        super(activity);
        targetUserName = username;
    }

    @Override
    protected View createContentView() {
        // Inflated and wired only once; later calls, including the one in showAccountList, return
        // the cached view.
        if (contentView == null) {
            contentView = View.inflate(getActivity(), R.layout.sv_multi_account_dialog, null);
            ImageView closeImg = (ImageView) contentView.findViewById(R.id.sv_multi_account_dialog_close_image);
            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.sv_multi_account_dialog_list);
            // A one-column vertical grid, so the accounts stack one per row.
            FanxingGridLayoutManager gridLayoutManager = new FanxingGridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false);
            gridLayoutManager.setTag("MultiAccountDialog");
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new MultiAccountAdapter();
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The row's userid, which is its kugou id, goes to the listener; the dialog is
                    // dismissed even when the entity or the listener is null.
                    SvKgMultiAccountEntity accountEntity = (SvKgMultiAccountEntity) adapter.getItem(position);
                    if (accountEntity != null && listener != null) {
                        listener.onAccountSelected(accountEntity.getUserid());
                    }
                    dismissDialog();
                }
            });
            recyclerView.setAdapter(adapter);
        }
        return contentView;
    }

    public void loadAccounts(String data, AccountSelectListener callback) {
        // Empty data shows a failure toast and leaves the previous listener in place.
        if (TextUtils.isEmpty(data)) {
            ToastUtils2.makeTextToast(getActivity(), "登录失败");
            return;
        } else {
            try {
                // The input may be an object wrapping an info_list array, in which case data is
                // replaced with that array's text. A bare JSON array makes the JSONObject
                // constructor throw, so the exception is caught and the array is parsed unchanged
                // below.
                JSONObject obj = new JSONObject(data);
                if (!obj.isNull("info_list")) {
                    data = obj.optJSONArray("info_list").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final List<SvKgMultiAccountEntity> kgUseList = JsonUtils2.fromJson(data, new TypeToken<List<SvKgMultiAccountEntity>>() {
        }.getType());
        // A parse result that is null or an empty list also counts as a failed login.
        if (kgUseList == null || kgUseList.isEmpty()) {
            ToastUtils2.makeTextToast(getActivity(), "登录失败");
            return;
        }
        // The listener is replaced only once a non-empty list has been parsed.
        listener = callback;
        // The first account whose username equals targetUserName is reported straight away, and no
        // dialog is shown. With a null listener nothing matches, and the list is shown instead.
        if (!TextUtils.isEmpty(targetUserName)) { // 根据用户名匹配
            for (SvKgMultiAccountEntity entity : kgUseList) {
                if (TextUtils.equals(entity.getUsername(), targetUserName) && listener != null) {
                    listener.onAccountSelected(entity.getUserid());
                    return;
                }
            }
        }

        // 向服务器请求用户信息
        StringBuilder ids = new StringBuilder();
        // Builds the id query: ids 101, 202 and 303 yield "101,202,303", and the length check
        // keeps a comma off the front.
        for (SvKgMultiAccountEntity entity : kgUseList) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(entity.getUserid());
        }
        if (accountApi == null) {
            accountApi = new MultiAccountApi(activity);
        }
        accountApi.queryByKugouIds(ids.toString(), new BaseProtocol.ListHandler<SvFxMultiAccountEntity>() {
            @Override
            public void onList(List<SvFxMultiAccountEntity> data) {
                // Each callback returns early when isInvalid() is true, before touching the list
                // or the dialog.
                if (isInvalid()) {
                    return;
                }
                // 匹配到结果后，进行处理
                if (data != null && !data.isEmpty()) {
                    for (SvFxMultiAccountEntity entity : data) {
                        for (SvKgMultiAccountEntity user : kgUseList) {
                            // Attaches server data to the first parsed account with the same kugou
                            // id. Accounts with no match keep null and render from their own
                            // fields.
                            if (entity.getKugouId() == user.getUserid()) {
                                user.setFxMultiAccountEntity(entity);
                                break;
                            }
                        }
                    }
                }
                showAccountList(kgUseList);
            }

            @Override
            public void onNetworkError() {
                if (isInvalid()) {
                    return;
                }
                // 请求失败原样显示
                showAccountList(kgUseList);
            }

            @Override
            public void onFail(Integer errCode, String msg) {
                if (isInvalid()) {
                    return;
                }
                // 请求失败原样显示
                showAccountList(kgUseList);
            }
        });
    }

    private void showAccountList(List<SvKgMultiAccountEntity> kgUseList) {
        if (kgUseList == null || kgUseList.isEmpty()) {
            return;
        }
        // The inherited dialog is created once and reused by later calls.
        if (dialog == null) {
            dialog = showDialogWithGravity(0, 0, Gravity.CENTER, true, false);
        }

        if (adapter != null) {
            adapter.setData(kgUseList);
        }
        if (dialog != null) {
            Window window = dialog.getWindow();
            if(window != null){
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = dialogWidth;

                // The height leaves room for at most five rows. Three accounts give 60 + 3×70 +
                // 22.5 = 292.5dp, while eight accounts are capped at 60 + 5×70 + 22.5 = 432.5dp.
                // Each part is converted to pixels separately, and the sum is truncated to an int.
                float height = titleHeight + Math.min(kgUseList.size(), 5) * itemHeight + ScreenUtils.dp2px(getActivity(), 22.5F);
                // The computed height goes on the content view, while the window wraps its content
                // at the fixed 275dp width.
                createContentView().getLayoutParams().height = (int) height;

                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                // Touches outside do not close the dialog; within this class, the close image and
                // row taps are what dismiss it.
                dialog.setCanceledOnTouchOutside(false);
            }
            dialog.show();

            // 上报统计
            StatisticsReporter.onEvent("dk_login_many_login_show");
        }
    }

    /**
     * Receives the userid, a kugou id, of the chosen or name-matched account.
     */
    public interface AccountSelectListener {
        void onAccountSelected(long userid);
    }
}
