package com.zaltatro.fanxing.shortvideo.controller.impl;

public class NormalModeSubFuncImpl {
}
