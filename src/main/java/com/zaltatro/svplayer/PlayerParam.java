package com.zaltatro.svplayer;

/**
 * What SVPlayer plays and how: the source path (a local file or an http url), the video id and the
 * decode/render options taken from a DataSource.
 */
public class PlayerParam {

    public String path;
    public String videoId;
    public boolean useHardware = true;
    public boolean useOpenglRender = true;
    public boolean useExternalClock;
    public boolean playVideoOnly;
    public int playerType;

    public PlayerParam() {
    }

    public static PlayerParam from(DataSource dataSource) {
        PlayerParam param = new PlayerParam();
        if (dataSource != null) {
            param.path = dataSource.getPath();
            param.videoId = dataSource.getVideoId();
            param.useHardware = dataSource.isUseHardware();
            param.useOpenglRender = dataSource.isUseOpenglRender();
            param.useExternalClock = dataSource.isUserExternalClock();
            param.playVideoOnly = dataSource.isPlayVideoOnly();
            param.playerType = dataSource.getPlayerType();
        }
        return param;
    }

    @Override
    public String toString() {
        return "PlayerParam{path=" + path + ", videoId=" + videoId + ", useHardware=" + useHardware
                + ", playVideoOnly=" + playVideoOnly + "}";
    }
}
