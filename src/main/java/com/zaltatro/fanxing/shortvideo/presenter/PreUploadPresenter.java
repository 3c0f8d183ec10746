package com.zaltatro.fanxing.shortvideo.presenter;

public class PreUploadPresenter {
}
