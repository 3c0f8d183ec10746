/*
 * Defines the contract between the personal home page view and its presenter. The view receives
 * the presenter through ResultCallback, and gets either the loaded SVMineHomeEntity through
 * HomeEntityCallback or an error code and text through showError. It also supplies the Context the
 * presenter needs for requests.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.shortvideo.common.frame.PresenterHost;
import com.zaltatro.shortvideo.common.frame.ResultCallback;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;

public interface MineHomeContract {


    public interface HomeEntityCallback{

        public void onHomeEntityLoaded(SVMineHomeEntity entity);
    }
    public interface MineHomeView extends ResultCallback<MineHomePresenter>, HomeEntityCallback{

        public void showError(int code, String errorStr);

        public Context getContext();
    }

    public interface MineHomePresenter extends PresenterHost{

        public SVMineHomeEntity getHomeEntity();

        public boolean isSelfMode();

        public void loadHomeData();

        /**
         * @return 自己的页面返回 1，否则返回 0
         */
        public int getSelfModeFlag();

        public Bundle getArguments();
    }
}
