package com.zaltatro.svplayer.api; public class MediaDownload { }
