/*
 * Share dialog for one short video, built on ShareDialogBase. It exposes the base class's share
 * items and item provider and leaves the report, download, link and share-result hooks empty. Its
 * own work is building the share page URL from the video id and the login session. setVideoId
 * should be called before the URL is built, since buildShareUrl reads the field at that moment.
 */
package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.shortvideo.core.share.ActivityListener;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDialogBase;

public class ShortVideoShareController extends ShareDialogBase {

    private String videoId;
    private String nickName = "";
    private String songName = "";

    public ShortVideoShareController(Activity activity) {
        super(activity);

    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * The share channels offered for the video.
     */
    public java.util.List<ShareItem> getItems() {
        // Returns the base class's list of share channels unchanged.
        return getShareItems();
    }

    public ActivityListener getPlayer() {
        // Exposes the base class's item provider typed as an ActivityListener.
        return getItemProvider();
    }

    @Override
    public void onItemClick(final ShareItem shareItem) {
        super.onItemClick(shareItem);
    }

    @Override
    protected void onReportSelected(ShareItem shareItem) {
    }

    @Override
    protected void onDownloadSelected(ShareItem shareItem) {
    }

    @Override
    protected void onLinkSelected(ShareItem shareItem) {
    }

    @Override
    protected void onShareResult(int shareItemType, boolean isSuccess) {
    }

    @Override
    public void prepareShareUrl() {
        super.prepareShareUrl();
    }

    @Override
    protected String buildShareUrl() {

        StringBuilder sbf = new StringBuilder();
        // The query always carries pageType=0 and fromType=duanku around the video id; for videoId
        // 123 it ends "?pageType=0&videoId=123&fromType=duanku".
        sbf.append(
                "http://mobile.example/staticPub/rmobile/shortVideo/views/index.html")
                .append("?").append("pageType=").append(0)
                .append("&videoId=").append(videoId)
                .append("&fromType=duanku");

        // The length is always positive after the appends above, so only login state decides
        // whether fxid (the user id) and kugouId are added.
        if (sbf.length() > 0 && UserSession.isLoggedIn()) {
            sbf.append("&fxid=").append(UserSession.getUserId()).append(
                    "&kugouId=").append(UserSession.getKugouId());
        }

        return sbf.toString();
    }

}
