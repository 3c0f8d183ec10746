package com.zaltatro.fanxing.shortvideo.widget.zoom;

public class CameraZoomTrigger {
}
