/*
 * Builds the User-Agent string the player sends with its requests, held in one lazily created
 * instance. A prefix of app id, version code and name, SDK version, OS version and device model is
 * built on first use and cached. Every call then appends a user id and the current network type,
 * and the five-argument form adds a per-request tag, request count, byte range and elapsed time.
 * The user id comes from setUserId or, failing that, a random id kept through SPUtils.
 */
package com.zaltatro.svplayer.statistics;

import android.text.TextUtils;

import com.zaltatro.svplayer.VideoCacheEntry;
import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.utils.NetWorkUtils;
import com.zaltatro.svplayer.utils.SPUtils;
import com.zaltatro.svplayer.utils.SystemUtil;
import com.zaltatro.svplayer.worklog.WorkLog;

import java.util.Random;

/**
 * UserAgent
 */

public class UserAgentConfig {
    private static final String TAG = "UserAgentConfig";
//    User-Agent:[应用信息]:[SDK信息]:[TAG信息]:[SERVER信息]
//
//    应用信息
//    格式:应用信息:分割符:SDK版本信息
//    应用信息
//    AP:App id:VC:versionCode:VN:versionName:
//    SDK版本信息
//    SC:1:SV:系统版本:SM:系统机型:
//    分割符
//            :
//
//    SERVER信息
//    U:用户id
//    N:网络类型
//
//    TAG信息
//    [T:tag值:C:请求次数:S:start postion:E:end position:L:消耗时间
//] :

    //分隔符 sdk 版本控制sdk升级修改这里即可，当前版本为1
    private static final String SEPARATOR = WorkLog.SEPARATOR;
    private static final int SDK_VERSION_CODE = 1;

    private static final String SEPARATOR_KEY_VALUE = ":";

    /**
     * Shared by setUserId and getUserAgent, so each reads the id the other stored.
     */
    private static final String KEY_USER_ID = "key_user_id";

    //UserAgent 需要拼接的userId,不设置用随机生成的userId
    private String mUserId = "";

    /**
     * Null or empty ids are ignored and the current id is kept. A valid id is stored only when the
     * app context exists; otherwise it lives in this instance alone. Because getUserAgent
     * generates an id only while mUserId is empty, calling this first means no random id is made.
     */
    public void setUserId(String userId){
        if(!TextUtils.isEmpty(userId)) {
            mUserId = userId;
            if(VideoCacheEntry.sAppContext != null) {

                SPUtils.put(VideoCacheEntry.sAppContext, KEY_USER_ID, mUserId);
                PlayerLog.e(TAG, "setUserId put KEY_USER_ID: " + mUserId);
            }
        }
    }

    //UserAgent 只创建一次
    private String UserAgent = null;

    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * JVM class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static UserAgentConfig instance = new UserAgentConfig();

    }

    private UserAgentConfig(){}

    public static UserAgentConfig getInstance() {
        return SingletonHolder.instance;
    }

    public String getUserAgent(){
        // App and system values are read on the first call that finds UserAgent empty and reused
        // afterwards, so later changes to them do not appear.
        if(TextUtils.isEmpty(UserAgent)) {
            AppBulidConfig appConfig = AppBulidConfig.getInstance();

            PlayerLog.i(TAG, " AppBulidConfig: " + AppBulidConfig.getInstance().toString());
            synchronized (UserAgentConfig.class) {
                StringBuilder sb = new StringBuilder();
                sb.append("AP:");
                sb.append(appConfig.getShortApplicatinId());
                sb.append(SEPARATOR);
                sb.append("VC:");
                sb.append(appConfig.getVersionCode());
                sb.append(SEPARATOR);
                sb.append("VN:");
                sb.append(appConfig.getVersionName());
                sb.append(SEPARATOR);
                sb.append("SC:");
                sb.append(SDK_VERSION_CODE);
                sb.append(SEPARATOR);
                sb.append("SV:");
                sb.append(SystemUtil.getSystemVersion());
                sb.append(SEPARATOR);
                sb.append("SM:");
                sb.append(SystemUtil.getSystemModel());
                sb.append(SEPARATOR);

                // The cached prefix ends with SEPARATOR, so the U: field appended below follows it
                // directly.
                UserAgent = sb.toString();
            }

            PlayerLog.i(TAG, " UserAgent: " + UserAgent);
        }

        if(TextUtils.isEmpty(mUserId)) {
            //初始化UserId,如果有sp缓存,读取出之前生成的
            mUserId = getRandomString(10);
            if(VideoCacheEntry.sAppContext != null) {
                //如果之前有sp缓存就读取到；没有缓存就生成存入sp
                mUserId = (String) SPUtils.get(VideoCacheEntry.sAppContext, KEY_USER_ID, mUserId);
                SPUtils.put(VideoCacheEntry.sAppContext, KEY_USER_ID, mUserId);
                PlayerLog.i(TAG, "getUserAgent put KEY_USER_ID: " + mUserId);
            }else{
                PlayerLog.e(TAG, "error: getUserAgent VideoCacheEntry.sAppContext is null error ");
            }
        }

        // Only the prefix is cached; user id and network type are appended on every call, joined
        // by a space rather than SEPARATOR, so a network change shows on the next request.
        String result = UserAgent;
        StringBuilder sb = new StringBuilder();
        sb.append("U:");
        sb.append(mUserId);
        //添加userId
        sb.append(" ");
        sb.append("N:");
        sb.append(NetWorkUtils.getNetworkType());
        //添加网络类型

        result += sb.toString();

        return result;
    }


    /**
     * 构建请求的UserAgent
     * @param tag 阶段标识
     * @param httpRequestCount http请求次数
     * @param startPostion 请求数据起始点
     * @param endPostion  请求数据结束点
     * @param useTime  此次请求耗时
     */
    public String getUserAgent(String tag,long httpRequestCount,long startPostion,long endPostion,long useTime){
        // Appends T:, C:, S:, E: and L: fields in that order, each preceded by SEPARATOR. For
        // example, tag "play", count 2, range 0 to 1023 and 35 ms end with T:play, C:2, S:0,
        // E:1023 and L:35. Every call logs the full result.
        StringBuilder sb = new StringBuilder();
        sb.append(getUserAgent());

        sb.append(SEPARATOR);

        sb.append("T:");
        sb.append(tag);

        sb.append(SEPARATOR);
        sb.append("C:");
        sb.append(httpRequestCount);

        sb.append(SEPARATOR);
        sb.append("S:");
        sb.append(startPostion);

        sb.append(SEPARATOR);
        sb.append("E:");
        sb.append(endPostion);

        sb.append(SEPARATOR);
        sb.append("L:");
        sb.append(useTime);

        String result = sb.toString();

        PlayerLog.i(TAG,"UserAgent: "+result);
        return result;
    }

    /**
     * Picks each character uniformly from the 62 letters and digits in str using a new Random; a
     * length of zero or less yields an empty string.
     */
    public static String getRandomString(int length){
        String str="zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            int number=random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
