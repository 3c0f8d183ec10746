/*
 * Fetches topic lists from the server and turns the JSON array response into TopicEntity objects,
 * each with an optional list of audio id and hash pairs. loadTopics parses inline and keeps the
 * result in the topics field. searchTopics hands the parsing to the nested TopicLoadCallback,
 * which applies the same rules but stores nothing. Both report through TopicCallback:
 * onTopicsLoaded with a list, or onLoadFailed on a network error, a server failure or malformed
 * JSON.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.controller.TopicProvider;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicItemsRequest;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicSearchRequest;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicProviderImpl implements TopicProvider{
    /**
     * Result of the latest loadTopics: the parsed list after success, possibly empty, and null
     * after any failure. searchTopics never writes it.
     */
    private List<TopicEntity> topics;

    @Override
    public void loadTopics(final int audioId, final TopicCallback callback) {
        new TopicItemsRequest(AppGlobal.getApplication()).getTopicItems(true, audioId, new BaseProtocol.ProtocolCallback(){

            @Override
            public void onSuccess(String resp) {
                try {
                    // TextUtils.isEmpty treats null and "" alike, so either one yields an empty
                    // list. A whitespace-only body is not empty, so it reaches the JSONArray
                    // parser, which throws, and the load ends in onFail.
                    if (TextUtils.isEmpty(resp)){
                        topics = new ArrayList<>();
                    } else {
                        JSONArray array = new JSONArray(resp);
                        if (array.length() == 0) {
                            topics = new ArrayList<>();
                        } else {
                            // Entries go into a local list that replaces topics only after the
                            // whole array has parsed, so the field never holds a partial list.
                            List<TopicEntity> _topics = new ArrayList<>();
                            for (int index = 0 ; index < array.length() ; index++) {
                                JSONObject topic = array.getJSONObject(index);
                                // "audios" is optional. audioInfos is created only when the first
                                // audio arrives, so a missing key and an empty array both leave it
                                // null rather than empty.
                                JSONArray audios = topic.optJSONArray("audios");
                                List<TopicEntity.AudioInfo> audioInfos = null;
                                if (audios != null) {
                                    for (int audioIndex = 0; audioIndex < audios.length(); audioIndex++) {
                                        JSONObject audio = audios.getJSONObject(audioIndex);
                                        // optInt and optString fall back to defaults instead of
                                        // throwing, so an audio without audio_id or hash still
                                        // produces an entry.
                                        TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(audio.optInt("audio_id"), audio.optString("hash"));
                                        if (audioInfos == null){
                                            audioInfos = new ArrayList<>();
                                        }
                                        audioInfos.add(audioInfo);
                                    }
                                }
                                // getString throws JSONException when id, title or mark is
                                // missing, so one incomplete topic fails the whole load through
                                // the catch below.
                                TopicEntity entity = new TopicEntity(topic.getString("id"),
                                        topic.getString("title"), topic.getString("mark"),
                                        audioInfos);
                                _topics.add(entity);
                            }
                            topics = _topics;
                        }
                    }

                    Logger.log("ITopicProvider", "LOAD SUCCEED . notify.");
                    // callback may be null. In that case topics is still updated.
                    if (callback != null) callback.onTopicsLoaded(topics);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors reuse the server-failure path with code -1 and an empty
                    // message, so topics ends up null and the callback gets onLoadFailed with "".
                    onFail(-1, "");
                }
            }

            @Override
            public void onNetworkError() {
                topics = null;
                Logger.log("ITopicProvider", "LOAD FAILED(onNetworkError) . notify.");
                if (callback != null) callback.onLoadFailed("网络连接错误");
            }

            @Override
            public void onFail(Integer errCode, String errStr) {
                topics = null;
                Logger.log("ITopicProvider", "LOAD FAILED(" + errStr + ") . notify.");
                if (callback != null) callback.onLoadFailed(errStr);
            }
        });
    }

    @Override
    public void searchTopics(String search, int audioId, final TopicCallback callback) {
        // The anonymous subclass only forwards results to callback and drops them when callback is
        // null.
        new TopicSearchRequest(AppGlobal.getApplication()).searchTopics(search, audioId, new TopicLoadCallback(){
            @Override
            public void onSuccess(List<TopicEntity> topics) {
                if (callback != null) callback.onTopicsLoaded(topics);
            }

            @Override
            public void onFail(String errMsg) {
                if (callback != null) callback.onLoadFailed(errMsg);
            }
        });
    }

    /**
     * Adapts ProtocolCallback to TopicCallback: it parses the raw response itself and then calls
     * its own onTopicsLoaded or onLoadFailed, which subclasses implement. Unlike loadTopics it
     * keeps no state and logs only on failure.
     */
    abstract static class TopicLoadCallback extends BaseProtocol.ProtocolCallback implements TopicCallback{
        @Override
        public void onSuccess(String resp) {
            try {
                List<TopicEntity> mTopics = null;
                if (TextUtils.isEmpty(resp)){
                    mTopics = new ArrayList<>();
                } else {
                    JSONArray array = new JSONArray(resp);
                    if (array.length() == 0) {
                        mTopics = new ArrayList<>();
                    } else {
                        List<TopicEntity> _topics = new ArrayList<>();
                        for (int index = 0 ; index < array.length() ; index++) {
                            JSONObject topic = array.getJSONObject(index);
                            JSONArray audios = topic.optJSONArray("audios");
                            List<TopicEntity.AudioInfo> audioInfos = null;
                            if (audios != null) {
                                for (int audioIndex = 0; audioIndex < audios.length(); audioIndex++) {
                                    JSONObject audio = audios.getJSONObject(audioIndex);
                                    TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(audio.optInt("audio_id"), audio.optString("hash"));
                                    if (audioInfos == null){
                                        audioInfos = new ArrayList<>();
                                    }
                                    audioInfos.add(audioInfo);
                                }
                            }
                            TopicEntity entity = new TopicEntity(topic.getString("id"),
                                    topic.getString("title"), topic.getString("mark"),
                                    audioInfos);
                            _topics.add(entity);
                        }
                        mTopics = _topics;
                    }
                }

                onTopicsLoaded(mTopics);
            } catch (JSONException e) {
                e.printStackTrace();
                // Goes through this class's onFail, which logs and then calls onLoadFailed with an
                // empty message.
                onFail(-1, "");
            }
        }

        @Override
        public void onNetworkError() {
            Logger.log("ITopicProvider", "LOAD FAILED(onNetworkError) . notify.");
            onLoadFailed("网络连接错误");
        }

        @Override
        public void onFail(Integer errCode, String errStr) {
            Logger.log("ITopicProvider", "LOAD FAILED(" + errStr + ") . notify.");
            onLoadFailed(errStr);
        }
    }
}
