/*
 * Reports push-message events to a statistics channel, sampled once per process. The first
 * reportPush call fixes sampleState from a configured rate. While it is positive, each call builds
 * a map of device, message and user fields, merges caller extras, logs it as JSON and sends it
 * through CsccReporter.
 */
package com.zaltatro.fx.ums.report;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.statistics.CsccReporter;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;
import com.zaltatro.fanxing.push.entity.PushMsg;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;

public class PushReporter {

    private static final String logTag = PushReporter.class.getSimpleName();
    /**
     * -1 until decided, then 1 to report or 0 to skip; because it is static, the decision lasts
     * for the life of the process.
     */
    private static int sampleState = -1;

    public static void reportPush(String eventId, PushMsg msgEntity, HashMap<String, String> exFields) {
        if (msgEntity != null) {
            initSampleRate();
            if(sampleState > 0) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                String deviceId = AppGlobal.getDeviceId();
                // Stays "0" unless the message's pushTag equals getPushChannel(), in which case it
                // becomes "3".
                String messageChannel = "0";
                String messageGid = msgEntity.gid;
                if (getPushChannel().equals(msgEntity.pushTag)){
                    messageChannel = "3";
                }
                params.put("deviceid", deviceId); //设备ID
                params.put("platformid", "1");//平台id
                params.put("msgid", msgEntity.fx_msgId); //消息ID
                params.put("type", msgEntity.fx_type);//消息类型
                params.put("ext", msgEntity.fx_extras);//透传信息
                params.put("gid", messageGid);//消息group ID
                params.put("mcl", messageChannel);//消息通道 3小米
                params.put("kgid", String.valueOf(UserSession.getKugouId()));//当前用户的酷狗id
                params.put("fxid", String.valueOf(UserSession.getUserId()));//当前用户的繁星id
                params.put("acid", eventId);//事件id
                params.put("acts", String.valueOf(System.currentTimeMillis() / 1000));//事件发生时间 10位时间戳（秒）
                params.put("tkgid", msgEntity.kgId);//目标用户kgid
                params.put("tfxid", msgEntity.fxId);//目标用户fxid
                params.put("rmid", msgEntity.roomId);//房间id
                // Extras are put last, so an extra that reuses a base key such as gid replaces it;
                // empty keys and null values are skipped.
                if (exFields != null) {
                    Set<Entry<String, String>> entrySet = exFields.entrySet();
                    for (Entry<String, String> entry : entrySet) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && value != null) {
                            params.put(key, value);
                        }
                    }
                }
                Logger.info(logTag, "消息上报内容:" + JsonUtils2.toJson(params));
                CsccEntity csccEntity = new CsccEntity(20028, null, params, true, 0);
                CsccReporter.send(csccEntity, false);
            }
        }
    }

    /**
     * Same as the three-argument form, with no extras.
     */
    public static void reportPush(String eventId, PushMsg msgEntity) {
        reportPush(eventId,msgEntity,null);
    }

    /**
     * Fixed tag compared against pushTag to pick the channel code.
     */
    public static String getPushChannel(){
        return "XIAOMI";
    }

    private static void initSampleRate(){
        // The rate is read only once; later calls reuse the stored result even if the config
        // changes.
        if (sampleState < 0){
            // 1.0 is the fallback passed to ConfigHelper, and through shouldSample that value
            // reports every event.
            double pushReportRate = ConfigHelper.getDouble("fx_push_sample_rate", 1.0d);
            if(shouldSample(pushReportRate))
                sampleState = 1;
            else
                sampleState = 0;
        }
    }

    /**
     * Rates at or below 0 never sample and rates at or above 1 always do; in between, nextFloat in
     * [0,1) is compared, so 0.25 passes about a quarter of processes.
     */
    private static boolean shouldSample(double sampleRate) {
        boolean result;
        if (sampleRate <= 0) {
            result = false;
        } else if (sampleRate >= 1) {
            result = true;
        } else {
            Random random = new Random();
            float nextFloat = random.nextFloat();
            if (nextFloat < sampleRate) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

}
