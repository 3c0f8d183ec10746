package com.zaltatro.fanxing.shortvideo.adapter;

public class ShareAdapter {
}
