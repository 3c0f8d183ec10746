package com.zaltatro.fanxing.common.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment pager adapter (like FragmentPagerAdapter: fragments are attached and detached, and
 * found again by tag) whose lazy fragments are added to the pager only when they become the
 * current page or the user drags toward them. A fragment is lazy when it implements one of the
 * Laziable interfaces below.
 */
public abstract class LazyFragmentPagerAdapter extends LazyPagerAdapter {

    /** Marks a fragment that is added to the pager only when needed. */
    public interface Laziable {
    }

    /** A lazily added page. */
    public interface LazyPage extends Laziable {
    }

    /** A lazily added item. */
    public interface LazyItem extends Laziable {
    }

    /** A lazily added page that listens to its own showing. */
    public interface LazyPageListener extends Laziable {
    }

    /** A lazily added page that hosts tabs of its own. */
    public interface OnTabSelectListener extends Laziable {
    }

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public LazyFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = (Fragment) lazyItems.get(position);
            if (fragment == null) {
                fragment = (Fragment) getItem(container, position);
                if (fragment instanceof Laziable) {
                    lazyItems.put(position, fragment);
                } else {
                    curTransaction.add(container.getId(), fragment, name);
                }
            }
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public Object addLazyItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) lazyItems.get(position);
        if (fragment == null) {
            return null;
        }
        String name = makeFragmentName(container.getId(), getItemId(position));
        if (fragmentManager.findFragmentByTag(name) == null) {
            if (curTransaction == null) {
                curTransaction = fragmentManager.beginTransaction();
            }
            curTransaction.add(container.getId(), fragment, name);
            lazyItems.remove(position);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = (Fragment) object;
        if (lazyItems.get(position) == fragment) {
            // Never added, so there is nothing to detach.
            lazyItems.remove(position);
            return;
        }
        curTransaction.detach(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public long getItemId(int position) {
        return position;
    }

    /** The fragment currently shown, or null. */
    public Fragment getCurrentFragment() {
        return currentPrimaryItem;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
