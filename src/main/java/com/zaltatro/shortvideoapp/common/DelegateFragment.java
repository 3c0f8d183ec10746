/*
 * Fragment base that owns a DelegateGroup of ActivityDelegate helpers and forwards its lifecycle,
 * activity results, memory trims and back presses to them. onViewCreated attaches delegates added
 * earlier to the new view, then builds the title-bar, loading-view and empty-state delegates as
 * the subclass switches allow; each is created once and registered in the group. lazyInit runs
 * once per instance, the first time the view exists and the page is visible, checked from
 * setUserVisibleHint, onResume and requestLazyInit. The ActivityController and SlideCallback
 * methods give defaults that a hosting activity can query.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.base.DelegateGroup;
import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.shortvideo.common.base.SlideCallback;
import com.zaltatro.shortvideo.common.util.Logger;

import java.util.List;

/**
 * 
 * @title: Frag
 * @Description: 此功能整合委托功能
 * @Package com.zaltatro.shortvideoapp.common
 * <p/>
 */

public class DelegateFragment extends BasePagerFragment implements ActivityController, SlideCallback {
    /**
     * Created on demand by ensureDelegateManager; each lifecycle forward checks it for null, so a
     * fragment without delegates skips them.
     */
    private DelegateGroup delegateManager;
    private TopBarDelegate primaryDelegate;
    private LoadingViewDelegate secondaryDelegate;
    private EmptyStateDelegate tertiaryDelegate;
    /**
     * Set at the end of onViewCreated and never cleared, so the lazy init waits only for the first
     * view.
     */
    protected boolean viewCreated2 = false;
    /**
     * Read from the KEY_FRAG_TITLE argument in onCreate and handed to the title-bar delegate.
     */
    protected String title;

    /**
     * Builds the arguments onCreate reads the title from; SVFragContainerActivity's intents carry
     * the same key, so its extras work as arguments directly.
     */
    public static Bundle titleArgs(String title){
        Bundle bundle = new Bundle();
        bundle.putString("KEY_FRAG_TITLE",title);
        return bundle;
    }

    /**
     * Built at most once. isPrimaryDelegateEnabled goes to the constructor rather than deciding
     * whether the delegate exists, so it is built even when that returns false.
     */
    protected void initPrimaryDelegate(View root) {
        ensureDelegateManager();
        if (primaryDelegate == null) {
            primaryDelegate = new TitleBarDelegate(getActivity(), isPrimaryDelegateEnabled());
            primaryDelegate.attachView(root);
            primaryDelegate.setTitle(title);
            delegateManager.addDelegate(primaryDelegate);
        }
    }

    protected boolean isPrimaryDelegateEnabled() {
        return true;
    }

    /**
     * When false, onViewCreated skips the title-bar delegate and a subclass has to call
     * initPrimaryDelegate itself.
     */
    protected boolean isPrimaryDelegateAuto() {
        return true;
    }


    protected void ensureDelegateManager() {
        if (delegateManager == null) {
            delegateManager = new DelegateGroup();
        }
    }

    protected boolean isSecondaryDelegateEnabled() {
        return false;
    }

    protected boolean isTertiaryDelegateEnabled() {
        return false;
    }

    protected void initSecondaryDelegate(View root) {
        ensureDelegateManager();
        if (secondaryDelegate == null) {
            secondaryDelegate = new LoadingViewDelegate(getActivity());
            secondaryDelegate.attachView(root);
            delegateManager.addDelegate(secondaryDelegate);
        }
    }

