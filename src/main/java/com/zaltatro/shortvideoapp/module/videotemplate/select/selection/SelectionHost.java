package com.zaltatro.shortvideoapp.module.videotemplate.select.selection;

import android.app.Activity;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Set;

/**
 * Holds the caller only through weak references, so this host does not keep the Activity or
 * Fragment from being collected.
 */
public final class SelectionHost {

    private final WeakReference<Activity> activityRef;
    private final WeakReference<Fragment> fragmentRef;

    private SelectionHost(Activity activity) {
        this(activity, null);
    }

    private SelectionHost(Activity activity, Fragment fragment) {
        activityRef = new WeakReference<>(activity);
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Creates a selection host bound to an Activity.
     *
     * @param activity Activity instance.
     * @return host instance.
     */
    public static SelectionHost from(Activity activity) {
        return new SelectionHost(activity);
    }

    /**
     * Starts configuring a selection for the given media types.
     */
    public SelectionBuilder choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive, boolean backup) {
        return new SelectionBuilder(this, mimeTypes, mediaTypeExclusive, backup);
    }

    /**
     * Null once the Activity has been collected; callers must check.
     */
    Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Null when built from an Activity alone or after collection; launch then starts from the
     * Activity.
     */
    Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }
}
