/*
 * Maps string paths to activity classes in one process-wide registry and starts them by path.
 * Callers register a class under a path, then open it later, optionally with extras, flags or a
 * request code; each open looks the path up and does nothing if the path is unknown. Fragment
 * routes register the fragment class itself under a path. That fragment is shown inside a
 * container activity, looked up from the same map under a fixed path, with the fragment's class
 * name and title passed as extras.
 */
package com.zaltatro.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;

public class ActivityRouter {

    /**
     * Keys are the path with a fixed prefix added, so register and every lookup must build the key
     * the same way.
     */
    private final HashMap<String, Class> routes;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final ActivityRouter INSTANCE = new ActivityRouter();
    }

    public static ActivityRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ActivityRouter() {
        routes = new HashMap<>();
    }

    public void register(String path, Class clz) {
        // A null class or a null or empty path is ignored; registering an existing path replaces
        // the previous class.
        if (clz != null && !TextUtils.isEmpty(path)) {
            routes.put("scheme://sv_navigation//" + path, clz);
        }
    }

    /**
     * Returns null when nothing is registered for the path, which makes every open method below a
     * silent no-op.
     */
    public Class findTarget(String path) {
        return routes.get("scheme://sv_navigation//" + path);
    }

    public void openForResult(Activity activity, String path, int requestCode) {
        Class target = findTarget(path);
        if (target != null) {
            activity.startActivityForResult(new Intent(activity, target), requestCode);
        }
    }

    public void open(Context context, String path) {
        openWithExtras(context, path, null);
    }

    public void openWithFlags(Context context, String path, Bundle extras, int flag) {
        Class target = findTarget(path);
        if (target != null) {
            Intent intent = new Intent(context, target);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Flags are added to the defaults; passing 0 leaves the intent unchanged.
            intent.addFlags(flag);
            context.startActivity(intent);
        }
    }

    public void openWithExtras(Context context, String path, Bundle extras) {
        Class target = findTarget(path);
        if (target != null) {
            Intent intent = new Intent(context, target);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startActivity(intent);
        }
    }
    public Intent createFragmentIntent(Context context, Class fragClass, String titleName, Bundle extras) {
        // The container must be registered under the path "SVFragContainerActivity" before this is
        // called.
        Class containerClass=routes.get("scheme://sv_navigation//SVFragContainerActivity");
        Intent it = new Intent(context, containerClass);
        if (extras != null) {
            it.putExtras(extras);
        }
        // These are put after the caller's extras, so a caller value under the same key is
        // overwritten.
        it.putExtra("KEY_FRAG_CLASS", fragClass.getName());
        it.putExtra("KEY_FRAG_TITLE", titleName);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return it;
    }

    /**
     * Same as createFragmentIntent, but uses the container registered under
     * "SVFragContainerFullActivity".
     */
    public Intent createFullFragmentIntent(Context context, Class fragClass, String titleName, Bundle extras) {
        Class containerClass=routes.get("scheme://sv_navigation//SVFragContainerFullActivity");
        Intent it = new Intent(context,containerClass);
        if (extras != null) {
            it.putExtras(extras);
        }
        it.putExtra("KEY_FRAG_CLASS", fragClass.getName());
        it.putExtra("KEY_FRAG_TITLE", titleName);
        if (!(context instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return it;
    }


    public void openFragment(Activity activity, String path, Bundle extras) {
        // Here the path resolves to a fragment class, not an activity; it is wrapped in the
        // container intent with an empty title.
        Class clazz = findTarget(path);
        if (clazz != null) {
            activity.startActivity(createFragmentIntent(activity,clazz,"",extras));
        }
    }


    public void openFragmentForResult(Activity activity, String path, Bundle extras, int requestCode) {
        Class clazz = findTarget(path);
        if (clazz != null) {
            activity.startActivityForResult(createFragmentIntent(activity,clazz,"",extras),requestCode);
        }
    }

    public void openFullFragment(Context context,String path){
        openFullFragmentWithExtras(context,path,null);
    }

    public void openFullFragmentWithExtras(Context context,String path,Bundle extras){
        Class clazz=findTarget(path);
        if(clazz!=null){
            context.startActivity(createFullFragmentIntent(context,clazz,"",extras));
        }
    }

}
