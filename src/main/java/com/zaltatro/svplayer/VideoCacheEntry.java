package com.zaltatro.svplayer; public class VideoCacheEntry { }
