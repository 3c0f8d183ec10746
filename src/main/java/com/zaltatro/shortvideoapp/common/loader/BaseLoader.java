/*
 * Base for loaders that hold a callback; the callback counts as destroyed when it is unset or
 * itself reports destroyed.
 */
package com.zaltatro.shortvideoapp.common.loader;

public abstract class BaseLoader<T> implements Callbacks.Listener {

    protected Callbacks.Callback<T> callback;

    @Override
    public boolean isCallbackDestroyed() {
        return callback == null || callback.isDestroyed();
    }

}
