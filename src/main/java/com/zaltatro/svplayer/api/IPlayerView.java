package com.zaltatro.svplayer.api; public interface IPlayerView { interface ISurfaceUpdateListener {} }
