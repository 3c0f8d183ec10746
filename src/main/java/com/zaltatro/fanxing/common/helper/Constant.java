/*
 * Tracks events that happen on the app's first day of use, persisting them through SpUtils so they
 * survive restarts, and also stores two push-related strings. The enum's single constant is a
 * singleton whose constructor reloads saved state. It first reads the first start time and the two
 * enter-room flags. If the day of the first start has already passed, it deletes the stored
 * per-user lists and login flags; otherwise, including when no first start is recorded yet, it
 * loads them into memory. appStart must run for anything to be tracked, because userRegister and
 * the enter-room methods record only while the current time falls on the same local day as that
 * first start. Lists of user ids are kept as JSON array strings.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * 基本常量
 */
public enum Constant {
    /**
     * A single enum constant gives one shared instance; its constructor runs once when the enum
     * class is initialized, so AppGlobal must already have an application at that point.
     */
    INSTANCE;
    /**
     * -1 marks that no first start time has been stored yet; mFirstStartTime starts at and is
     * compared against it.
     */
    public static final long DEFAULT_INVAILD_VALUE = -1;
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; this fits in an int before widening to long.
     */
    public static final long MILLIS_IN_DAY = 24*60*60*1000;
    public static final int SECONDS_IN_DAY = 24*60*60;
    
    // 第一次启动时间
    public static final String KEY_FIRST_START_TIME = "KEY_FIRST_START_TIME";
    // 第一次启动当天进入过直播房间
    public static final String KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM = "KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM";
    // 第一次启动当天进入过移动直播间
    public static final String KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM = "KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM";
    // 第一次启动当天用户登录进入过直播房间
    public static final String KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER = "KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER";
    // 第一次启动当天用户登录进入过移动直播间
    public static final String KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER = "KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER";
    // 第一次启动当天注册过的用户
    public static final String KEY_FIRST_START_REGISTER_USER = "KEY_FIRST_START_REGISTER_USER";
    // 第一次启动当天进入过直播间的注册用户
    public static final String KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER = "KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER";
    // 第一次启动当天进入过移动直播间的注册用户
    public static final String KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER = "KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER";

    /**
     * Size limit checked by userRegister before it appends another registered user id.
     */
    public static final int DEFAUT_MAX_SIZE = 100;

    // 推送类型
    public static final String KEY_PUSH_TYPE = "KEY_PUSH_TYPE";

    // 推送保活类型
    public static final String KEY_PUSH_KEEP_TYPE = "KEY_PUSH_KEEP_TYPE";
    /**
     * In-memory copies of the stored values: a timestamp, once-only flags, and lists of user ids,
     * so checks avoid reading storage each time.
     */
    private long mFirstStartTime = -1;
    private boolean mUploadFirstStartLiveRoom = false;
    private boolean mUploadFirstStartMobileLiveRoom = false;
    private ArrayList<Long> mFirstStartRegisterUsers = new ArrayList<Long>();;
    private ArrayList<Long> mFirstStartRegisterUploadLiveRoomUsers = new ArrayList<Long>();;
    private ArrayList<Long> mFirstStartRegisterUploadMobileLiveRoomUsers = new ArrayList<Long>();;
    private boolean mUploadFirstStartLoginLiveRoom = false;
    private boolean mUploadFirstStartLoginMobileLiveRoom = false;
    private Context mContext = AppGlobal.getApplication();
    
    public static final int TYPE_ENTER_LIVE_ROOM = 1;
    public static final int TYPE_ENTER_MOBILE_LIVE_ROOM = 2;
    
