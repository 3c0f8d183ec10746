/*
 * Mutable settings for one playback source: a local path, an id, and flags for OpenGL rendering,
 * hardware decoding, an external clock and video-only playback, plus a player type. By default
 * OpenGL and hardware decoding are on, the other flags are off, the strings are null and the type
 * is 0.
 */
package com.zaltatro.svplayer;

/**
 * 播放视频源信息
 */
public class DataSource {

    /**
     * 是否使用opengl进行渲染
     */
    private boolean useOpenglRender = true;

    /**
     * 视频文件本地路径
     */
    private String path = null;

    private String videoId = null;

    /**
     * 是否使用硬解
     */
    private boolean useHardware = true;

    /**
     * Off by default; this class only stores and returns it.
     */
    private boolean userExternalClock = false;

    private boolean playVideoOnly = false;

    /**
     * 0 by default; this class gives no meaning to its values.
     */
    private int playerType = 0;

    public DataSource() {
    }

    public boolean isUseOpenglRender() {
        return useOpenglRender;
    }

    public void setUseOpenglRender(boolean useOpenglRender) {
        this.useOpenglRender = useOpenglRender;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isUseHardware() {
        return useHardware;
    }

    public void setUseHardware(boolean useHardware) {
        this.useHardware = useHardware;
    }

    public boolean isUserExternalClock() {
        return userExternalClock;
    }

    public void setUserExternalClock(boolean userExternalClock) {
        this.userExternalClock = userExternalClock;
    }

    public boolean isPlayVideoOnly() {
        return playVideoOnly;
    }

    public void setPlayVideoOnly(boolean playVideoOnly) {
        this.playVideoOnly = playVideoOnly;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    @Override
    public String toString() {
        // Lists every field except playerType; null strings print as "null".
        String desc = "path:" + path;
        desc += " ,usehardwre:" + useHardware;
        desc += ", videoId:" + videoId;
        desc += ", userExternalClock:" + userExternalClock;
        desc += ", playVideoOnly:" + playVideoOnly;
        desc += ", useOpenglRender:" + useOpenglRender;
        return desc;
    }


}
