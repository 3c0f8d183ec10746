/*
 * Collects the short-video helper services in one process-wide registry. getHelpers returns the
 * single HelperRegistry, whose public final fields are each filled by asking ServiceRouter for a
 * service by a string key and casting the result to the helper interface. The second group of
 * fields gives some of those services further names, so callers that use different names share one
 * instance per service. Callers read the fields directly; there are no setters and no later
 * lookups.
 */
package com.zaltatro.common.shortvideo;

import com.zaltatro.common.shortvideo.helper.BeatSupportHelper;
import com.zaltatro.common.shortvideo.helper.CCDraftHelper;
import com.zaltatro.common.shortvideo.helper.ClippingFrameProvider;
import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.common.shortvideo.helper.DraftHelper;
import com.zaltatro.common.shortvideo.helper.Downloader;
import com.zaltatro.common.shortvideo.helper.FiltersProvider;
import com.zaltatro.common.shortvideo.helper.HardwareDecodeHelper;
import com.zaltatro.common.shortvideo.helper.MaterialSelector;
import com.zaltatro.common.shortvideo.helper.ModuleHelper;
import com.zaltatro.common.shortvideo.helper.MontageModuleHelper;
import com.zaltatro.common.shortvideo.helper.SVMediaPlayerHelper;
import com.zaltatro.common.shortvideo.helper.SessionManager;
import com.zaltatro.common.shortvideo.helper.SplashHelper;
import com.zaltatro.common.shortvideo.helper.SvDynamicResManager;
import com.zaltatro.common.shortvideo.helper.SvRecordEntranceHelper;
import com.zaltatro.common.shortvideo.helper.UserHelper;
import com.zaltatro.common.shortvideo.helper.VerifyCodeHelper;
import com.zaltatro.common.shortvideo.helper.VideoUploader;
import com.zaltatro.route.ServiceRouter;

public class SvHelperProvider {
    /**
     * Built only once: the private constructor leaves getInstance as the only way in, so every
     * lookup in the field initializers runs inside that single construction.
     */
    public static class HelperRegistry {
        private HelperRegistry() {}
        /**
         * The JVM initializes this holder class on the first getInstance call and only once. The
         * router is therefore not touched when SvHelperProvider itself loads, and concurrent first
         * callers all receive the same instance.
         */
        private static class InstanceHolder {
            private static final HelperRegistry instance = new HelperRegistry();
        }
        public static HelperRegistry getInstance() {
            return InstanceHolder.instance;
        }

        /**
         * ServiceRouter matches the keys as plain strings. If a lookup yields null, the field
         * stays null, since casting null succeeds. If it yields an object of another type, the
         * cast throws ClassCastException inside the holder's static initialization, and after that
         * the registry cannot be obtained for the rest of the process.
         */
        public final UserHelper userHelper = (UserHelper) ServiceRouter.getInstance().getService("UserHelper");
        public final VerifyCodeHelper verifyCodeHelper = (VerifyCodeHelper) ServiceRouter.getInstance().getService("VerifyCodeHelper");
        public final SplashHelper splashHelper = (SplashHelper) ServiceRouter.getInstance().getService("SplashHelper");
        /**
         * Some keys differ from their field's type name: MaterialSelectUtil here, and
         * ClippingVideoUtil and IDownloader below. Renaming one of these types therefore does not
         * change what the router is asked for.
         */
        public final MaterialSelector materialSelectHelper = (MaterialSelector) ServiceRouter.getInstance().getService("MaterialSelectUtil");
        public final ClippingVideoHelper clippingVideoHelper = (ClippingVideoHelper) ServiceRouter.getInstance().getService("ClippingVideoUtil");
        public final FiltersProvider filtersProvider = (FiltersProvider) ServiceRouter.getInstance().getService("FiltersProvider");
        public final SessionManager sessionManager = (SessionManager) ServiceRouter.getInstance().getService("SessionManager");
        public final VideoUploader videoUploader = (VideoUploader) ServiceRouter.getInstance().getService("VideoUploader");
        public final BeatSupportHelper beatSupportHelper = (BeatSupportHelper) ServiceRouter.getInstance().getService("BeatSupportHelper");
        public final Downloader downloader = (Downloader) ServiceRouter.getInstance().getService("IDownloader");
        public final ClippingFrameProvider clippingFrameProvider = (ClippingFrameProvider) ServiceRouter.getInstance().getService("ClippingFrameProvider");
        public final HardwareDecodeHelper hardwareDecodeHelper = (HardwareDecodeHelper) ServiceRouter.getInstance().getService("HardwareDecodeHelper");
        public final SVMediaPlayerHelper svMediaPlayerHelper = (SVMediaPlayerHelper) ServiceRouter.getInstance().getService("SVMediaPlayerHelper");
        public final ModuleHelper moduleHelper = (ModuleHelper) ServiceRouter.getInstance().getService("ModuleHelper");
        public final MontageModuleHelper montageModuleHelper = (MontageModuleHelper) ServiceRouter.getInstance().getService("MontageModuleHelper");
        public final DraftHelper draftHelper = (DraftHelper) ServiceRouter.getInstance().getService("DraftHelper");
        /**
         * Like userHelper, verifyCodeHelper and splashHelper, ccDraftHelper has no second name
         * below.
         */
        public final CCDraftHelper ccDraftHelper = (CCDraftHelper) ServiceRouter.getInstance().getService("CCDraftHelper");
        public final SvRecordEntranceHelper svRecordEntranceHelper = (SvRecordEntranceHelper) ServiceRouter.getInstance().getService("SvRecordEntranceHelper");
        public final SvDynamicResManager svDynamicResManager = (SvDynamicResManager) ServiceRouter.getInstance().getService("SvDynamicResManager");

