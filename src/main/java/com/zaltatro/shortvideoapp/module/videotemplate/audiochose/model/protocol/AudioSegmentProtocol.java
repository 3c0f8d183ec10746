package com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol;

public class AudioSegmentProtocol {
}
