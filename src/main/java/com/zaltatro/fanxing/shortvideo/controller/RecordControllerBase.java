package com.zaltatro.fanxing.shortvideo.controller;

public class RecordControllerBase {
}
