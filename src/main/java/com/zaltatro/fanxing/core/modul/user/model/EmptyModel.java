package com.zaltatro.fanxing.core.modul.user.model;

/**
 * 空模型。
 */
public class EmptyModel {
}
