package com.zaltatro.shortvideoapp.module.publish.entity;
public class SvSaveResultEntity {
}
