package com.zaltatro.fanxing.shortvideo.controller.publish;

public class PublishPresenter {
}
