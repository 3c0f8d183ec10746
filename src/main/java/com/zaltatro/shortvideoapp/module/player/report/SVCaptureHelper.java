package com.zaltatro.shortvideoapp.module.player.report;
public class SVCaptureHelper {
}
