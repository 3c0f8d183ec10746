package com.zaltatro.fanxing.shortvideo.song.dialog;

public class TranscodeProgressDialog {
}