        /*
         * The same services under the names the callers read them by (declared after the fields
         * above, so they hold the same objects).
         */
        public final MaterialSelector materialSelector = materialSelectHelper;
        public final MaterialSelector materialPicker = materialSelectHelper;
        public final ClippingVideoHelper clippingHelper = clippingVideoHelper;
        public final FiltersProvider filterControllerFactory = filtersProvider;
        public final SessionManager sessionHelper = sessionManager;
        public final VideoUploader editHelper = videoUploader;
        public final VideoUploader durationTracker = videoUploader;
        public final BeatSupportHelper deviceChecker = beatSupportHelper;
        public final BeatSupportHelper localVideoSupport = beatSupportHelper;
        /**
         * These are three names for one Downloader. Through its default create(), each of them
         * also reaches the DownloadManager2 returned by getDownloadManager.
         */
        public final Downloader downloadHelper = downloader;
        public final Downloader downloadProvider = downloader;
        public final Downloader downloaderFactory = downloader;
        public final ClippingFrameProvider frameProviderFactory = clippingFrameProvider;
        public final ClippingFrameProvider frameControllerFactory = clippingFrameProvider;
        public final HardwareDecodeHelper hardwareSwitch = hardwareDecodeHelper;
        public final HardwareDecodeHelper mediaCodecConfig = hardwareDecodeHelper;
        public final SVMediaPlayerHelper mediaPlayer = svMediaPlayerHelper;
        public final ModuleHelper mainHelper = moduleHelper;
        /**
         * mainHelper, config and materialSearch are all moduleHelper. For example,
         * config.isEnabled() runs the ModuleHelper default that calls isReady, and
         * materialSearch.createFragment() runs the one that calls getFragment.
         */
        public final ModuleHelper config = moduleHelper;
        public final ModuleHelper materialSearch = moduleHelper;
        public final MontageModuleHelper templateHelper = montageModuleHelper;
        public final MontageModuleHelper makeVideoHelper = montageModuleHelper;
        public final MontageModuleHelper beatHelper = montageModuleHelper;
        public final DraftHelper draftManager = draftHelper;
        public final SvRecordEntranceHelper audioRouter = svRecordEntranceHelper;
        /**
         * statistics is typed SvDynamicResManager, so init(Context) is the only method that can be
         * called through it. In the same way, every alias offers only the methods of its source
         * field's interface.
         */
        public final SvDynamicResManager statistics = svDynamicResManager;

    }
    /**
     * A static shortcut for HelperRegistry.getInstance(). The first call anywhere triggers all the
     * lookups above, and because the fields are final, whatever ServiceRouter returns at that
     * moment is kept for good.
     */
    public static HelperRegistry getHelpers() {
        return HelperRegistry.getInstance();
    }
}
