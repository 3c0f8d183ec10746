package com.zaltatro.shortvideoapp.module.distinguishsong;
public class FingerHelper {
}
