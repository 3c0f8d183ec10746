package com.zaltatro.shortvideoapp.module.atuser.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The users each account mentioned last (newest first, at most MAX_RECENT), kept in preferences
 * so the at-user screen can offer them first.
 */
public class AtUserManager {

    public static final int MAX_RECENT = 10;
    private static final String PREFS = "sv_at_user_recent";

    private static volatile AtUserManager instance;

    public static AtUserManager getInstance() {
        if (instance == null) {
            synchronized (AtUserManager.class) {
                if (instance == null) {
                    instance = new AtUserManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = AppGlobal.getApplication();
        return context != null ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE) : null;
    }

    /** Puts the users just mentioned in front of the account's recent list. */
    public synchronized void saveAtUsers(long accountId, List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> recent = getAtUsers(accountId);
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> merged =
                new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : users) {
            if (user != null && !contains(merged, user.kugou_id)) {
                merged.add(user);
            }
        }
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity user : recent) {
            if (user != null && !contains(merged, user.kugou_id)) {
                merged.add(user);
            }
        }
        while (merged.size() > MAX_RECENT) {
            merged.remove(merged.size() - 1);
        }
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(String.valueOf(accountId), new Gson().toJson(merged)).apply();
        }
    }

    public synchronized List<SVMineFansFollowListEntity.SVMineFansFollowEntity> getAtUsers(long accountId) {
        SharedPreferences prefs = prefs();
        String json = prefs != null ? prefs.getString(String.valueOf(accountId), null) : null;
        List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json,
                        new TypeToken<List<SVMineFansFollowListEntity.SVMineFansFollowEntity>>() {
                        }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        return list != null ? list : new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    }

    public synchronized void clear(long accountId) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(String.valueOf(accountId)).apply();
        }
    }

    private static boolean contains(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list, long kugouId) {
        Iterator<SVMineFansFollowListEntity.SVMineFansFollowEntity> it = list.iterator();
        while (it.hasNext()) {
            if (it.next().kugou_id == kugouId) {
                return true;
            }
        }
        return false;
    }
}
