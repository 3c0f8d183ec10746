package com.zaltatro.fanxing.core.modul.user.login2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.modul.user.entity.RecentUserInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The accounts that logged in on this device with a password (at most {@link #MAX_USERS}, the
 * latest first), kept in SharedPreferences "fx_recent_users" so the login screen can offer them.
 */
public final class RecentUserStore {

    public static final int MAX_USERS = 5;
    private static final String PREFS = "fx_recent_users";
    private static final String KEY = "users";

    private RecentUserStore() {
    }

    private static SharedPreferences prefs() {
        Context context = AppGlobal.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The saved accounts, latest first; null when there are none. */
    public static synchronized List<RecentUserInfo> getRecentUsers() {
        List<RecentUserInfo> users = load();
        return users.isEmpty() ? null : users;
    }

    /** Saves (or moves to the front) an account; a null or empty password keeps the saved one. */
    public static synchronized void saveRecentUser(String username, String md5Password) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        List<RecentUserInfo> users = load();
        String keptPassword = null;
        for (int i = users.size() - 1; i >= 0; i--) {
            if (username.equals(users.get(i).getUsername())) {
                keptPassword = users.get(i).getMd5Password();
                users.remove(i);
            }
        }
        String pwd = TextUtils.isEmpty(md5Password) ? keptPassword : md5Password;
        users.add(0, new RecentUserInfo(username, pwd, System.currentTimeMillis()));
        while (users.size() > MAX_USERS) {
            users.remove(users.size() - 1);
        }
        save(users);
    }

    public static synchronized void removeRecentUser(String username) {
        List<RecentUserInfo> users = load();
        for (int i = users.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(username, users.get(i).getUsername())) {
                users.remove(i);
            }
        }
        save(users);
    }

    private static List<RecentUserInfo> load() {
        List<RecentUserInfo> users = new ArrayList<RecentUserInfo>();
        SharedPreferences sp = prefs();
        String text = sp == null ? null : sp.getString(KEY, null);
        if (TextUtils.isEmpty(text)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                users.add(new RecentUserInfo(o.optString("username"), o.optString("pwd", ""),
                        o.optLong("time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(users);
        return users;
    }

    private static void save(List<RecentUserInfo> users) {
        SharedPreferences sp = prefs();
        if (sp == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (RecentUserInfo u : users) {
                JSONObject o = new JSONObject();
                o.put("username", u.getUsername());
                if (u.getMd5Password() != null) {
                    o.put("pwd", u.getMd5Password());
                }
                o.put("time", u.getLastLoginTime() == null ? 0L : u.getLastLoginTime());
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sp.edit().putString(KEY, array.toString()).apply();
    }
}
