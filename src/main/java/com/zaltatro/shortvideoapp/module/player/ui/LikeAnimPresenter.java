/*
 * Hosts a particle-animation fragment in a container found on the clicked view. It forwards like
 * animations, like-count resets and pre-destroy calls to that fragment in response to host
 * messages. Binding adds or shows the fragment with a commit that tolerates state loss, and
 * unbinding asks the fragment to remove itself. fragmentShown records which of these happened
 * last, so message 124 rebinds only after an unbind. A back-key callback from the fragment is
 * posted to the UI thread and reported to the host as message 101.
 */
package com.zaltatro.shortvideoapp.module.player.ui;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.gdxanim.core.shortvideo.SVGiftParticleFragment;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.feature.Marker;

public class LikeAnimPresenter extends BasePresenter implements Marker {
    private final String fragmentTag = "SV_LIKE_ANIM_FRAGMENT";
    private FrameLayout animContainer;
    private FragmentManager fragmentManager;
    private SVGiftParticleFragment giftFragment;
    private boolean fragmentShown = false;
    /**
     * Set only by onViewClick, so messages 123 and 124 are ignored until the view has been bound.
     */
    private boolean likeEnabled;

    public LikeAnimPresenter(Facade facade) {
        super(facade);
        // The hosting activity must be a FragmentActivity, or this cast throws ClassCastException.
        fragmentManager = ((FragmentActivity) facade.getActivity()).getSupportFragmentManager();
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        animContainer = (FrameLayout) view.findViewById(R.id.fx_sv_player_anim_container);
        animContainer.setVisibility(View.VISIBLE);
        likeEnabled = true;
        bindFragment();
    }

    public void bindFragment() {
        // The same fragment instance is reused across every bind and unbind, and the key listener
        // is reattached on each bind.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (giftFragment == null)
            giftFragment = new SVGiftParticleFragment();
        Logger.debug("gdx_dev", "recommend bindLibGdxFragment   mLibGdxFragment = " + giftFragment);
        giftFragment.setKeyEventLisenter(keyEventListener);
        // A fragment that is already added is just shown. Otherwise it replaces whatever the
        // container holds, under the fixed tag. Without a container nothing is added, yet the
        // transaction is still committed and fragmentShown is still set.
        if (giftFragment.isAdded()) {
            ft.show(giftFragment);
        } else {
            try {
                if (animContainer != null) {
                    ft.replace(animContainer.getId(), giftFragment, fragmentTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state; in that case the change can be lost on restore.
        ft.commitAllowingStateLoss();
        fragmentShown = true;
    }

    public void unbindFragment() {
        if (giftFragment != null) {
            giftFragment.remove();
            Logger.debug("gdx_dev", "recommend unbindLibGdxFragment   mLibGdxFragment = " + giftFragment);
        }
        fragmentShown = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void playLikeAnim(PointF point) {
        if (giftFragment != null) {
            giftFragment.playLikeAnim(point);
        }
    }


    public void resetLikeCount() {
        if (giftFragment != null) {
            giftFragment.resetLikeCount();
        }
    }

    public void preDestroy() {
        if (giftFragment != null) {
            giftFragment.preDestory();
        }
    }

    @Override
    public void onEvent(int messageCode, Bundle arguments) {
        switch (messageCode) {
            case 102:
                // Expects a PointF parcelable under extra_key_object. It is passed on as is, and
                // the call does nothing until a fragment exists.
                PointF pointF = arguments.getParcelable("extra_key_object");
                playLikeAnim(pointF);
                break;
            case 103:
                resetLikeCount();
                break;
            case 104:
                preDestroy();
                break;
            case 123:
                if (likeEnabled)
                    unbindFragment();
                break;
            case 124:
                if (likeEnabled && !fragmentShown && clickHandled) {
                    bindFragment();
                }
                break;
        }
    }

    private SVGiftParticleFragment.KeyEventLisenter keyEventListener = new SVGiftParticleFragment.KeyEventLisenter() {
        @Override
        public void onKeyBackDown() {
            if (facade != null) {
                Activity activity = facade.getActivity();
                // The host event is run through runOnUiThread, whichever thread raises the
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        facade.getHost().onEvent(101, null);
                    }
                });
            }
        }
    };
}
