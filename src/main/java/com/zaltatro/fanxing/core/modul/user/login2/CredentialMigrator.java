/*
 * Runs only while the preference update_6500 is false. It blanks either the stored username and
 * password or, failing that, the stored open id and partner id, then sets the flag so later calls
 * skip the block.
 */
package com.zaltatro.fanxing.core.modul.user.login2;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.prefs.PrefsStore;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;

public class CredentialMigrator {


    public static void migrateLegacyCredentials(Context context) {
        boolean update_6500 = PreferenceUtil.getBoolean("update_6500", false);
        if (!update_6500) {
            try {
                String username = PrefsStore.getValue(context, "KEY_USERNAME");
                String password = PrefsStore.getValue(context, "KEY_PASSWORD");
                String openid = PrefsStore.getValue(context, "KEY_OPEN_ID");
                String partnerId = PrefsStore.getValue(context, "KEY_PARTNER_ID");

                // Only one pair is cleared: with all four values present, the open id and partner
                // id stay.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    PrefsStore.setValue(context, "KEY_USERNAME", "");
                    PrefsStore.setValue(context, "KEY_PASSWORD", "");
                } else if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(partnerId)) {
                    PrefsStore.setValue(context, "KEY_OPEN_ID", "");
                    PrefsStore.setValue(context, "KEY_PARTNER_ID", "");
                }
            } catch (Exception e) {
            }
            // Set even after an exception, so a failed clearing is not retried.
            PreferenceUtil.putBoolean2("update_6500", true);
        }
    }
}
