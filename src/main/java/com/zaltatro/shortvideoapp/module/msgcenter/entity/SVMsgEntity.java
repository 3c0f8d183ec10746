package com.zaltatro.shortvideoapp.module.msgcenter.entity;
public class SVMsgEntity {
}
