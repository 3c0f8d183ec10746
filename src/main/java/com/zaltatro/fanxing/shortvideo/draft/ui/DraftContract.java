/*
 * Pairs the draft list screen with its presenter. The presenter loads, opens, edits, deletes and
 * clears drafts, then reports back through DraftView: it hands the list to showDrafts and flags
 * damaged drafts with onBrokenDraft. The presenter also follows the screen's lifecycle through
 * LifecyclePresenter.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.frame.Presenter;

import java.util.List;

public interface DraftContract {

    public interface DraftView {

        /**
         * 展示草稿数据
         */
        void showDrafts(List<VideoDraft> drafts);

        /**
         * 刷新草稿
         */
        void onRefresh();

        /**
         * 隐藏loading
         */
        public void hideLoading();

        /**
         * 显示loading
         */
        public void showLoading(String txt);

        /**
         * Starts a full reload of the list; the screen does this through its page delegate.
         */
        public void refreshDrafts();

        /**
         * 草稿已损坏
         */
        void onBrokenDraft(VideoDraft draft);

    }

    public interface DraftPresenter extends Presenter, com.zaltatro.shortvideo.common.frame.LifecyclePresenter {

        /**
         * 获取草稿
         */
        void loadDrafts();

        /**
         * 编辑草稿操作
         */
        void editDraft(Activity context, VideoDraft draft);

        /**
         * 打开草稿操作
         */
        void openDraft(Context ctx, VideoDraft draft);

        /**
         * 删除草稿
         */
        void deleteDraft(VideoDraft draft);

        /**
         * 清空草稿箱
         */
        void clearAll();

    }
}
