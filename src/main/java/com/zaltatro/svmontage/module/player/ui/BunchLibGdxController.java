package com.zaltatro.svmontage.module.player.ui;

import android.graphics.PointF;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.ui.LikeAnimPresenter;
import com.zaltatro.shortvideoapp.common.presenter.feature.Marker;

/**
 * The libGDX like animation over the bunch-video pager: the particle fragment sits in the
 * layout's animation container (fx_sv_player_anim_container) and plays a like burst at the point
 * the like panel sends (event 5029). Hiding (123) and showing (124) the page unbind and rebind the
 * fragment, as the feed's LikeAnimPresenter does.
 */
public class BunchLibGdxController extends LikeAnimPresenter implements Marker {

    public BunchLibGdxController(Facade facade) {
        super(facade);
    }

    @Override
    public void onEvent(int messageCode, Bundle arguments) {
        if (messageCode == 5029) {
            if (arguments != null) {
                PointF point = arguments.getParcelable("extra_key_object");
                if (point != null) {
                    playLikeAnim(point);
                }
            }
            return;
        }
        if (messageCode == 123) {
            unbindFragment();
        } else if (messageCode == 124) {
            // Rebinds only once the view was handed over.
            if (clickHandled) {
                bindFragment();
            }
        }
    }

    @Override
    public void onDestroy2() {
        preDestroy();
        super.onDestroy2();
    }
}
