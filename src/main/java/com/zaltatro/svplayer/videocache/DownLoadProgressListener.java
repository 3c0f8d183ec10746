package com.zaltatro.svplayer.videocache; public interface DownLoadProgressListener { }
