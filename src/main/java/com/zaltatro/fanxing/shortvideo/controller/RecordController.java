package com.zaltatro.fanxing.shortvideo.controller;

public class RecordController {
}