    protected void initTertiaryDelegate(View root) {
        ensureDelegateManager();
        if (tertiaryDelegate == null) {
            tertiaryDelegate = new EmptyStateDelegate(getActivity());
            tertiaryDelegate.attachView(root);
            delegateManager.addDelegate(tertiaryDelegate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("KEY_FRAG_TITLE");
        }
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Delegates added through addDelegate before the view existed are attached to it here,
        // before the built-in delegates attach themselves.
        if (delegateManager != null) {
            delegateManager.attachView(view);
        }

        if (isPrimaryDelegateAuto()) {
            initPrimaryDelegate(view);
        }
        // isTertiaryDelegateEnabled gates the loading-view delegate and isSecondaryDelegateEnabled
        // gates the empty-state delegate; SVBaseListFragment keys its own checks the same way.
        if (isTertiaryDelegateEnabled()) {
            initSecondaryDelegate(view);
        }
        if (isSecondaryDelegateEnabled()) {
            initTertiaryDelegate(view);
        }

        // lazyInit is not tried here; the next onResume, setUserVisibleHint or requestLazyInit
        // call picks it up.
        viewCreated2 = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists; tryLazyInit then does nothing and a later
        // onResume retries.
        tryLazyInit();
    }

    @Override
    public void onPageSelected2() {

    }

    @Override
    public void onPageDeselected() {

    }

    private boolean lazyInitDone = false;

    private void tryLazyInit() {
        if (viewCreated2 && getUserVisibleHint() && !lazyInitDone) {
            Logger.debug("licx", "lazyInit: ");
            // The flag is set before lazyInit runs, so a call from inside lazyInit cannot start it
            // again; it is never reset, so a rebuilt view does not init twice.
            lazyInitDone = true;
            lazyInit();
        }
    }

    protected void lazyInit() {
    }

    /**
     * Runs lazyInit now if the view exists, the page is visible and it has not run yet.
     */
    protected final void requestLazyInit() {
        tryLazyInit();
    }

    public LoadingViewDelegate getSecondaryDelegate() {
        // Null unless onViewCreated or a subclass built it.
        return secondaryDelegate;
    }

    public EmptyStateDelegate getTertiaryDelegate() {
        return tertiaryDelegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyInit();
        if (delegateManager != null) {
            delegateManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegateManager != null) {
            delegateManager.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (delegateManager != null) {
            delegateManager.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (delegateManager != null) {
            delegateManager.onStart();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (delegateManager != null) {
            // Detaches every delegate, while onPreDestroy only detaches the group's view.
            delegateManager.detachAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The two view delegates get onDestroy by direct calls before the group's own onDestroy.
        if (tertiaryDelegate != null) {
            tertiaryDelegate.onDestroy();
        }
        if (secondaryDelegate != null) {
            secondaryDelegate.onDestroy();
        }
        if (delegateManager != null) {
            delegateManager.onDestroy();
        }
    }

    @Override
    public void onRelease() {

    }

    public void onViewReady(View view) {

    }

    @Override
    public void dispatchTrimMemory(int level) {
        super.dispatchTrimMemory(level);
        if (delegateManager != null) {
            // Passes the trim level to each delegate in the group's list; a null list is skipped.
            List<ActivityDelegate> delegates = delegateManager.getDelegates();
            if (delegates != null) {
                for (ActivityDelegate delegate : delegates) {
                    delegate.onTrimMemory(level);
                }
            }
        }
    }

    public void onPreDestroy() {
        if (delegateManager != null) {
            delegateManager.detachView();
        }
    }

    @Override
    public void addDelegate(ActivityDelegate delegate) {
        // Delegates added before the view exists are attached to it in onViewCreated.
        ensureDelegateManager();
        if (delegateManager != null) {
            delegateManager.addDelegate(delegate);
        }
    }

    @Override
    public void removeDelegate(ActivityDelegate delegate) {
        if (delegateManager != null) {
            delegateManager.removeDelegate(delegate);
        }
    }

    @Override
    public List<ActivityDelegate> getDelegates() {
        // Null, not an empty list, when no delegate was ever added.
        return delegateManager != null ? delegateManager.getDelegates() : null;
    }

    public boolean hasDelegates() {
        return delegateManager != null ? !delegateManager.isEmpty() : false;
    }

    public void detachDelegates() {
        if (delegateManager != null) {
            delegateManager.detachAll();
        }
    }

    public TopBarDelegate getPrimaryDelegate() {
        return primaryDelegate;
    }

    /** The title bar delegate (the primary delegate), or null before the view exists. */
    public TitleBarDelegate getTitleBarDelegate() {
        return primaryDelegate instanceof TitleBarDelegate ? (TitleBarDelegate) primaryDelegate : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegateManager != null) {
            delegateManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean handleBackPressed() {
        if (delegateManager != null) {
            delegateManager.handleBack();
        }

        // Always reports the back press as handled, whether or not a group exists.
        return true;
    }

    @Override
    public boolean isSlideEnabled() {
        // Defaults read by a hosting activity: no swipe-to-close and no sliding menu.
        return false;
    }

    @Override
    public void onSlideFinished() {

    }

    @Override
    public boolean isSlidingMenuEnabled() {
        return false;
    }

    @Override
    public void onPostCreated(Bundle savedInstanceState) {

    }

    @Override
    public void onPostResumed() {

    }
}
