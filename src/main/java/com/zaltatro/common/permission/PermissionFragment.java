package com.zaltatro.common.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Headless fragment that asks the system for permissions (or starts the settings page) on behalf
 * of the activity it is added to, hands the result to its listener and removes itself.
 */
public class PermissionFragment extends Fragment {

    interface Listener {
        void onRequestResult(String[] permissions, int[] grantResults);

        void onComeback();
    }

    private static final String TAG = "com.zaltatro.common.permission.PermissionFragment";
    private static final int REQUEST_PERMISSIONS = 0x5a1;
    private static final int REQUEST_SETTINGS = 0x5a2;

    private String[] permissions;
    private Intent settingsIntent;
    private Listener listener;

    static void request(Activity activity, String[] permissions, Listener listener) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.listener = listener;
        add(activity, fragment);
    }

    static void startForComeback(Activity activity, Intent intent, Listener listener) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.settingsIntent = intent;
        fragment.listener = listener;
        add(activity, fragment);
    }

    private static void add(Activity activity, PermissionFragment fragment) {
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Re-created by the system without a listener: nothing to report to.
            remove();
            return;
        }
        if (settingsIntent != null) {
            try {
                startActivityForResult(settingsIntent, REQUEST_SETTINGS);
            } catch (Exception e) {
                finish(null, null);
            }
        } else if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestNow();
        } else {
            finish(permissions, new int[0]);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestNow() {
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            finish(perms, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SETTINGS) {
            Listener l = listener;
            listener = null;
            remove();
            if (l != null) {
                l.onComeback();
            }
        }
    }

    private void finish(String[] perms, int[] grantResults) {
        Listener l = listener;
        listener = null;
        remove();
        if (l != null) {
            if (settingsIntent != null) {
                l.onComeback();
            } else {
                l.onRequestResult(perms, grantResults);
            }
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
