package com.zaltatro.fanxing.shortvideo.utils;

public class ImageLoadUtils {
}
