package com.zaltatro.shortvideoapp.module.atuser.entity;
public class AtUserEvent {
}
