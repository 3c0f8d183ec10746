package com.zaltatro.shortvideo.media.filter.costar;

// SKELETON
public interface CostarDataCallback {
}
