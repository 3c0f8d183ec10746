/*
 * Draft box screen: it lists the user's saved drafts and lets them open, inspect, delete or clear
 * drafts, while reporting usage statistics. A DraftListPresenter does the loading and deleting.
 * The screen asks it for data through the DraftPage delegate's requestPage and receives the result
 * in showDrafts, which fills VideoDraftAdapter and ends the delegate's load. Row taps come back
 * through OnDraftActionListener and go to the presenter, with a confirm dialog before each
 * deletion. Drafts reload on create, on a refresh event, and on each resume after a resume event.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.SMLvSession;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoDraftActivity extends BaseUIActivity implements View.OnClickListener, VideoDraftAdapter.OnDraftActionListener, DraftContract.DraftView {
    private DraftContract.DraftPresenter presenter;
    private VideoDraftAdapter adapter;
    private DraftOperationDialog moreMenu;
    private Dialog loadingDialog4;
    private ActivityHandler handler;
    private DraftPage draftPage;
    private View refreshButton;
    private RecyclerView recyclerView;
    /**
     * Entry point code read from KEY_FROM, default 3, and sent with the list-show statistic.
     */
    private int from;

    /**
     * Limits the list-show statistic to one report per screen instance, on the first load only.
     */
    boolean listLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_video_draft_layout);
        from = getIntent().getIntExtra("KEY_FROM", 3);
        presenter = new DraftListPresenter(this);
        getFrameHelper().addPresenter(presenter);
        handler = new ActivityHandler(this);
        initViews();
    }

    private void initViews() {
        setTitle("草稿箱");
        addTopRightButton();
        refreshButton = findViewById(R.id.fx_common_refresh_btn);

        draftPage = new DraftPage(this);
        draftPage.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        draftPage.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        // Every request loads the whole draft list, so there is no next-page listener. The state
        // overlay is put into the screen's root (fx_common_layout).
        draftPage.setRootView(findViewById(com.zaltatro.shortvideoapp.R.id.fx_common_layout));
        // The RecyclerView is the scrolling child of the pull-to-refresh layout the delegate was
        // given.
        recyclerView = (RecyclerView) draftPage.getRefreshChild();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new HorizontalLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoDraftAdapter(this, this);
        recyclerView.setAdapter(adapter);

        // The first load starts only after the adapter is attached, so the results have an adapter
        // to fill.
        refreshDrafts();
    }

    private void addTopRightButton() {
        View view = getLayoutInflater().inflate(R.layout.dk_video_draft_top_right_layout, null);
        view.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = ScreenUtils.dpToPx(this, 10f);
        layoutParams.gravity = Gravity.CENTER;
        setTopRightViewWithParams(view, layoutParams);
    }

    @Override
    public void onDeleteRequest(final VideoDraft draft) {
        // Records menu choice 2 before the confirm dialog is shown.
        StatsReporter.reportDraftClickMenu("2");
        StatsReporter.reportDraftShowDelDialog();
        Dialog dialog = DialogUtils.showConfirmDialog(this, null, "删除后不可恢复，确定删除？", "删除", "取消",
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        StatsReporter.reportDraftShowDelDialogClick(true);
                        presenter.deleteDraft(draft);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        StatsReporter.reportDraftShowDelDialogClick(false);
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            // Dismissing with back or a tap outside is recorded as a declined delete, like the
            // cancel button. The listener is attached only when a dialog object was returned.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    StatsReporter.reportDraftShowDelDialogClick(false);
                }
            });
        }
    }

    @Override
    public void onDraftOpen(VideoDraft draft) {
        presenter.openDraft(this, draft);
    }

    @Override
    public void onDraftEdit(final VideoDraft draft) {
        presenter.editDraft(this, draft);
    }

    @Override
    public void onMoreClick(VideoDraft draft) {
        if (draft != null) {
            // SMLvSession drafts report menu type 2; all other drafts report 1.
            boolean isCC = draft.getSession() instanceof SMLvSession;
            StatsReporter.reportDraftShowMenu(isCC ? "2" : "1");
            // One menu dialog is created lazily and reused for every draft, with this activity as
            // its listener.
            if (moreMenu == null) {
                moreMenu = new DraftOperationDialog(this);
                moreMenu.setListener(this);
            }
            moreMenu.showForDraft(draft);
        }
    }

    @Override
    public void onFooterClick() {
        StatsReporter.reportDraftClickMenu("3");
    }

    @Override
    public void onBrokenDraft(final VideoDraft draft) {
        DialogUtils.showConfirmDialog(this, null, "当前草稿已经损坏，是否删除", "删除", "取消",
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        presenter.deleteDraft(draft);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void showDrafts(List<VideoDraft> list) {
        if (list == null || list.isEmpty()) {
            showEmpty();
            if (!listLoaded) {
                listLoaded = true;
                StatisticsReporter.report("dk_draft_list_show", "0,0,0", String.valueOf(from));
            }
        } else {
            // Old items are cleared before the new list is set, and then the whole list is
            // redrawn.
            adapter.clear();
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            if (!listLoaded) {
                listLoaded = true;
                // The statistic value is total, RecordSession count, SMLvSession count. For
                // example, five drafts with three RecordSession and two SMLvSession give 5,3,2,
                // and an empty list gives 0,0,0. Drafts of any other session type count only in
                // the total.
                int svDraftCount = 0;
                int ccDraftCount = 0;
                for (VideoDraft videoDraft : list) {
                    if (videoDraft.getSession() instanceof SMLvSession) {
                        ccDraftCount++;
                    } else if (videoDraft.getSession() instanceof RecordSession) {
                        svDraftCount++;
                    }
                }
                StatisticsReporter.report("dk_draft_list_show", list.size() + "," + svDraftCount + "," + ccDraftCount, String.valueOf(from));
            }
        }
        // Tells the delegate the first page finished loading, stamped with the current time.
        draftPage.onPageLoaded(draftPage.getFirstPageIndex(), false, System.currentTimeMillis());
    }

    @Override
    public void onRefresh() {
        refreshDrafts();
    }

    /**
     * Clears the rows and finishes the delegate's first-page load.
     */
    public void showEmpty() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        draftPage.onPageLoaded(draftPage.getFirstPageIndex(), false, System.currentTimeMillis());
    }

    @Override
    public void hideLoading() {
        if (loadingDialog4 != null && loadingDialog4.isShowing()) {
            loadingDialog4.dismiss();
        }
    }

    @Override
    public void showLoading(String txt) {
        // Any dialog already showing is dismissed first, so loadingDialog4 tracks the only loading
        // dialog this screen opened.
        hideLoading();
        loadingDialog4 = DialogUtils.showLoadingDialog(this, txt);
    }

    @Override
    public void refreshDrafts() {
        if (draftPage != null) {
            // The delegate's requestPage hook is what asks the presenter for drafts. A call made
            // before initViews has set draftPage does nothing.
            draftPage.refresh(true);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the clear-all button is handled; clicks from views with any other id are ignored.
        if (view.getId() == R.id.dk_clear_draft_btn) {
            // isContentEmpty returns true when there are no drafts. So the confirm dialog
            // appears only when drafts exist, and otherwise the empty toast shows.
            if (draftPage != null && !draftPage.isContentEmpty()) {
                DialogUtils.showConfirmDialog(this, null, "确定要清空草稿箱里的所有视频吗", "确定", "取消", new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        presenter.clearAll();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                ToastUtils2.makeTextToast(this, "草稿箱是空的哦");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared SessionManager.launching flag when the screen goes away, then releases
        // the presenter.
        SessionManager.launching = false;
        if (presenter != null) {
            presenter.destroy();
        }
    }

    /**
     * Set by a TYPE_RESUME event; once set, every following resume reloads the list.
     */
    boolean refreshOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshDrafts();
        }
    }

    public void onEventMainThread(DraftEvent event) {
        // TYPE_REFRESH reloads at once and TYPE_RESUME waits for the next resume. Any other type,
        // such as TYPE_OTHER, changes nothing.
        if (event.type == DraftEvent.TYPE_REFRESH) {
            onRefresh();
        } else if (event.type == DraftEvent.TYPE_RESUME) {
            refreshOnResume = true;
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive. Messages
     * get only the default Handler handling.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<VideoDraftActivity> activityRef;

        public ActivityHandler(VideoDraftActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Page delegate for this screen: a page request asks the presenter for the full draft list,
     * and emptiness is read from the adapter. Showing content also hides the refresh button.
     */
    public class DraftPage extends AbsPageDelegate {
        public DraftPage(Activity activity) {
            super(activity);
        }

        @Override
        protected void requestPage(AbsPageDelegate.PageRequest page) {
            presenter.loadDrafts();
        }

        // 适配器为空或没有草稿时返回true
        @Override
        protected boolean isContentEmpty() {
            return adapter == null || adapter.getItems().isEmpty();
        }

        @Override
        protected void showContent() {
            super.showContent();
            refreshButton.setVisibility(View.GONE);
        }
    }

}
