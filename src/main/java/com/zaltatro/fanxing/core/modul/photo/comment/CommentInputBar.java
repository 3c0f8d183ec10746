/*
 * Connects the shared input bar to the comment screen's Handler: a submit becomes message 5
 * carrying the text, and a hide request becomes message 6.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.zaltatro.fanxing.core.common.input.InputBarBase;

public class CommentInputBar extends InputBarBase {

    public CommentInputBar(Activity mContext, View rootView, Handler handler) {
        super(mContext, rootView, handler);
    }

    // 5: 提交评论内容
    @Override
	protected void sendComment(String text) {
		handler.obtainMessage(5, text).sendToTarget();
	}

	// 6: 收起输入面板
	@Override
	protected void hideInputPanel() {
		handler.sendEmptyMessage(6);
	}
	
}
