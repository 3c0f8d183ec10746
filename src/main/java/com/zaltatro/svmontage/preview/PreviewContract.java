package com.zaltatro.svmontage.preview;

import android.os.Message;

import com.zaltatro.shortvideo.common.base.BaseContract;
import com.zaltatro.shortvideo.common.frame.BindableView;
import com.zaltatro.shortvideo.common.frame.MessageDispatcher;
import com.zaltatro.shortvideo.common.frame.MessageHandler;
import com.zaltatro.shortvideo.common.frame.PageLifecycle;
import com.zaltatro.svmontage.SMLvSession;

/**
 * Contract between the preview pages and their presenter. Views receive the messages the presenter
 * dispatches.
 */
public interface PreviewContract {
    interface PreviewViewBase extends BaseContract.BaseView, BindableView<PreviewPresenterContract>, MessageHandler {
        /**
         * The presenter's entry point: hands the message to onMessage; true when it was consumed.
         */
        default boolean handleMessage(Message message) {
            return onMessage(message);
        }
    }

    /**
     * Adds onAction. The presenter calls it before opening the material picker.
     */
    interface PreviewViewWithAction extends BaseContract.BaseView, BindableView<PreviewPresenterContract>, MessageHandler {
        void onAction();

        /**
         * True once the view can no longer be used (its page finished or destroyed).
         */
        default boolean isDetached() {
            return isReleased();
        }

        default boolean handleMessage(Message message) {
            return onMessage(message);
        }
    }

    /**
     * The main preview page: a view with an action that the presenter is built on.
     */
    interface PreviewViewContract extends PreviewViewWithAction {
    }

    interface PreviewPresenterContract extends BaseContract.BasePresenter, MessageDispatcher, PageLifecycle {
        void setCurrentIndex(int index);

        void onItemMoved(int fromIndex, int toIndex);

        void reportExit(String exitMode);

        SMLvSession getLvSession();

        void publish();

        void goBack();

        int getCurrentIndex();
    }
}
