package com.zaltatro.shortvideoapp.module.topiccollection.entity;
public class TopicDetailListEntity {
}
