/*
 * Records a recently used login account so it can be stored, compared and sorted. Two records are
 * equal when username and password hash match, whatever their login time, while sorting puts the
 * most recent login first.
 */
package com.zaltatro.fanxing.core.modul.user.entity;

import java.io.Serializable;

/**
 * 近期用户JavaBean
 *
 */
public class RecentUserInfo implements Serializable, Comparable<RecentUserInfo> {

    private String username;
    private String md5Password;
    private Long lastLoginTime;

    public RecentUserInfo(String username, String md5Password, Long lastLoginTime) {
        this.username = username;
        this.md5Password = md5Password;
        this.lastLoginTime = lastLoginTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMd5Password() {
        return md5Password;
    }

    public void setMd5Password(String md5Password) {
        this.md5Password = md5Password;
    }

    public Long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecentUserInfo that = (RecentUserInfo) o;

        // Both username and md5Password must be non-null, because equals is called on them
        // directly; lastLoginTime plays no part.
        return username.equals(that.username) && md5Password.equals(that.md5Password);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal records hash alike.
        int result = username.hashCode();
        result = 31 * result + md5Password.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RecentUserInfo{" +
                "username='" + username + '\'' +
                ", md5Password='" + md5Password + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                '}';
    }

    @Override
    public int compareTo(RecentUserInfo another) {
        // Only the sign of the difference is returned, which gives descending order. With this at
        // 2000 and another at 1000, flag is 1000 and the result is -1, so this sorts first. Both
        // times are unboxed, so neither may be null.
        long flag = lastLoginTime - another.getLastLoginTime();
        return flag > 0 ? -1 : (flag < 0 ? 1 : 0);
    }
}
