package com.zaltatro.shortvideoapp.module.atuser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.FansFollowListRequest;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.atuser.manager.AtUserManager;
import com.zaltatro.shortvideoapp.module.atuser.select.FanSelectPanel;
import com.zaltatro.shortvideoapp.module.atuser.service.FanFollowService;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The "@ a friend" screen of the comment input: the users mentioned lately and the users the
 * viewer follows (loaded page by page), filtered by the search box; a tap picks or unpicks a user,
 * the picks show in the strip at the bottom (FanSelectPanel). Leaving the screen hands the picks
 * back (AtUserEvent, and the result intent under "key_select_user_list").
 * <p>
 * Extras: "key_select_user_list" the users already picked, "key_max_num" how many may be picked.
 */
public class AtUserActivity extends BaseActivity implements AtUserContract.Presenter,
        com.zaltatro.shortvideoapp.module.atuser.adapter.AtUserAdapter.Callback {

    public static final String KEY_SELECT_USER_LIST = "key_select_user_list";
    public static final String KEY_MAX_NUM = "key_max_num";
    private static final int PAGE_SIZE = 30;

    private FanFollowService service;
    private FanSelectPanel selectPanel;
    private final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> allUsers =
            new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    private final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> shownUsers =
            new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    private UserListAdapter listAdapter;
    private String keyword = "";
    private int page = 0;
    private boolean hasNext = true;
    private boolean loading;
    private boolean delivered;

    /**
     * Opens the screen for a result; the users already picked stay picked.
     */
    public static void start(Context context, int requestCode,
                             List<SVMineFansFollowListEntity.SVMineFansFollowEntity> selected) {
        Intent intent = new Intent(context, AtUserActivity.class);
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> list =
                new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
        if (selected != null) {
            list.addAll(selected);
        }
        intent.putParcelableArrayListExtra(KEY_SELECT_USER_LIST, list);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new FanFollowService(getIntent().getIntExtra(KEY_MAX_NUM, 10));
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> selected =
                getIntent().getParcelableArrayListExtra(KEY_SELECT_USER_LIST);
        if (selected != null) {
            service.getSelectedFans().addAll(selected);
        }
        View root = buildContent();
        setContentView(root);
        selectPanel = new FanSelectPanel(this, this, service);
        selectPanel.bindView(root);

        // The users mentioned lately come first.
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity user
                : AtUserManager.getInstance().getAtUsers(UserSession.getKugouId())) {
            addUser(user);
        }
        applyFilter();
        loadNextPage();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        EditText search = new EditText(this);
        search.setHint("搜索关注的人");
        search.setSingleLine(true);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                applyFilter();
            }
        });
        root.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        listAdapter = new UserListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFanClick(shownUsers.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                    loadNextPage();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The strip of picked users, laid out as FanSelectPanel looks it up.
        LinearLayout bottom = new LinearLayout(this);
        bottom.setId(R.id.dk_sv_at_btm);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(Color.DKGRAY);
        FrameLayout stripContainer = new FrameLayout(this);
        SvHorizontalListView strip = new SvHorizontalListView(this);
        strip.setId(R.id.sv_at_select_lv);
        stripContainer.addView(strip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView empty = new TextView(this);
        empty.setId(R.id.dk_sv_at_select_empty_view);
        empty.setText("选择你想@的人");
        empty.setTextColor(Color.LTGRAY);
        empty.setGravity(Gravity.CENTER_VERTICAL);
        stripContainer.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bottom.addView(stripContainer, new LinearLayout.LayoutParams(0, dp(56), 1f));
        TextView confirm = new TextView(this);
        confirm.setId(R.id.sv_at_confirm_btn);
        confirm.setText("完成");
        confirm.setTextColor(Color.WHITE);
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(dp(16), 0, dp(16), 0);
        bottom.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(56)));
        root.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /** The users the viewer follows, a page at a time. */
    private void loadNextPage() {
        if (loading || !hasNext || !UserSession.isLoggedIn()) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        new FansFollowListRequest(this, 1).fetchFansFollowList(UserSession.getKugouId(), nextPage, PAGE_SIZE,
                new BaseProtocol.GenericObjectHandler<SVMineFansFollowListEntity>() {
                    @Override
                    public void onObject(SVMineFansFollowListEntity result) {
                        loading = false;
                        if (isFinishing()) {
                            return;
                        }
                        page = nextPage;
                        hasNext = result != null && result.hasNext;
                        if (result != null && result.list != null) {
                            for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : result.list) {
                                addUser(user);
                            }
                        }
                        applyFilter();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loading = false;
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtils2.makeTextToast(AtUserActivity.this, errorMsg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        loading = false;
                    }
                });
    }

    private void addUser(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
        if (user == null) {
            return;
        }
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity known : allUsers) {
            if (known.kugou_id == user.kugou_id) {
                return;
            }
        }
        allUsers.add(user);
    }

    private void applyFilter() {
        shownUsers.clear();
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : allUsers) {
            if (TextUtils.isEmpty(keyword)
                    || (user.nick_name != null && user.nick_name.contains(keyword))) {
                shownUsers.add(user);
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFanClick(SVMineFansFollowListEntity.SVMineFansFollowEntity fan) {
        if (fan == null) {
            return;
        }
        SVMineFansFollowListEntity.SVMineFansFollowEntity picked = service.findSelected(fan.kugou_id);
        if (picked != null) {
            selectPanel.removeFan(picked);
        } else {
            selectPanel.addFan(fan);
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        deliverResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        deliverResult();
        super.finish();
    }

    private void deliverResult() {
        if (delivered) {
            return;
        }
        delivered = true;
        ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> picks =
                new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>(service.getSelectedFans());
        Intent data = new Intent();
        data.putParcelableArrayListExtra(KEY_SELECT_USER_LIST, picks);
        setResult(RESULT_OK, data);
        EventBus.getDefault().post(new AtUserEvent(picks));
    }

    private class UserListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shownUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return shownUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return shownUsers.get(position).kugou_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(AtUserActivity.this);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            SVMineFansFollowListEntity.SVMineFansFollowEntity user = shownUsers.get(position);
            boolean picked = service.isSelected(user.kugou_id);
            row.setText((picked ? "✓ " : "") + (user.nick_name == null ? "" : user.nick_name));
            row.setTextColor(picked ? Color.rgb(255, 64, 129) : Color.BLACK);
            return row;
        }
    }
}
