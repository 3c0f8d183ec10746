package com.zaltatro.fanxing.shortvideo.upload.callback;

public class UploadEventListener {
}
