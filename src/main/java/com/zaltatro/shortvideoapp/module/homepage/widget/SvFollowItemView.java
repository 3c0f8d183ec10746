package com.zaltatro.shortvideoapp.module.homepage.widget;
public class SvFollowItemView {
}
