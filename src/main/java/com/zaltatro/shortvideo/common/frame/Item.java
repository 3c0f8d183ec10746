/*
 * Joins BaseView<T> with Identifiable, so one type carries a view contract and an integer id.
 */
package com.zaltatro.shortvideo.common.frame;

public interface Item<T> extends BaseView<T>, Identifiable {
}
