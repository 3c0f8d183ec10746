/*
 * Registers this app's pages and service objects with the shared routers when the module is
 * created, so other modules can reach them by a string key instead of importing the classes.
 * ActivityRouter receives a Class for each key. ServiceRouter receives an object that already
 * exists. A key need not match the class behind it, so callers must use the exact key strings
 * written here.
 */
package com.zaltatro.shortvideoapp.appImpl;

import com.zaltatro.fanxing.core.modul.browser.ui.BrowserActivity;
import com.zaltatro.fanxing.core.modul.user.login2.AppLifecycleListener;
import com.zaltatro.fanxing.modul.setting.ui.DKUserReportActivity;
import com.zaltatro.fanxing.modul.verifycode.helper.VerifyCodeHelper;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.draft.ui.VideoDraftActivity;
import com.zaltatro.fanxing.shortvideo.publish.CoverSelectActivity;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.splash.helper.SplashHelper;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.route.ModuleLifecycle;
import com.zaltatro.route.ServiceRouter;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.factory.ControllerFactory;
import com.zaltatro.shortvideoapp.module.atuser.AtUserActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.BeatListFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videoedit.ui.VideoEditActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SelectedMaterialPreviewActivity;

/**
 * Component的类注册引用
 */
public class ComponentRegistrar implements ModuleLifecycle {

    /**
     * Each ServiceRouter entry calls getInstance() here, at module creation. The router therefore
     * holds whatever object that call returned at this moment, not a factory. For the holder-based
     * singletons in this package (ModuleProvider, RecordEntranceImpl, VideoUploaderImpl), this
     * call is what first builds the instance.
     */
    @Override
    public void onCreate() {
        // register page components
        ActivityRouter.getInstance().register("MainFrameActivity", MainFrameActivity.class);
        // Fragment classes go through ActivityRouter too, keyed by their simple class name like
        // the activities around them.
        ActivityRouter.getInstance().register("BeatListFragment", BeatListFragment.class);
        ActivityRouter.getInstance().register("VideoBeatFragment", VideoBeatFragment.class);
        ActivityRouter.getInstance().register("SvChoseAudioFragment", SvChoseAudioFragment.class);
        ActivityRouter.getInstance().register("SvPreUploadFragment", SvPreUploadFragment.class);
        ActivityRouter.getInstance().register("SVMineHomeNestScrollFragment", SVMineHomeNestScrollFragment.class);
        ActivityRouter.getInstance().register("SVMainLoginActivity", SVMainLoginActivity.class);
        ActivityRouter.getInstance().register("AtUserActivity", AtUserActivity.class);
        ActivityRouter.getInstance().register("SelectedMaterialPreviewActivity", SelectedMaterialPreviewActivity.class);
        ActivityRouter.getInstance().register("AudioCollectionActivity", AudioCollectionActivity.class);
        ActivityRouter.getInstance().register("DKUserReportActivity", DKUserReportActivity.class);
        ActivityRouter.getInstance().register("SVSearchNewActivity", SVSearchNewActivity.class);
        ActivityRouter.getInstance().register("VideoDraftActivity", VideoDraftActivity.class);
        ActivityRouter.getInstance().register("BrowserActivity", BrowserActivity.class);
        // SessionManager opens the editor through this key.
        ActivityRouter.getInstance().register("VideoEditActivity", VideoEditActivity.class);
        // The publish form's cover button (PublishPresenter.onCoverClick) opens the picker by this key.
        ActivityRouter.getInstance().register("CoverSelectActivity", CoverSelectActivity.class);

        // The two container activities are registered under their own names, separately from the
        // page list above.
        ActivityRouter.getInstance().register("SVFragContainerActivity", SVFragContainerActivity.class);
        ActivityRouter.getInstance().register("SVFragContainerFullActivity", SVFragContainerFullActivity.class);

        // register business component
        ServiceRouter.getInstance().register("UserHelper", AppLifecycleListener.getInstance());
        // Several keys name a different type than the one registered. For example, "UserHelper"
        // maps to AppLifecycleListener and "FiltersProvider" maps to ControllerFactory. A lookup
        // by class name would miss these entries.
        ServiceRouter.getInstance().register("SessionManager", SessionManager.getInstance());
        ServiceRouter.getInstance().register("FiltersProvider", ControllerFactory.getInstance());
        ServiceRouter.getInstance().register("SplashHelper", SplashHelper.getInstance());
        ServiceRouter.getInstance().register("VerifyCodeHelper", VerifyCodeHelper.getInstance());
        // BeatSelectorGate, HelperGate, DownloadGate, TemplateExportLauncher, LocalVideoFactory,
        // VideoTemplateGate and ModuleProvider have no import. They resolve from this same appImpl
        // package.
        ServiceRouter.getInstance().register("MaterialSelectUtil", BeatSelectorGate.getInstance());
        ServiceRouter.getInstance().register("HardwareDecodeHelper", HelperGate.getInstance());
        ServiceRouter.getInstance().register("IDownloader", DownloadGate.getInstance());
        ServiceRouter.getInstance().register("ClippingVideoUtil", TemplateExportLauncher.getInstance());
        ServiceRouter.getInstance().register("ClippingFrameProvider", LocalVideoFactory.getInstance());
        // "VideoUploader" is served by VideoUploaderImpl, which forwards each call to
        // VideoUploadManager.
        ServiceRouter.getInstance().register("VideoUploader", VideoUploaderImpl.getInstance());
        ServiceRouter.getInstance().register("BeatSupportHelper", VideoTemplateGate.getInstance());
        ServiceRouter.getInstance().register("SVMediaPlayerHelper", AudioPlaybackManager.getInstance());
        // "ModuleHelper" is served by ModuleProvider from this package.
        ServiceRouter.getInstance().register("ModuleHelper", ModuleProvider.getInstance());
        ServiceRouter.getInstance().register("DraftHelper", DraftManager.getInstance());
        // Record launches requested under "SvRecordEntranceHelper" go to RecordEntranceImpl. It
        // decides between the editor and the recorder.
        ServiceRouter.getInstance().register("SvRecordEntranceHelper", RecordEntranceImpl.getInstance());
        ServiceRouter.getInstance().register("SvDynamicResManager", DynamicResManager.getInstance());
    }

}
