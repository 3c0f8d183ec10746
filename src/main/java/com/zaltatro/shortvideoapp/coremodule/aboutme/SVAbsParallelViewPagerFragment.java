/*
 * Base fragment for a page inside a ViewPager. It forwards its lifecycle to a DelegateGroup of
 * ActivityDelegates and, for the page currently shown, passes its scroll offset to the subclass.
 * The group exists only after initDelegates. Until then every forwarding method, addDelegate and
 * removeDelegate do nothing and getDelegates returns null, so subclasses must call initDelegates
 * before onViewCreated for the view to be attached.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ScrollView;

import com.zaltatro.fanxing.core.common.base.DelegateGroup;
import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.widget.paralaviewpager.ScrollTabHolderFragment;

import java.util.List;

public abstract class SVAbsParallelViewPagerFragment extends ScrollTabHolderFragment implements ActivityController {
    protected ViewPager viewPager;
    /**
     * Created lazily by initDelegates and never cleared.
     */
    private DelegateGroup pageHelper;

    protected abstract void updateScrollPosition(int scrollY);

    @Override
    public void syncScrollHeight(int scrollHeight, int headerHeight) {
    }

    /**
     * Each page reports its own scroll, so filtering on the current item keeps off-screen pages
     * from driving updateScrollPosition.
     */
    @Override
    public void onTabScrollChanged(ScrollView view, int x, int y, int oldX, int oldY, int pagePosition) {
        if (this.viewPager.getCurrentItem() == pagePosition) {
            updateScrollPosition(view.getScrollY());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.pageHelper != null && view != null) {
            this.pageHelper.attachView(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pageHelper != null) {
            this.pageHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.pageHelper != null) {
            this.pageHelper.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.pageHelper != null) {
            this.pageHelper.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.pageHelper != null) {
            this.pageHelper.onStart();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.pageHelper != null) {
            this.pageHelper.detachAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pageHelper != null) {
            this.pageHelper.onDestroy();
        }
    }

    /** Creates the page delegates; called before they are bound to the view. */
    public void initDelegates() {
        // Repeated calls keep the existing group and the delegates already added to it.
        if (this.pageHelper == null) {
            this.pageHelper = new DelegateGroup();
        }
    }

    /** Binds the delegates to a view other than this fragment's own. */
    public void bindView(View view) {
        if (this.pageHelper != null && view != null) {
            this.pageHelper.attachView(view);
        }
    }

    /**
     * Trim requests go to each delegate directly rather than through the group.
     */
    @Override
    public void onTrimMemory(int level) {
        if (this.pageHelper != null) {
            List<ActivityDelegate> delegates = this.pageHelper.getDelegates();
            if (delegates != null) {
                for (ActivityDelegate delegate : delegates) {
                    delegate.onTrimMemory(level);
                }
            }
        }
    }

    /**
     * Unlike onDetach, which calls detachAll, this only calls detachView on the group.
     */
    @Override
    public void onRelease() {
        if (this.pageHelper != null) {
            this.pageHelper.detachView();
        }
    }

    @Override
    public void addDelegate(ActivityDelegate delegate) {
        if (this.pageHelper != null) {
            this.pageHelper.addDelegate(delegate);
        }
    }

    @Override
    public void removeDelegate(ActivityDelegate delegate) {
        if (this.pageHelper != null) {
            this.pageHelper.removeDelegate(delegate);
        }
    }

    @Override
    public List<ActivityDelegate> getDelegates() {
        return this.pageHelper != null ? this.pageHelper.getDelegates() : null;
    }
}
