/*
 * Maps a male flag to two codes: maleFlag becomes 1 or 0, and genderCode becomes 1 for male or 2
 * otherwise.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

public class GenderCode {
    public int maleFlag = 0;
    public int genderCode = 0;

    public GenderCode(boolean maleFlag) {
        this.maleFlag = maleFlag ? 1 : 0;
        this.genderCode = maleFlag ? 1 : 2;
    }
}
