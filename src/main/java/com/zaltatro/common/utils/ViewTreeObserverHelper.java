/*
 * Keeps one ViewTreeObserver listener registered on a view for as long as the view is attached to
 * a window. attach stores the view and listener and registers at once if the view is already
 * attached. It also adds an attach-state listener that registers on every attach and unregisters
 * on every detach, each time using the observer the view returns at that moment. The registered
 * flag stops double adds and removes. detach undoes all of it and clears the fields, after which
 * the helper can be attached to a view again.
 */
package com.zaltatro.common.utils;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeObserverHelper {

    private View view;
    /**
     * Held as Object so any of the ViewTreeObserver listener interfaces can be passed; its runtime
     * type picks the add and remove calls.
     */
    private Object listener;
    private View.OnAttachStateChangeListener attachListener;
    /**
     * True while the listener is on an observer; register and unregister both check it first, so
     * repeated attach or detach callbacks do not add or remove twice.
     */
    private boolean registered = false;

    public boolean attach(View view, Object listener) {
        // Returns false without change if the helper already holds a view or the given view is
        // null; detach must run before reuse.
        if (this.view != null || view == null) {
            return false;
        }
        this.view = view;
        this.listener = listener;
        // isAttachedToWindow exists only from KitKat; on older versions the listener is registered
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view.isAttachedToWindow()) {
                registerListener(view.getViewTreeObserver());
            }
        } else {
            registerListener(view.getViewTreeObserver());
        }
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                registerListener(view.getViewTreeObserver());
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                unregisterListener(view.getViewTreeObserver());
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
        return true;
    }

    public void detach() {
        if (view != null) {
            view.removeOnAttachStateChangeListener(attachListener);
            // Removes the listener from the observer the view returns now, before the fields are
            // cleared.
            unregisterListener(view.getViewTreeObserver());

            view = null;
            listener = null;
            attachListener = null;
        }
    }

    @SuppressWarnings({ "ConstantConditions", "deprecation" })
    private void registerListener(ViewTreeObserver observer) {
        if (registered) {
            return;
        }
        // The first interface in this order that the listener implements decides the call, so a
        // listener implementing several is added only for that one.
        if (listener instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            observer.addOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            observer.addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnPreDrawListener) {
            observer.addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            observer.addOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnScrollChangedListener) {
            observer.addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listener instanceof ViewTreeObserver.OnWindowAttachListener) {
                observer.addOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listener);
            } else if (listener instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                observer.addOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) listener);
            } else if (listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.addOnDrawListener((ViewTreeObserver.OnDrawListener) listener);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.addOnDrawListener((ViewTreeObserver.OnDrawListener) listener);
            }
        } else {
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        registered = true;
    }

    @SuppressWarnings({ "ConstantConditions", "deprecation" })
    private void unregisterListener(ViewTreeObserver observer) {
        if (!registered) {
            return;
        }
        if (listener instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            observer.removeOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            // Before Jelly Bean the removal method has the older name
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listener);
            } else {
                observer.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listener);
            }
        } else if (listener instanceof ViewTreeObserver.OnPreDrawListener) {
            observer.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            observer.removeOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) listener);
        } else if (listener instanceof ViewTreeObserver.OnScrollChangedListener) {
            observer.removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) listener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listener instanceof ViewTreeObserver.OnWindowAttachListener) {
                observer.removeOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listener);
            } else if (listener instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                observer.removeOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) listener);
            } else if (listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.removeOnDrawListener((ViewTreeObserver.OnDrawListener) listener);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.removeOnDrawListener((ViewTreeObserver.OnDrawListener) listener);
            }
        } else {
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        registered = false;
    }
}
