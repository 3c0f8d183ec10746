package com.zaltatro.fanxing.shortvideo.delegate;

public class PreUploadDelegate {
}
