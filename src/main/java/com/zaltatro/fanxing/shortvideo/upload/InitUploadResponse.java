package com.zaltatro.fanxing.shortvideo.upload;

public class InitUploadResponse {
}
