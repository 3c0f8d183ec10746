package com.zaltatro.shortvideoapp.module.atuser;

import android.view.View;

import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

/**
 * The at-user screen: the user lists report taps to the presenter; the strip of picked users
 * (FanSelectPanel) shows the picks.
 */
public interface AtUserContract {

    interface Presenter {
        /** A user was tapped in a list or in the strip: pick or unpick it. */
        void onFanClick(SVMineFansFollowListEntity.SVMineFansFollowEntity fan);
    }

    interface SelectListener {
        void bindView(View view);

        void addFan(SVMineFansFollowListEntity.SVMineFansFollowEntity fan);

        void removeFan(SVMineFansFollowListEntity.SVMineFansFollowEntity fan);
    }
}
