package com.zaltatro.fanxing.shortvideo.upload.view;

public class UploadView {
}
