/*
 * Passes each lifecycle, view and notify call to every registered ActivityDelegate in the order
 * they were added, so one host can drive many delegates through one controller. The list is not
 * synchronized and accepts duplicates; isShowing and isEmpty summarise it.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;

import java.util.ArrayList;
import java.util.List;

public class DelegateGroup implements ActivityController
{

    /**
     * Every fan-out walks this list with for-each, so adding or removing a delegate inside one of
     * those callbacks throws ConcurrentModificationException. A delegate added twice receives each
     * call twice.
     */
    protected List<ActivityDelegate> delegates = new ArrayList<ActivityDelegate>();

    @Override
    public void addDelegate(ActivityDelegate delegate)
    {
        delegates.add(delegate);
    }

    @Override
    public List<ActivityDelegate> getDelegates()
    {
        // Returns the live list, so changes callers make to it apply to later fan-outs.
        return delegates;
    }

    @Override
    public void removeDelegate(ActivityDelegate delegate)
    {
        // Removes only the first entry equal to the argument.
        delegates.remove(delegate);
    }

    @Override
    public void onPause()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onPause();
        }
    }

    @Override
    public void onResume()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onResume();
        }
    }

    @Override
    public void onStop()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onStop();
        }
    }

    @Override
    public void onStart()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onStart();
        }
    }

    @Override
    public void onDestroy()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onDestroy();
        }
    }

    @Override
    public void detachView()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.detachView();
        }
    }

    @Override
    public void attachView(View view)
    {
        // Every delegate gets the same view.
        for (ActivityDelegate delegate : delegates)
        {
            delegate.attachView(view);
        }
    }

    public void detachAll()
    {
        detachView();
    }

    /**
     * Left empty; hideAll is the call that passes onHiddenChanged(true) to each delegate.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {

    }

    @Override
    public void hideAll()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onHiddenChanged(true);
        }
    }

    @Override
    public boolean isEmpty()
    {
        return delegates.isEmpty();
    }

    @Override
    public void onVariationModeChanged(int variationMode)
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onVariationModeChanged(variationMode);
        }
    }

    @Override
    public void onNotify()
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onNotify();
        }
    }

    @Override
    public boolean isShowing()
    {
        // True as soon as one delegate is showing; false for an empty group.
        for (ActivityDelegate delegate : delegates)
        {
            if (delegate.isShowing())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        for (ActivityDelegate delegate : delegates)
        {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getId()
    {
        return hashCode();
    }
}
