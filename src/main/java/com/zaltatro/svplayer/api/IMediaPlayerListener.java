package com.zaltatro.svplayer.api; public interface IMediaPlayerListener { }
