package com.zaltatro.shortvideo.media.record;

/**
 * Settings of one recorded segment: output file, picture size, bit rate, frame rate and key-frame
 * interval, hardware or software encoder, whether the microphone is recorded, the accompaniment
 * played meanwhile and where in it the segment starts (ms), a lead-in delay before recording
 * starts (ms), and for a duet whether the sound is left out.
 */
public class VideoRecordParam {
    public String destPath;
    public int videoWidth = 540;
    public int videoHeight = 960;
    public int v_bit_rate = 4000000;
    public int v_fps = 30;
    public int gopSize = 1;
    public boolean useHardwareEncoder = true;
    public boolean r_record_audio = true;
    public String accompany = "";
    public long startMs = 0;
    public long delayTime = 0;
    public boolean isCostarRecAudioMute = false;

    @Override
    public String toString() {
        return "VideoRecordParam{dest=" + destPath + ", " + videoWidth + "x" + videoHeight + ", bitRate=" + v_bit_rate
                + ", fps=" + v_fps + ", gop=" + gopSize + ", hard=" + useHardwareEncoder + ", mic=" + r_record_audio
                + ", accompany=" + accompany + ", startMs=" + startMs + ", delay=" + delayTime
                + ", costarMute=" + isCostarRecAudioMute + "}";
    }
}
