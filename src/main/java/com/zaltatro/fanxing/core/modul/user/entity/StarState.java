/*
 * Pairs a kugouId held as a string with an isStar flag.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import com.zaltatro.shortvideo.common.base.entity.AreaInfo;

public class StarState implements AreaInfo {
    public String kugouId;
    public boolean isStar;
}
