/*
 * Screen that previews an MV built from an editing session. It reads the session from the intent,
 * saves it with DraftHelper, and wires three delegates (title bar, clip strip and playback page)
 * to three presenters. All the presenters share one PresenterManager, and each is registered under
 * the contract interface it implements. Pressing back clears the session's MV data, removes the
 * material from the upload service and saves the session again.
 */
package com.zaltatro.svmontage.mv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.presenter.PresenterManager;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.mv.clip.ClipDelegate;
import com.zaltatro.svmontage.mv.clip.PreviewPage;
import com.zaltatro.svmontage.mv.clip.PreviewTitleBar;
import com.zaltatro.svmontage.mv.contract.ClipContract;
import com.zaltatro.svmontage.mv.presenter.MvEventPresenter;
import com.zaltatro.svmontage.mv.presenter.MvPlaybackPresenter;
import com.zaltatro.svmontage.mv.presenter.MvUploadPresenter;
import com.zaltatro.svmontage.upload.SMUploadService;

public class CCMVPreviewActivity extends BaseUIActivity {
    private SMLvSession session;
    private VideoMaterialEntity materialEntity;
    private PresenterManager adapter;
    private PreviewTitleBar topBarPresenter;

    /**
     * Does nothing when the session or its MV data is null, so an activity started here always
     * receives both.
     */
    public static void start(Context context, SMLvSession session) {
        if (session != null && session.mvData != null) {
            Intent intent=new Intent(context,CCMVPreviewActivity.class);
            // The session travels as a Parcelable under this key, and onCreate reads it back with
            // the same key.
            intent.putExtra("KEY_CLIPPING_ENTITY",session);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_mv_preview);
        getRootView().setBackgroundColor(0xff292c3e);
        setTopBarVisible(false);
        WindowHelper.setTranslucent(this, false);

        session = getIntent().getParcelableExtra("KEY_CLIPPING_ENTITY");
        // The session from this intent is saved as the current draft before any delegate is built.
        DraftHelper.getInstance().putSession(session);
        materialEntity = session.mvData;
        // The first cover path goes both to the playback page and to the upload presenter.
        String savePath=session.getFirstCover();
        adapter= new PresenterManager();

        ClipDelegate clippingDelegate = new ClipDelegate(getActivity(), materialEntity);
        MvEventPresenter clippingPresenter = new MvEventPresenter(clippingDelegate, session, adapter);
        PreviewPage playDelegate = new PreviewPage(getActivity(), materialEntity, savePath);
        MvPlaybackPresenter playPresenter = new MvPlaybackPresenter(playDelegate, session, adapter);
        topBarPresenter = new PreviewTitleBar(getActivity(), true);
        MvUploadPresenter titlePresenter = new MvUploadPresenter(topBarPresenter, session, savePath, adapter);
        // The delegates are added here, and each presenter already received its delegate and the
        // shared manager in its constructor.
        addDelegate(topBarPresenter);
        addDelegate(clippingDelegate);
        addDelegate(playDelegate);

        // Each presenter is registered in the shared manager under the contract type it
        // implements.
        adapter.register(ClipContract.LoopView.class, clippingPresenter);
        adapter.register(ClipContract.PlayView.class, playPresenter);
        adapter.register(ClipContract.TitleView.class, titlePresenter);
    }

    @Override
    public CustomTopBar getTopBar() {
        // Returns null until onCreate has built the title bar.
        return topBarPresenter != null ? topBarPresenter.getTopBar() : null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (session != null) {
            // Clearing mvData before saving means the stored draft no longer holds this MV.
            session.mvData = null;
            SMUploadService.removeVideo(AppGlobal.getApplication(), materialEntity);
            DraftHelper.getInstance().putSession(session); //更新剪辑数据
        }
    }
}
