package com.zaltatro.shortvideo.media.api.record;

// SKELETON
public interface IRecordCallback {
}
