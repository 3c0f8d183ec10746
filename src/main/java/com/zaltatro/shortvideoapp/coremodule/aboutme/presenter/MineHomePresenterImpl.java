/*
 * Loads the home entity for one user and pushes it to a MineHomeView. The constructor reads the
 * user id and page type from the bundle. loadHomeData runs one request at a time; on success it
 * caches the entity, notifies the view, and refreshes the session when the id is the logged-in
 * user's. Self mode depends only on the page type and is recomputed on every query, and
 * updateArguments can point the presenter at another user before the next load.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.presenter;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.MineHomeRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.MineHomeContract.MineHomePresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.presenter.MineHomeContract.MineHomeView;

/**
 * 首页的 presenter
 */

public class MineHomePresenterImpl implements MineHomePresenter {


    /**
     * Guards loadHomeData against overlapping requests and is cleared in each callback path.
     */
    private boolean loading = false;
    private boolean loaded = false;
    private int selfMode;
    private int pageType;
    private Bundle arguments;
    private long kugouId;
    private MineHomeView view;
    private SVMineHomeEntity homeEntity;

    /**
     * The presenter hands itself to the view before it reads arguments. With a null bundle,
     * kugouId stays 0 and both page type and self mode keep their default of 1.
     */
    public MineHomePresenterImpl(MineHomeView view, Bundle bundle){
        this.view = view;
        view.accept(this);
        this.arguments = bundle;
        this.pageType = 1;
        this.selfMode = 1;
        readArguments( bundle);
    }

    private void readArguments( Bundle bundle) {
        if(bundle != null){
            this.kugouId = bundle.getLong("KEY_KG_ID",-1);
            this.pageType =  bundle.getInt("KEY_SHOW_PAGE_IN_TYPE",1);
            updateSelfMode();
        }
    }

    @Override
    public SVMineHomeEntity getHomeEntity() {
        return this.homeEntity;
    }

    @Override
    public void loadHomeData() {
       if(loading){
           return;
       }
        loading = true;
        // loaded stays false until a success arrives, so isLoaded reports false while a reload is
        // pending or after it fails.
        loaded = false;
       MineHomeRequest request = new MineHomeRequest(view.getContext());
       request.fetchMineHome(kugouId, selfMode, new BaseProtocol.GenericObjectHandler<SVMineHomeEntity>() {
           @Override
           public void onObject(SVMineHomeEntity entity) {
               loading = false;
               homeEntity = entity;
               loaded = true;
               if (view != null) {
                   view.onHomeEntityLoaded(entity);
               }
               // The session's user info is refreshed from this entity only when the shown user is
               // the logged-in one.
               if(kugouId == UserSession.getKugouId()){
                   UserSession.updateUserInfo(homeEntity);
               }
           }

           @Override
           public void onError(int code, String msg) {
               loading = false;
               if (view != null) {
                   view.showError(code,msg);
               }
           }

           @Override
           public void onNetworkError() {
               loading = false;
               onError(100000,"未知网络错误");
           }
       });
    }

    private void updateSelfMode(){
        //选择页面来源类型
        if (pageType == 1) {//AboutMe 点进来看自己的，才是自己的
            this.selfMode = 1;
        }else{
            this.selfMode = 0;
        }
    }
    @Override
    public int getSelfModeFlag() {
        return isSelfMode() ? 1 : 0;
    }

    public void updateHomeEntity(SVMineHomeEntity entity) {
        // Skips null input, a missing view, and an entity whose kugou_id matches the cached one,
        // so repeated pushes of the same user do not notify the view again.
        if (entity == null || view == null || (homeEntity != null && homeEntity.kugou_id == entity.kugou_id)) {
            return;
        }
        this.homeEntity = entity;
        view.onHomeEntityLoaded(this.homeEntity);
    }

    @Override
    public boolean isSelfMode() {
        updateSelfMode();
        return this.selfMode == 1;
    }

    @Override
    public boolean isReleased() {
        return false;
    }

    @Override
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * Clears and rewrites the held bundle, which may be the same object passed to the constructor,
     * so any other key in it is dropped. No reload is started here.
     */
    public void updateArguments(long kugouId_its, int pageType_its) {
        this.kugouId = kugouId_its;
        this.pageType = pageType_its;
        updateSelfMode(); //重新赋值 selfMode
        if(this.arguments == null){
            this.arguments = new Bundle();
        }
        this.arguments.clear();
        this.arguments.putLong("KEY_KG_ID",kugouId_its);
        this.arguments.putInt("KEY_SHOW_PAGE_IN_TYPE",pageType_its);

    }

    public boolean isLoaded() {
        return this.loaded;
    }
}
