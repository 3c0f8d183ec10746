package com.zaltatro.fanxing.shortvideo.controller.publish;

public interface PublishViewContract {
}
