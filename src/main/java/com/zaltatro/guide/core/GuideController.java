package com.zaltatro.guide.core;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.guide.lifecycle.LifecycleListener;
import com.zaltatro.guide.lifecycle.ListenerFragment;
import com.zaltatro.guide.model.GuidePage;

/**
 * Shows the pages of a guide one after another as an overlay on the activity's content, and takes
 * it away again. A headless fragment closes the guide when the activity's views go.
 */
public class GuideController {

    private static final String LISTENER_FRAGMENT_TAG = "com.zaltatro.guide.listener_fragment";
    /** Each guide has its own fragment, so closing one guide does not close the next one shown. */
    private final String listenerTag = LISTENER_FRAGMENT_TAG + System.identityHashCode(this);

    private final GuideBuilder builder;
    private GuideLayout currentLayout;
    private int pageIndex = -1;
    private boolean showing;

    GuideController(GuideBuilder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        final Activity activity = builder.activity;
        if (showing || activity == null || activity.isFinishing() || builder.pages.isEmpty()) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        showing = true;
        addLifecycleFragment(activity);
        content.post(new Runnable() {
            @Override
            public void run() {
                if (showing) {
                    showPage(0);
                }
            }
        });
    }

    /** Moves on to the next page, or closes the guide after the last one. */
    public void showNextPage() {
        if (pageIndex + 1 < builder.pages.size()) {
            showPage(pageIndex + 1);
        } else {
            dismiss();
        }
    }

    private void showPage(int index) {
        Activity activity = builder.activity;
        ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            dismiss();
            return;
        }
        removeCurrentLayout();
        pageIndex = index;
        GuidePage page = builder.pages.get(index);
        currentLayout = new GuideLayout(activity, page, this, builder.autoDismiss);
        currentLayout.setTag(builder.tag);
        content.addView(currentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        currentLayout.bindGuides();
        if (page.getOverlay() != null) {
            page.getOverlay().onLayoutInflated(currentLayout, this);
        }
        if (page.getEnterAnimation() != null) {
            currentLayout.startAnimation(page.getEnterAnimation());
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        removeCurrentLayout();
        pageIndex = -1;
        removeLifecycleFragment();
    }

    private void removeCurrentLayout() {
        if (currentLayout != null) {
            ViewGroup parent = (ViewGroup) currentLayout.getParent();
            if (parent != null) {
                parent.removeView(currentLayout);
            }
            currentLayout = null;
        }
    }

    private void addLifecycleFragment(Activity activity) {
        try {
            FragmentManager fm = activity.getFragmentManager();
            ListenerFragment fragment = (ListenerFragment) fm.findFragmentByTag(listenerTag);
            if (fragment == null) {
                fragment = new ListenerFragment();
                fm.beginTransaction().add(fragment, listenerTag).commitAllowingStateLoss();
            }
            fragment.setLifecycle(new LifecycleListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onDestroyView() {
                    dismiss();
                }

                @Override
                public void onDestroy() {
                    dismiss();
                }
            });
        } catch (Exception e) {
            // The guide still works; it is only not closed with the activity.
        }
    }

    private void removeLifecycleFragment() {
        Activity activity = builder.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            FragmentManager fm = activity.getFragmentManager();
            android.app.Fragment fragment = fm.findFragmentByTag(listenerTag);
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception ignored) {
        }
    }

    View getCurrentLayout() {
        return currentLayout;
    }
}
