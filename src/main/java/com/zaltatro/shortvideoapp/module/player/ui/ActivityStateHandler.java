/*
 * Reacts to host messages by driving player overlays: a connection flag is forwarded to the
 * activity overlay, a login and phone-binding gate runs before the activity overlay is shown, and
 * a gift overlay takes over from the activity overlay. The activity and gift overlays are built on
 * first use and reused afterwards. Each overlay field that is set is destroyed when the presenter
 * is torn down.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.overlay.GiftOverlay;
import com.zaltatro.shortvideoapp.module.player.overlay.LikeOverlay;
import com.zaltatro.shortvideoapp.module.player.overlay.PlayerOverlay;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

public class ActivityStateHandler extends BasePresenter implements PlayerContracts.ActivityStatePresenter {
    private PlayerOverlay connectionOverlay;
    private PlayerOverlay activityOverlay;
    private PlayerOverlay giftOverlay;
    private PlayerCacheService statusService;

    public ActivityStateHandler(Facade facade) {
        super(facade);
        statusService = facade.getService(PlayerCacheService.class);
    }

    @Override
    public void onEvent(int messageCode, Bundle arguments) {
        switch (messageCode) {
            case 1:
                // Message 1 only forwards the flag to an overlay that already exists; it does not
                // create one.
                boolean isConnected = arguments.getBoolean("extra_key_boolean");
                if (activityOverlay != null) {
                    activityOverlay.setConnected(isConnected);
                }
                break;
            // The checks run in order. A user who is not logged in goes to login. A logged-in user
            // without a bound phone goes to phone binding with a prompt. Only a bound user gets
            // the overlay.
            case 121:
                //如果没登录
                if (!UserSession.isLoggedIn()) {
                    PageRouter.startLogin(getHostActivity());
                } else if (!UserSession.isBound()) {
                    String msg = "参与活动前请先绑定手机号";
                    PageRouter.openBindPhone(getHostActivity(), msg, 1, "");
                } else {
                    if (activityOverlay == null) {
                        activityOverlay = new LikeOverlay(getHostActivity(), facade);
                    }
                    activityOverlay.showOverlay();
                }
                break;
            case 122:
                // The activity overlay is hidden first so the two overlays are not shown together.
                // The gift overlay is given this message's arguments before each show.
                if (activityOverlay != null)
                    activityOverlay.hide();
                if (giftOverlay == null) {
                    giftOverlay = new GiftOverlay(getHostActivity());
                }
                giftOverlay.bindArguments(arguments);
                giftOverlay.show();
                break;
        }
    }

    @Override
    public void onDestroy2() {
        // Each overlay stays null until it is first used, which is why every call is guarded.
        super.onDestroy2();
        if (connectionOverlay != null)
            connectionOverlay.onDestroy();
        if (activityOverlay != null)
            activityOverlay.onDestroy();
        if (giftOverlay != null)
            giftOverlay.onDestroy();
    }
}
