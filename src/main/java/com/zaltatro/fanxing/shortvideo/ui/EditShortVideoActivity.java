package com.zaltatro.fanxing.shortvideo.ui;

public class EditShortVideoActivity {
}
