/*
 * Holds server base addresses as static volatile strings so reads on any thread see the latest
 * value; three have getters, and getDsppUrl returns a literal instead of a field.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * 服务器地址。
 */
public class ServerUrls {
    /**用于网络访问的URL*/
    private static volatile String mainUrl = "http://mo.live.music.example";
    /**用于访问业务网络的URL*/
    private static volatile String serviceUrl = "http://service.live.music.example";
    private static volatile String uploadUrl = "http://mo.live.music.example/upload";
    private static volatile String shareUrl = "http://mlive.music.example/staticPub/mobile/sharePage/mobileLiveRoom/views/index.html";
    private static volatile String masUrl = "http://mas.live.music.example";
    private static volatile String songUrl = "http://song.live.music.example/mobilesong";
    private static volatile String songV2Url = "http://song.live.music.example/mobilesongV2";
    private static volatile String mpsUrl = "http://mo.live.music.example/mfx/mps";
    private static volatile String mfxUrl = "http://mo.live.music.example/mfx";
    private static volatile String logPteUrl = "http://log.web.music.example/pte";
    private static volatile String logKlvUrl = "http://log.web.music.example/klv";
    private static volatile String songReportUrl = "http://songrpt.live.music.example/songv2";
    private static volatile String webUrl = "http://mlive.music.example";
    /**
     * A format string: %d takes an integer, as in String.format.
     */
    private static volatile String imageUrlFormat = "http://s%d.live.img.example/";
    private static volatile boolean enabled = true;

    public static String getMainUrl() {
        return mainUrl;
    }

    public static String getServiceUrl() {
        return serviceUrl;
    }

    public static String getMasUrl() {
        return masUrl;
    }

    public static String getDsppUrl() {
        // Unlike the other getters this returns a literal, so no field backs it.
        return "http://eof.log.live.music.example/fx_dbcenter/fx_kafka/dspp";
    }
}
