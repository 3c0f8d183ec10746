/*
 * Minimal contract for anything that can report whether it has been released.
 */
package com.zaltatro.shortvideo.common.frame;

/**
 * 可查询是否已释放
 */
public interface PresenterHost {
    boolean isReleased();
}
