/*
 * Hosts the session preview screen as a set of page delegates around one PreviewPresenter.
 * initPages builds the PreviewFragment as the presenter's view, then builds the top bar, base and
 * swap pages, and hands the presenter to the top bar and swap pages. The lifecycle callbacks drive
 * the presenter's timing: resume restarts it, stop may end it, and a back press reports an exit.
 */
package com.zaltatro.svmontage.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.preview.page.PreviewFragment;
import com.zaltatro.svmontage.preview.page.PreviewPageBase;
import com.zaltatro.svmontage.preview.page.PreviewTopBarPage;
import com.zaltatro.svmontage.preview.page.SwapPreviewPage;

public class SMPreviewActivity extends BaseUIActivity {

    private PreviewContract.PreviewPresenterContract presenter;
    private PreviewFragment previewFragment;
    private PreviewTopBarPage topBarPage;
    private PreviewPageBase basePage;
    private SwapPreviewPage swapPage;

    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SMPreviewActivity.class);
        // The extras must include the session under ":data", because PreviewPresenter.onInit reads
        // it from them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_preview_activity);
        setHomeAsUpEnabled(false);
        WindowHelper.adjustStatusBar(this, false);
        getMenuView().setBackgroundColor(0xFF292C3E);
        initPages();
    }

    private void initPages() {
        previewFragment = new PreviewFragment(self());
        // The presenter is created right after its view, so the later pages receive a presenter
        // that is already bound to that view.
        presenter = new PreviewPresenter(previewFragment, getIntent().getExtras());
        addDelegate(previewFragment);
        topBarPage = new PreviewTopBarPage(self(), true);
        topBarPage.setPresenter(presenter);
        addDelegate(topBarPage);
        basePage = new PreviewPageBase(self());
        addDelegate(basePage);
        swapPage = new SwapPreviewPage(self());
        addDelegate(swapPage);
        swapPage.setPresenter(presenter);
    }

    @Override
    public CustomTopBar getTopBar() {
        // Null until initPages has created the top bar page.
        return topBarPage != null ? topBarPage.getTopBar() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports exit mode "2", the same mode that publish uses.
        presenter.reportExit("2");
    }
}
