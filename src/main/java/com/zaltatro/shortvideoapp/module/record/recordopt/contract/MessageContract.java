/*
 * Pairs a view that receives android.os.Message objects with a presenter that dispatches them
 * tagged by an int type.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import android.os.Message;

import com.zaltatro.shortvideo.common.frame.MvpView;
import com.zaltatro.shortvideo.common.frame.Presenter;

public interface MessageContract {

    interface MessageView<T extends MessagePresenter> extends MvpView<T> {
        void onMessage(Message msg);
    }

    interface MessagePresenter extends Presenter {
        void dispatchMessage(int type, Message msg);
    }
}