    Constant() {
        // The cast to Long holds for a missing key because the default value is a long and is
        // boxed as Long.
        mFirstStartTime = (Long) SpUtils.get(mContext, KEY_FIRST_START_TIME, DEFAULT_INVAILD_VALUE);
        mUploadFirstStartLiveRoom = (Boolean) SpUtils.get(
                mContext, KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM, false);
        mUploadFirstStartMobileLiveRoom = (Boolean) SpUtils.get(
                mContext, KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM, false);
        // Clearing applies only when a first start exists and falls on an earlier day; the
        // in-memory lists then stay empty. The two enter-room flags read above are not removed
        // here.
        if (mFirstStartTime != DEFAULT_INVAILD_VALUE
                && !isSameDayOfMillis(mFirstStartTime,
                        System.currentTimeMillis())) {
            SpUtils.remove(mContext, KEY_FIRST_START_REGISTER_USER);
            SpUtils.remove(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER);
            SpUtils.remove(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER);
            SpUtils.remove(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER);
            SpUtils.remove(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER);
        } else {
            // An empty default parses to an empty list, so a missing key adds nothing.
            String fisrtStartRegisterUserValue = (String) SpUtils.get(mContext,
                    KEY_FIRST_START_REGISTER_USER, "");
            mFirstStartRegisterUsers
                    .addAll(getLongArrayFromString(fisrtStartRegisterUserValue));
            String firstStartRegisterUploadLiveRoomUserValue = (String) SpUtils
                    .get(mContext, KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER, "");
            String firstStartRegisterUploadMobileLiveRoomUserValue = (String) SpUtils
                    .get(mContext, KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER, "");
            mFirstStartRegisterUploadLiveRoomUsers
                    .addAll(getLongArrayFromString(firstStartRegisterUploadLiveRoomUserValue));
            mFirstStartRegisterUploadMobileLiveRoomUsers
                    .addAll(getLongArrayFromString(firstStartRegisterUploadMobileLiveRoomUserValue));
            mUploadFirstStartLoginLiveRoom = (Boolean) SpUtils.get(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER, false);
            mUploadFirstStartLoginMobileLiveRoom = (Boolean) SpUtils.get(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER, false);
        }
    }

    /**
     * Stores the time only on the very first call ever; later launches load it in the constructor
     * and so skip this.
     */
    public void appStart() {
        if (mFirstStartTime == DEFAULT_INVAILD_VALUE) {
            mFirstStartTime = System.currentTimeMillis();
            SpUtils.put(mContext, KEY_FIRST_START_TIME, mFirstStartTime);
        }
    }

    /**
     * Adds the id only on the first start day, only once per id, and only while the list size is
     * within DEFAUT_MAX_SIZE. The whole list is rewritten to storage as a JSON string each time.
     */
    public void userRegister(long fanxingId) {
        if (mFirstStartTime != DEFAULT_INVAILD_VALUE
                && isSameDayOfMillis(mFirstStartTime,
                        System.currentTimeMillis())
                && !mFirstStartRegisterUsers.contains(fanxingId)
                && mFirstStartRegisterUsers.size() <= DEFAUT_MAX_SIZE) {
            mFirstStartRegisterUsers.add(fanxingId);
            SpUtils.put(mContext, KEY_FIRST_START_REGISTER_USER,
                    getStringFromLongArray(mFirstStartRegisterUsers));
        }
    }
    
    /**
     * Sets each once-only flag at most once, and writes to storage only when a value changes.
     * Outside the first start day, or for a type other than 1 or 2, nothing happens.
     */
    private void doEnterRoom(int type) {
        if (mFirstStartTime != DEFAULT_INVAILD_VALUE
                && isSameDayOfMillis(mFirstStartTime,
                        System.currentTimeMillis())) {
            if(type == TYPE_ENTER_LIVE_ROOM) {
                if (!mUploadFirstStartLiveRoom) {
                    mUploadFirstStartLiveRoom = true;
                    SpUtils.put(mContext,
                            KEY_UPLOAD_FIRST_START_ENTER_LIVE_ROOM, true);
                }
                if (UserSession.isLoggedIn()) {
                    long userId =  UserSession.getUserId();
                    if(!mUploadFirstStartLoginLiveRoom) {
                        mUploadFirstStartLoginLiveRoom = true;
                        SpUtils.put(mContext, KEY_FIRST_START_LOGIN_UPLOAD_LIVE_ROOM_USER, true);                        
                    }
                    // Only users added by userRegister are tracked here; for example, if user 42
                    // registered today and then enters a live room, 42 is added once, and later
                    // entries by 42 change nothing.
                    if (mFirstStartRegisterUsers.contains(userId)
                            && !mFirstStartRegisterUploadLiveRoomUsers
                                    .contains(userId)) {
                        mFirstStartRegisterUploadLiveRoomUsers.add(userId);
                        SpUtils.put(mContext,
                                KEY_FIRST_START_REGISTER_UPLOAD_LIVE_ROOM_USER,
                                getStringFromLongArray(mFirstStartRegisterUploadLiveRoomUsers));
                    }
                }
            } else if(type == TYPE_ENTER_MOBILE_LIVE_ROOM){
                if(!mUploadFirstStartMobileLiveRoom) {
                    mUploadFirstStartMobileLiveRoom = true;
                    SpUtils.put(mContext, KEY_UPLOAD_FIRST_START_ENTER_MOBILE_LIVE_ROOM, true);
                }
                if (UserSession.isLoggedIn()) {
                    long userId =  UserSession.getUserId();
                    if(!mUploadFirstStartLoginMobileLiveRoom) {
                        mUploadFirstStartLoginMobileLiveRoom = true;
                        SpUtils.put(mContext, KEY_FIRST_START_LOGIN_UPLOAD_MOBILE_LIVE_ROOM_USER, true);                        
                    }
                    if (mFirstStartRegisterUsers.contains(userId)
                            && !mFirstStartRegisterUploadMobileLiveRoomUsers
                                    .contains(userId)) {
                        mFirstStartRegisterUploadMobileLiveRoomUsers.add(userId);
                        SpUtils.put(mContext,
                                KEY_FIRST_START_REGISTER_UPLOAD_MOBILE_LIVE_ROOM_USER,
                                getStringFromLongArray(mFirstStartRegisterUploadMobileLiveRoomUsers));
                    }
                }
            }
            
        }
    }

