package com.zaltatro.fanxing.shortvideo.opus.protocol;

public class UserOpusProtocol {
}
