/*
 * Groups the loader callback and listener types; a Callback is a BaseCallback parameterised by
 * this Listener.
 */
package com.zaltatro.shortvideoapp.common.loader;

import com.zaltatro.shortvideo.common.frame.BaseCallback;
import com.zaltatro.shortvideo.common.frame.BaseListener;

public interface Callbacks {
    interface Callback<K> extends BaseCallback<Listener> {

    }

    interface Listener extends BaseListener {

    }
}
