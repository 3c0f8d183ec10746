/*
 * Stream description parsed from a JSON object: name, status, ids, token age and address lists for
 * rtmp, httpflv, hls and p2p. The list type chosen at parse time picks which of these lists
 * nextStreamSrc walks with its index cursor, recording each result as the current source; rewind
 * restarts the walk. equals compares sid and the first address of the chosen list without
 * disturbing either object's cursor. Expiry uses an absolute time set from outside.
 */
package com.zaltatro.fanxing.common.streamservice;

import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.entity.CacheItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamInfo implements CacheItem {
    public static final int SOURCE_BATCH = 1;//批量请求来源
    public static final int SOURCE_SINGLE = 0;//单独请求来源

    public static final int LIVE_STREAM_TYPE_HORIZONTAL = 1;//横屏
    public static final int LIVE_STREAM_TYPE_VERTICAL = 2;//竖屏

    /**布局*/
    private int layout;

    /**
     * 流名称.
     */
    private String stream;

    /**
     * 流状态，0：未直播.
     */
    private int status;

    /**
     * 拉流列表.
     */

    private List<String> rtmp;
    /**
     * Each list stays null when its key is missing from the JSON, and holds only non-empty strings
     * otherwise.
     */
    private List<String> httpflv;
    private List<String> hls;
    private List<String> p2p;

    private int sid = 0;
    private int psid;
    /**
     * 过期时间
     */
    private long age = 60;

    /**
     * Absolute wall-clock time in ms; until setExpire is called it is 0, so isExpire reports true.
     */
    private long expire;

    /**
     * Values 1 to 4 select rtmp, httpflv, hls or p2p in nextStreamSrc; any other value yields no
     * addresses.
     */
    private int streamType;

    /**
     * Position of the next address to hand out from the selected list.
     */
    private int index;

    private List<String> candidateSrc;

    /**
     * 该流所在房间id
     */
    private int roomId;

    /**
     * 当前流的地址
     */
    private String mCurrentSource;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public String getStream() {
        return stream;
    }

    public int getStatus() {
        return status;
    }

    public int getSid() {
        return sid;
    }

    /**
     * Treats the object as a single request, so age is read from the age key.
     */
    public static StreamInfo newInstance(JSONObject streamObject, int streamListType) {
        return newInstance(streamObject, streamListType, StreamInfo.SOURCE_SINGLE);
    }

    /**
     * Returns null for a null object. A batch source reads the token age from tokenAge instead of
     * age; missing numeric fields become 0, sid and psid included.
     */
    public static StreamInfo newInstance(JSONObject streamObject, int streamListType, int source) {
        StreamInfo s = null;
        if (streamObject != null) {
            s = new StreamInfo();
            s.streamType = streamListType;
            s.stream = streamObject.optString("stream");
            s.status = streamObject.optInt("status");
            s.sid = streamObject.optInt("sid", 0);
            s.psid = streamObject.optInt("psid", 0);
            String key = "age";
            if(source == SOURCE_BATCH){//批量来源读取tokenAge
                key = "tokenAge";
            }
            s.age = streamObject.optInt(key);
            s.layout = streamObject.optInt("layout");
            s.roomId = streamObject.optInt("roomId");
            JSONArray rtmp = streamObject.optJSONArray("rtmp");
            JSONArray httpflv = streamObject.optJSONArray("httpflv");
            JSONArray hls = streamObject.optJSONArray("hls");
            JSONArray p2p = streamObject.optJSONArray("p2p");
            if (rtmp != null) {
                s.rtmp = new ArrayList<>(rtmp.length());
                _jsonArray2List(s.rtmp, rtmp);
            }
            if (httpflv != null) {
                s.httpflv = new ArrayList<>(httpflv.length());
                _jsonArray2List(s.httpflv, httpflv);
            }
            if (hls != null) {
                s.hls = new ArrayList<>(hls.length());
                _jsonArray2List(s.hls, hls);
            }
            if (p2p != null) {
                s.p2p = new ArrayList<>(p2p.length());
                _jsonArray2List(s.p2p, p2p);
            }
        }
        return s;
    }

    /**
     * Entries that come back empty from optString are skipped, so the list may be shorter than the
     * array.
     */
    private static void _jsonArray2List(List<String> list, JSONArray stream) {
        if (list != null && stream != null) {
            int len = stream.length();
            for (int i = 0; i < len; ++i) {
                String addr = stream.optString(i);
                if (!TextUtils.isEmpty(addr)) {
                    list.add(addr);
                }
            }
        }
    }

    /**
     * @return 下一条拉流地址
     */
    public String nextStreamSrc() {
        // The list is chosen again on every call, so it follows the current streamType.
        if (streamType == 1) {
            candidateSrc = rtmp;
        } else if (streamType == 2) {
            candidateSrc = httpflv;
        } else if (streamType == 3) {
            candidateSrc = hls;
        } else if (streamType == 4) {
            candidateSrc = p2p;
        } else {
            candidateSrc = null;
        }

        String s = null;
        if (candidateSrc != null && !candidateSrc.isEmpty()) {
            // With streamType 2 and httpflv [a, b], calls return a, then b, then null; each null
            // also clears the current source until rewind resets the index to 0.
            if (index >= 0 && index <= candidateSrc.size() - 1) {
                s = candidateSrc.get(index++);
            }
        }
        mCurrentSource = s;
        return s;
    }

    /**
     * @return 当前拉流地址
     */
    public String currentSource() {
        return mCurrentSource;
    }

    public void rewind() {
        index = 0;
    }

    /**
     * Equal when sid matches and the first address of each selected list matches. Both cursors and
     * current sources are restored afterwards, but the probe overwrites candidateSrc on both
     * objects.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof StreamInfo) {
            StreamInfo other = (StreamInfo) obj;
            int idx = this.index;
            String cur = this.mCurrentSource;
            this.rewind();
            String s1 = this.nextStreamSrc();
            this.index = idx;
            this.mCurrentSource = cur;

            idx = other.index;
            cur = other.mCurrentSource;
            other.rewind();
            String s2 = other.nextStreamSrc();
            other.index = idx;
            other.mCurrentSource = cur;

            // Two objects with the same sid and no address in their selected list are equal, since
            // both probes return null.
            equal = this.sid == other.sid && TextUtils.equals(s1, s2);
        }
        return equal;
    }

    public long getAge() {
        return age;
    }

    public void setAge(long age) {
        this.age = age;
    }

    /**
     * 设置实体的过期时刻
     *
     * @param expire 过期时刻
     */
    public void setExpire(long expire) {
        this.expire = expire;
    }

    /**
     * 判断当前流是否已经过期
     *
     * @return true 已经过期，反之没过期
     */
    public boolean isExpire() {
        // Counts as expired from the exact expire moment onward.
        return System.currentTimeMillis() >= expire;
    }

    /**
     * 判断当前流房间是否已经下播
     *
     * @return true 已经下播
     */
    public boolean isOffline() {
        // Status 0 is treated as off air; every other value counts as live.
        return this.status == 0;
    }

    /**
     * @return 当前流所属房间
     */
    public int getRoomid() {
        return roomId;
    }

    /**
     * 设置当前流的房间id
     *
     * @param roomId 房间id
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * Shows the cursor and the selected list but not the current source.
     */
    @Override
    public String toString() {
        return "StreamInfo{" +
                "stream='" + stream + '\'' +
                ", status=" + status +
                ", rtmp=" + rtmp +
                ", httpflv=" + httpflv +
                ", hls=" + hls +
                ", p2p=" + p2p +
                ", sid=" + sid +
                ", psid=" + psid +
                ", age=" + age +
                ", expire=" + expire +
                ", streamType=" + streamType +
                ", index=" + index +
                ", candidateSrc=" + candidateSrc +
                ", roomId=" + roomId +
                ", layout=" + layout +
                '}';
    }
}
