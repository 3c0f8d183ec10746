package com.zaltatro.fanxing.shortvideo.preview;

public class PublishPresenter {
}
