package com.zaltatro.shortvideoapp.module.msgcenter.manager;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.MessagePullRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMsgSaveEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCountChangedEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgDataChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

/**
 * Static, per-user cache of message-center counts and previews. It is stored through SpUtils under
 * "msg.center.save.key." followed by the kugouId.
 */
public class MsgCenterManager {

    /**
     * Kept in memory only and never persisted. pullOfflineMessages recomputes it from the total
     * count.
     */
    private static boolean showRedPoint = false;

    public static boolean isRedPointShown() {
        return showRedPoint;
    }

    public static void setRedPointShown(boolean showRedPoint) {
        MsgCenterManager.showRedPoint = showRedPoint;
    }

    public static SVMsgSaveEntity saveEntity = null;

    public static SVMsgSaveEntity getSaveEntity() {
        // Reloads when nothing is cached or the cache belongs to a different kugouId. It never
        // returns null: missing or unparseable data yields a fresh entity for the current user.
        if (saveEntity == null || saveEntity.kugouId != UserSession.getKugouId()) {
            String key = "msg.center.save.key." + UserSession.getKugouId();
            String oldSaveString = (String) SpUtils.get(AppGlobal.getApplication(), key, "");
            SVMsgSaveEntity oldSaveEntity = null;
            if (!TextUtils.isEmpty(oldSaveString)) {
                oldSaveEntity = parseSaveEntity(oldSaveString);
            }
            if (oldSaveEntity == null) {
                oldSaveEntity = new SVMsgSaveEntity(UserSession.getKugouId());

            }
            saveEntity = oldSaveEntity;
        }
        return saveEntity;
    }

    /**
     * Any parse exception is printed and turned into null, which getSaveEntity treats as "no
     * stored data".
     */
    private static SVMsgSaveEntity parseSaveEntity(String data) {
        SVMsgSaveEntity entity;
        try {
            entity = JsonUtils2.fromJson(data, SVMsgSaveEntity.class);
        } catch (Exception e) {
            entity = null;
            e.printStackTrace();
        }


        return entity;

    }

    /**
     * Type codes: 1 likes, 2 comments, 3 focus, 4 costar, 5 zhushou, 8 atme. Unknown types change
     * nothing and skip the save.
     */
    public static void clearCount(int type) {
        SVMsgSaveEntity oldSaveEntity = getSaveEntity();
        if (oldSaveEntity == null) {
            return;
        }
        boolean needSave = true;
        switch (type) {
            case 1:
                oldSaveEntity.getLikes().count = 0;
                break;
            case 2:
                oldSaveEntity.getComments().count = 0;
                break;
            case 3:
                oldSaveEntity.getFocus().count = 0;
                break;
            case 4:
                oldSaveEntity.getCostar().count = 0;
                break;
            case 5:
                oldSaveEntity.getZhushou().count = 0;
                break;
            case 6:
                // Type 6 saves without clearing any count.
                break;
            case 8:
                oldSaveEntity.getAtme().count = 0;
                break;
            default:
                needSave = false;
                break;

        }
        if (needSave) {
            saveToLocal();
        }
    }

    /**
     * 更新内存中的消息数量，数量+1；列表中插入消息，只处理属性是更新时新消息的时候的插入
     */
    public static void addMessageAndNotify(int type, MsgContentEntity entity, long latest_time) {
        // The red point is raised and the event posted only when insertMessage accepts the entity,
        // that is, when it is not null.
        boolean insertMsg = insertMessage(type, entity, latest_time, true);
        if (insertMsg) {
            MsgCenterManager.setRedPointShown(true);
            //通知小红点show
            EventBus.getDefault().post(new MsgCountChangedEvent());
        }
    }

