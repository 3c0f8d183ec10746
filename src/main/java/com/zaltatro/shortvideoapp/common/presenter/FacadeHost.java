/*
 * Implemented by the activity that owns a Facade; BaseFacade.getHost obtains it by casting its
 * activity.
 */
package com.zaltatro.shortvideoapp.common.presenter;

import android.os.Bundle;

public interface FacadeHost {

    /**
     * 获得Facade
     */
    Facade getFacade();

    /**
     * 分发事件
     */
    void dispatchEvent(int eventType, Bundle args);

    /** The same as dispatchEvent. */
    default void onEvent(int eventType, Bundle args) {
        dispatchEvent(eventType, args);
    }

}
