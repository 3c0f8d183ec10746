package com.zaltatro.fanxing.modul.me.support;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.modul.me.entity.MessageContentModel;

import java.util.ArrayList;
import java.util.List;

import com.zaltatro.shortvideo.common.helper.PreferenceUtil;

/**
 * Handler, 将会处理登陆状态(如果有登录，缓存ID会添加后缀)、过滤消息类型(只保留可接受的消息)、存入缓存(3个月期限这会再清理缓存)，
 * 之后再调用回调函数
 */
class MessageCache$1 extends BaseProtocol.ListHandler<MessageContentModel> {
    MessageCache cache;
    MessageCache.LoadCallback loadCallback;

    @Override
    public void onNetworkError() {
        if (loadCallback != null) {
            loadCallback.onNetworkError();
        }
    }

    @Override
    public void onFail(Integer errorCode, String error) {
        if (loadCallback != null) {
            loadCallback.onFail(isFromCache(), errorCode, error);
        }
    }

    @Override
    public void onList(List<MessageContentModel> data) {
        if (data != null && data.size() > 0) {
            List<MessageContentModel> processedData = new ArrayList<>();
            for (MessageContentModel msg : data) {
                if (MessageCache.access$4400(cache, msg)) {
                    processedData.add(msg);
                }
            }
            if (processedData.size() > 0) {
                MessageContentModel model = processedData.get(0);
                cache.lastMsgTime = model.getTime() + 1000L;
                PreferenceUtil.putLong2("LAST_MSG_END_TIME", cache.lastMsgTime);
                cache.messages.addAll(0, processedData);
                MessageCache.access$4300(cache, cache.messages);
            }
        }
        if (loadCallback != null) {
            loadCallback.onLoaded(cache.messages, isFromCache(), getLastUpdateTime());
        }
    }
}