    /**
     * 更新内存中的消息数量，数量+1；列表中插入消息，只处理属性是更新时新消息的时候的插入
     */
    public static boolean insertMessage(int type, MsgContentEntity entity, long latest_time, boolean addCount) {
        if (entity == null) {
            return false;
        }
        SVMsgSaveEntity oldSaveEntity = getSaveEntity();
        switch (type) {
            case 1:
                SVOfflineMsgEntity likeMsgEntity = oldSaveEntity.getLikes();

                //只缓存前5条，其他的直接删除
                Iterator<MsgContentEntity> iterator1 = likeMsgEntity.getItems().iterator();
                int count1 = 0;
                while (iterator1.hasNext()) {
                    MsgContentEntity oldEntity = iterator1.next();
                    //如果从新消息列表里面找到一个旧的重复项，移除（移除重复项）
                    if (oldEntity != null && TextUtils.equals(oldEntity.nick_name, entity.nick_name)) {
                        iterator1.remove();
                        continue;
                    }

                    if (count1 >= 4) {
                        iterator1.remove();
                    }
                    count1++;
                }

                // The count rises only when addCount is true. latest_time and the list change
                // either way.
                likeMsgEntity.count += (addCount ? 1 : 0);
                likeMsgEntity.latest_time = latest_time;
                likeMsgEntity.getItems().add(0, entity);
                break;
            case 2:
                SVOfflineMsgEntity commentMsgEntity = oldSaveEntity.getComments();
                // Comments, costar, zhushou and atme keep only the latest message.
                commentMsgEntity.getItems().clear();
                commentMsgEntity.getItems().add(entity);
                commentMsgEntity.count += (addCount ? 1 : 0);
                commentMsgEntity.latest_time = latest_time;
                break;
            case 3:
                SVOfflineMsgEntity focusMsgEntity = oldSaveEntity.getFocus();

                //只缓存前5条，其他的直接删除
                Iterator<MsgContentEntity> iterator3 = focusMsgEntity.getItems().iterator();
                int count3 = 0;
                while (iterator3.hasNext()) {
                    MsgContentEntity oldEntity = iterator3.next();
                    if (oldEntity != null && TextUtils.equals(oldEntity.nick_name, entity.nick_name)) {
                        iterator3.remove();
                        continue;
                    }

                    if (count3 >= 4) {
                        iterator3.remove();
                    }
                    count3++;
                }

                focusMsgEntity.count += (addCount ? 1 : 0);
                focusMsgEntity.latest_time = latest_time;
                focusMsgEntity.getItems().add(0, entity);
                break;
            case 4:
                SVOfflineMsgEntity costarMsgEntity = oldSaveEntity.getCostar();
                costarMsgEntity.getItems().clear();
                costarMsgEntity.getItems().add(entity);
                costarMsgEntity.count += (addCount ? 1 : 0);
                costarMsgEntity.latest_time = latest_time;
                break;
            case 5:
                SVOfflineMsgEntity zhushouMsgEntity = oldSaveEntity.getZhushou();
                zhushouMsgEntity.getItems().clear();
                zhushouMsgEntity.getItems().add(entity);

                zhushouMsgEntity.count += (addCount ? 1 : 0);
                zhushouMsgEntity.latest_time = latest_time;
                break;
            case 8:
                SVOfflineMsgEntity atmeMsgEntity = oldSaveEntity.getAtme();
                atmeMsgEntity.getItems().clear();
                atmeMsgEntity.getItems().add(entity);
                atmeMsgEntity.count += (addCount ? 1 : 0);
                atmeMsgEntity.latest_time = latest_time;
                break;
        }
        saveToLocal();

        return true;
    }

    /**
     * 获取消息数量
     */
    public static int getTotalCount() {
        SVMsgSaveEntity oldSaveEntity = getSaveEntity();
        if (oldSaveEntity == null) {
            return 0;
        }
        int totalCount = 0;

        SVOfflineMsgEntity likes = oldSaveEntity.getLikes();
        totalCount += likes.count;

        SVOfflineMsgEntity comments = oldSaveEntity.getComments();
        totalCount += comments.count;

        SVOfflineMsgEntity focus = oldSaveEntity.getFocus();
        totalCount += focus.count;

        SVOfflineMsgEntity costar = oldSaveEntity.getCostar();
        totalCount += costar.count;

        SVOfflineMsgEntity zhushou = oldSaveEntity.getZhushou();
        totalCount += zhushou.count;

        SVOfflineMsgEntity atme = oldSaveEntity.getAtme();
        totalCount += atme.count;

        return totalCount;
    }

    /**
     * 保存消息到本地
     */
    public static void saveToLocal() {
        try {
            SVMsgSaveEntity oldEntity = getSaveEntity();
            String key = "msg.center.save.key." + oldEntity.kugouId;
            // parseSaveEntity reads this string back as JSON, so toString must keep producing JSON
            // that fromJson accepts.
            String data = oldEntity.toString();

            SpUtils.put(AppGlobal.getApplication(), key, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并或者替换消息数据
     */
    public static void mergeEntity(boolean isReplace, SVMsgSaveEntity newEntity) {
        if (newEntity == null) {
            return;
        }

        SVMsgSaveEntity oldEntity = getSaveEntity();
        if (oldEntity == null) {
            saveEntity = newEntity;
            return;
        }
        // The second flag is true only for likes and focus, the two lists insertMessage keeps at
        // several entries.
        oldEntity.getLikes().update(isReplace, true, newEntity.getLikes());
        oldEntity.getComments().update(isReplace, false, newEntity.getComments());
        oldEntity.getFocus().update(isReplace, true, newEntity.getFocus());
        oldEntity.getCostar().update(isReplace, false, newEntity.getCostar());
        oldEntity.getZhushou().update(isReplace, false, newEntity.getZhushou());
        oldEntity.getAtme().update(isReplace, false, newEntity.getAtme());
        // Posted after the merge so subscribers read the merged data.
        EventBus.getDefault().post(new MsgDataChangedEvent());
    }

    /**
     * 拉取消息
     */
    public static void pullOfflineMessages(final long kugouId) {
        MessagePullRequest pullOfflineProtocol = new MessagePullRequest(AppGlobal.getApplication());
        pullOfflineProtocol.pullMessages(kugouId, new BaseProtocol.ClassObjectHandler<SVMsgSaveEntity>() {
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onObject(SVMsgSaveEntity svMsgSaveEntity) {
                if (svMsgSaveEntity != null) {
                    // Stamps the requested kugouId so the save key and getSaveEntity's user check
                    // agree with this user.
                    svMsgSaveEntity.kugouId = kugouId;
                    MsgCenterManager.mergeEntity(true, svMsgSaveEntity);
                    MsgCenterManager.saveToLocal();
                    // Set after merging and saving, so the red point reflects the merged total.
                    MsgCenterManager.setRedPointShown(MsgCenterManager.getTotalCount() <= 0 ? false : true);
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });

    }
}
