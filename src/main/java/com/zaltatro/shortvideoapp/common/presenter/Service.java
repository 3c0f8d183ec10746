package com.zaltatro.shortvideoapp.common.presenter;

/**
 * 用来表示增加对外的API。
 */
public interface Service {
}
