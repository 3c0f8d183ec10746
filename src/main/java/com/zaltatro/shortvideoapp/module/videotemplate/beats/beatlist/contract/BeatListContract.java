/*
 * Sets the contract between the beat list screen and its presenters: a presenter fetches pages and
 * pushes loading flags, list pages, catalogs and numeric states into the view, checking
 * isFinishing and using getHostActivity first.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.contract;

import android.app.Activity;

import com.zaltatro.shortvideo.common.frame.IPresenter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.CatalogEntity;

import java.util.List;

public class BeatListContract {

    public interface BeatListView {

        void setLoading(boolean isLoading);

        void showBeatList(BeatListEntity beatListEntity);

        void showCatalogs(List<CatalogEntity> catalogEntities);

        void showState(int state);

        boolean isFinishing();

        Activity getHostActivity();
    }

    public interface BeatListPresenter extends IPresenter {
        /**
         * Pages are numbered from 0, the first page.
         */
        void loadPage(int page);

        /** The list page goes away: pending requests are dropped. */
        default void destroy() {
        }
    }

}
