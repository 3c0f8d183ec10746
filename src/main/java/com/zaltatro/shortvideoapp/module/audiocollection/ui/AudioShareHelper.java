/*
 * Builds the share link for an audio page and reports successful shares. Share type 1 links to the
 * song page by audio id and hash; any other type links to a user audio page by id alone. The
 * setters must be called before the dialog builds the link, because StringBuilder writes an unset
 * value as the text null.
 */
package com.zaltatro.shortvideoapp.module.audiocollection.ui;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDialogBase;

public class AudioShareHelper extends ShareDialogBase {
    private int shareType;
    private String audioHash;
    private String audioId;

    public AudioShareHelper(Activity activity, int shareType) {
        super(activity);
        this.shareType = shareType;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public void setAudioHash(String audioHash) {
        this.audioHash = audioHash;
    }

    @Override
    protected String buildShareUrl() {
        StringBuilder sbf = new StringBuilder();
        // Type 1 yields pageType 2 with audioId and hash; other types yield pageType 3 with
        // user_audio_id and no hash.
        if (shareType == 1) {
            sbf.append("http://share.example/staticPub/rmobile/shortVideo/views/index.html").append("?")
                    .append("pageType=").append(2)
                    .append("&audioId=").append(audioId)
                    .append("&hash=").append(audioHash)
                    .append("&fromType=duanku");
        } else {

            sbf.append("http://share.example/staticPub/rmobile/shortVideo/views/index.html").append("?")
                    .append("pageType=").append(3)
                    .append("&user_audio_id=").append(audioId)
                    .append("&fromType=duanku");
        }

        // Only a logged-in session appends the user's two ids from UserSession as extra
        // parameters.
        if (sbf.length() > 0 && UserSession.isLoggedIn()) {
            sbf.append("&fxid=").append(UserSession.getUserId())
                    .append("&kugouId=").append(UserSession.getKugouId());
        }
        return sbf.toString();
    }


    @Override
    protected void onDownloadSelected(ShareItem item) {

    }

    @Override
    protected void onShareResult(int itemId, boolean success) {
        // This is reported on every successful result, whatever the item.
        if (success) {
            StatisticsReporter.onEvent("dk_music_collection_share_succcess");
        }
    }

    @Override
    protected void onLinkSelected(ShareItem item) {

    }

    @Override
    protected void onReportSelected(ShareItem item) {

    }
}
