package com.zaltatro.shortvideoapp.module.multishow;
public class MultiShowCoverHelper {
}