    public void enterLiveRoom() {
        doEnterRoom(TYPE_ENTER_LIVE_ROOM);
    }
    
    public void enterMobileLiveRoom() {
        doEnterRoom(TYPE_ENTER_MOBILE_LIVE_ROOM);
    }
    
    /**
     * Stored as given; getPushType returns "" when nothing was saved.
     */
    public void setPushType(String type){
        SpUtils.put(mContext, KEY_PUSH_TYPE, type);
    }

    public String getPushType(){
        return (String) SpUtils.get(mContext, KEY_PUSH_TYPE, "");
    }
    public void setPushKeepType(String keepType){
        SpUtils.put(mContext, KEY_PUSH_KEEP_TYPE, keepType);
    }

    public String getPushKeepType(){
        return (String) SpUtils.get(mContext, KEY_PUSH_KEEP_TYPE, "");
    }

    /**
     * Parses text like "[1,2]" into [1, 2]. Null or empty input yields an empty list. If parsing
     * fails partway, the error is logged and any ids read before the failure are still returned.
     */
    private ArrayList<Long> getLongArrayFromString(String value) {
        ArrayList<Long> results = new ArrayList<Long>();
        if (value != null && !TextUtils.isEmpty(value)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(value);
                for (int i = 0; i < jsonArray.length(); i++) {
                    results.add(jsonArray.getLong(i));
                }
            } catch (Exception e) {
                Logger.error("getLongArrayFromString fail", e);
            }
        }
        return results;
    }

    /**
     * The inverse of getLongArrayFromString: for example, [5, 7] becomes "[5,7]". Null elements
     * are skipped, and a null or empty list gives "".
     */
    private String getStringFromLongArray(ArrayList<Long> userIds) {
        String result = "";
        if (userIds != null && !userIds.isEmpty()) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray();
            for (Long userId : userIds) {
                if (userId != null) {
                    jsonArray.put(userId);
                }
            }
            if (jsonArray.length() != 0)
                result = jsonArray.toString();
            } catch (Exception e) {
                Logger.error("getStringFromLongArray fail", e);
            }
        }
        return result;
    }

    /**
     * Both checks must pass: the two times must be less than a day apart and must map to the same
     * local day index. For example, 23:00 and 01:00 the next morning are only 2 hours apart, but
     * their day indexes differ, so the result is false.
     */
    public static boolean isSameDayOfMillis(final long ms1, final long ms2) {
        final long interval = ms1 - ms2;
        return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY
                && toDay(ms1) == toDay(ms2);
    }

    /**
     * Adds the default zone's offset at that instant, including daylight saving, to the UTC
     * millis, then integer-divides by a day to get a local day number.
     */
    private static long toDay(long millis) {
        return (millis + TimeZone.getDefault().getOffset(millis))
                / MILLIS_IN_DAY;
    }
}
