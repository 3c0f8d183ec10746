package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where the user can grant permissions by hand.
 * The comeback action runs when the user returns from there (only known when started from an
 * activity).
 */
public class SettingRequest {

    /** Runs when the user comes back from the settings page. */
    public interface ComebackAction {
        void onComeback();
    }

    private final Context context;
    private ComebackAction comebackAction;

    SettingRequest(Context context) {
        this.context = context;
    }

    public SettingRequest withComeback(ComebackAction action) {
        this.comebackAction = action;
        return this;
    }

    public void start() {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            final ComebackAction action = comebackAction;
            PermissionFragment.startForComeback((Activity) context, intent, new PermissionFragment.Listener() {
                @Override
                public void onRequestResult(String[] permissions, int[] grantResults) {
                }

                @Override
                public void onComeback() {
                    if (action != null) {
                        action.onComeback();
                    }
                }
            });
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
