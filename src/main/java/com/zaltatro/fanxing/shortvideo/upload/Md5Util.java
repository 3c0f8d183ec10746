package com.zaltatro.fanxing.shortvideo.upload;

public class Md5Util {
}
