/*
 * Registers the montage module's two activities and two shared helpers under string keys when the
 * module is created. Other modules can then look them up by name through ActivityRouter and
 * ServiceRouter.
 */
package com.zaltatro.svmontage;

import com.zaltatro.route.ActivityRouter;
import com.zaltatro.route.ModuleLifecycle;
import com.zaltatro.route.ServiceRouter;
import com.zaltatro.svmontage.launcher.BeatMontageLauncher;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.material.view.fragment.VideoEditClippingActivity;
import com.zaltatro.svmontage.module.player.ui.BunchVideoActivity;

public class MontageModuleInitializer implements ModuleLifecycle {

    @Override
    public void onCreate() {
        ActivityRouter.getInstance().register("VideoEditClippingActivity", VideoEditClippingActivity.class);
        ActivityRouter.getInstance().register("BunchVideoActivity", BunchVideoActivity.class);

        // The objects registered here are the shared instances returned by getInstance.
        ServiceRouter.getInstance().register("MontageModuleHelper", BeatMontageLauncher.getInstance());
        ServiceRouter.getInstance().register("CCDraftHelper", DraftHelper.getInstance());
    }
}
