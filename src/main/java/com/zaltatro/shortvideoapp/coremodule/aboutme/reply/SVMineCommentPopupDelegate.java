/*
 * Owns one lazily created CommentReplyDialog, built with the activity and the value 3, and lets
 * the page show it for a comment, dismiss it, and pass it users picked through an AtUserEvent. The
 * dialog is created by attachView or by the first showComment, whichever runs first, and onDestroy
 * dismisses it.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.reply;

import android.app.Activity;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.atuser.entity.AtUserEvent;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.util.List;

public class SVMineCommentPopupDelegate extends BaseLifecycle {

    public SVMineCommentPopupDelegate(Activity activity) {
        super(activity);
    }

    private CommentReplyDialog popup;


    @Override
    public void attachView(View view) {
        super.attachView(view);
        if (null == this.popup) {
            this.popup = new CommentReplyDialog(getActivity(), 3);
        }

    }

    /**
     * Also creates the dialog if attachView has not run yet; a call while the dialog is already
     * showing is ignored, so the comment on screen is not replaced.
     */
    public void showComment(SVComment svComment) {
        if (null == this.popup) {
            this.popup = new CommentReplyDialog(getActivity(), 3);
        }
        if (!this.popup.isShowing()) {
            this.popup.showForReply(svComment);
        }
    }

    public void dismissPopup() {
        if (null != this.popup) {
            this.popup.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissPopup();
    }

    //---------@相关------------------------
    public void onEventMainThread(AtUserEvent event) {
        if (event != null) {
            List<SVMineFansFollowListEntity.SVMineFansFollowEntity> atUsers = event.users;
            if (this.popup != null && this.popup.isShowing()) {
                this.popup.setAtUsers(atUsers);
            }
        }
    }
}
