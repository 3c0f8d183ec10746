/*
 * Adds show/hide with a one-time lazy setup to BaseLifecycle, for items that hold a typed
 * presenter. The first show() runs lazyInit(); every show() and hide() then switches the root view
 * between VISIBLE and GONE and sets the inherited hidden flag to match, which is what isShowing()
 * reads.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;
import android.view.View;

import com.zaltatro.shortvideo.common.frame.Item;
import com.zaltatro.shortvideo.common.frame.Presenter;

public abstract class BaseItemDelegate<T extends Presenter> extends BaseLifecycle implements Item<T>
{
    protected T presenter;
    protected boolean initialized;

    @Override
    public void attachPresenter(Object params)
    {
        setPresenter((T) params);
    }

    @Override
    public Context getContext()
    {
        return getActivity();
    }

    @Override
    public boolean isActivityFinishing()
    {
        // The constructor passes a null activity, so this reports true unless a subclass assigns
        // the activity field.
        return getActivity() == null || getActivity().isFinishing();
    }

    public void setPresenter(T presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (hidden)
        {
            hide();
        } else
        {
            show();
        }
    }

    public void show()
    {
        // initialized is set only after lazyInit returns, so if lazyInit throws, the next show()
        // runs it again.
        if (!initialized)
        {
            lazyInit();
            initialized = true;
        }
        if (rootView != null)
        {
            rootView.setVisibility(View.VISIBLE);
        }
        hidden = false;
    }

    protected abstract void lazyInit();


    public void hide()
    {
        if (rootView != null)
        {
            rootView.setVisibility(View.GONE);
        }
        hidden = true;
    }

    protected BaseItemDelegate()
    {
        super(null);
    }
}
