package com.zaltatro.fanxing.push.entity;

import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;

/**
 * The push config from the CDN, parsed by Gson: pushType picks how push registers ("0" none,
 * "1" and "2" the two receiver types), keepType lists the keep-alive rules as digits ("25" is
 * rules 2 and 5).
 */
public class PushConfig implements AreaInfo {
    public String pushType;
    public String keepType;
}
