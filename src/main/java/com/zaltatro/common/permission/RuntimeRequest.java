package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions. When all are held already (or the system is older than Android 6)
 * the granted callbacks run at once; otherwise the system dialog is shown through a headless
 * fragment on the activity, and the callbacks run with its result. Without an activity the
 * missing permissions count as denied.
 */
public class RuntimeRequest {

    private final Context context;
    private final String[] permissions;
    private Action<List<String>> grantedAction;
    private Action<List<String>> deniedAction;
    private PermissionCallback<List<String>> grantedCallback;
    private PermissionCallback<List<String>> deniedCallback;

    RuntimeRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions == null ? new String[0] : permissions;
    }

    public RuntimeRequest onGranted(Action<List<String>> action) {
        this.grantedAction = action;
        return this;
    }

    public RuntimeRequest onDenied(Action<List<String>> action) {
        this.deniedAction = action;
        return this;
    }

    public RuntimeRequest onGranted(PermissionCallback<List<String>> callback) {
        this.grantedCallback = callback;
        return this;
    }

    public RuntimeRequest onDenied(PermissionCallback<List<String>> callback) {
        this.deniedCallback = callback;
        return this;
    }

    public void startRequest() {
        start();
    }

    public void start() {
        final List<String> all = new ArrayList<>(Arrays.asList(permissions));
        if (PermissionRequest.hasPermissions(context, permissions)) {
            dispatchGranted(all);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)) {
            dispatchDenied(deniedOf(all));
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            dispatchDenied(deniedOf(all));
            return;
        }
        PermissionFragment.request(activity, permissions, new PermissionFragment.Listener() {
            @Override
            public void onRequestResult(String[] asked, int[] grantResults) {
                List<String> denied = deniedOf(all);
                if (denied.isEmpty()) {
                    dispatchGranted(all);
                } else {
                    dispatchDenied(denied);
                }
            }

            @Override
            public void onComeback() {
            }
        });
    }

    private List<String> deniedOf(List<String> asked) {
        List<String> denied = new ArrayList<>();
        for (String p : asked) {
            if (!PermissionRequest.hasPermission(context, p)) {
                denied.add(p);
            }
        }
        return denied;
    }

    private void dispatchGranted(List<String> granted) {
        if (grantedAction != null) {
            grantedAction.onResult(granted);
        }
        if (grantedCallback != null) {
            grantedCallback.onAction(granted);
        }
    }

    private void dispatchDenied(List<String> denied) {
        if (deniedAction != null) {
            deniedAction.onResult(denied);
        }
        if (deniedCallback != null) {
            deniedCallback.onAction(denied);
        }
    }
}
