package com.zaltatro.fanxing.shortvideo.opus.request;

public class UserOpusListRequest {
}
