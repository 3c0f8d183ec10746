/*
 * Opens a share sheet for the bunch video currently selected in a BunchVideoStore taken from the
 * Facade, filling title, description, cover and report-button visibility from that video before
 * ShareDialogBase shows it. Share links start as a long URL built here and switch to a short URL
 * that ClientShareProtocol returns asynchronously, which is cached in the store's short-URL map.
 * The shared flag records whether the user picked an item or reported; dismissing without either
 * sends message 5038 to the facade. Playback callbacks from BunchVideoView track which segment a
 * report targets.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.share.ClientShareProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDialogBase;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

import java.util.List;

/**
 * Description:整合分享
 */

public class BunchVideoShareDialog extends ShareDialogBase implements BunchVideoView {
    protected Facade facade;
    protected BunchVideoStore bunchVideoManager;
    /**
     * Video last passed to updateView; its longVideoId is the key for reading and writing the
     * short-URL cache, separate from the store's current index used elsewhere.
     */
    private BunchVideo bunchVideo;
    private String videoId;
    private int segmentIndex;
    private ShareClickListener reportListener;
    /**
     * Cleared in the constructor and at each show2, set by an item click or a report, and read on
     * dismiss to decide whether 5038 is sent.
     */
    private boolean shared;
    /**
     * Format resource taking author name then song name; titleResId below takes only the song
     * name.
     */
    private int titleWithAuthorResId = R.string.sv_bunch_video_share_title_with_author_name_song_name;
    private int titleResId = R.string.sv_bunch_video_share_title_with_song_name;
    private String authorName = "";
    private String songName = "";
    /**
     * Keeps requestShareUrl to one request at a time; it is cleared only inside onUrlReceived, so
     * a new request can start only after a reply arrives.
     */
    private boolean requesting;
    private boolean started = false;

    /**
     * setFacade runs immediately, so the facade must be non-null to resolve the store.
     */
    public BunchVideoShareDialog(Activity activity, Facade facade) {
        super(activity);
        shared = false;
        setFacade(facade);
    }

    public void setFacade(Facade facade) {
        this.facade = facade;
        bunchVideoManager = facade.getComponent(BunchVideoStore.class);
    }

    /**
     * Entry point for showing the sheet; it resolves the video id first and can return early
     * without opening the dialog.
     */
    public void show2() {
        shared = false;
        BunchVideo bunchVideo = bunchVideoManager.getBunchVideo(bunchVideoManager.getCurrentIndex());
        // With no published id the preview id is used; an uploading or checking preview shows a
        // toast and sends 5038 instead, while any other preview state falls through and opens the
        // dialog with the preview id.
        if (TextUtils.isEmpty(bunchVideo.longVideoId)) {
            videoId = bunchVideo.longVideoIdPreview;
            switch (bunchVideo.longVideoPreviewState) {
                case BunchVideo.STATE_UPLOADING:
                    Toast.makeText(activity, R.string.sv_bunch_video_share_click_uploading, Toast
                            .LENGTH_SHORT).show();
                    facade.sendMessage(5038, null);
                    return;
                case BunchVideo.STATE_CHECKING:
                    Toast.makeText(activity, R.string.sv_bunch_video_share_click_checking, Toast
                            .LENGTH_SHORT).show();
                    facade.sendMessage(5038, null);
                    return;
            }
        } else {
            videoId = bunchVideo.longVideoId;
        }
        // Must run before setShareTitle, because it fills authorName and songName, which the title
        // reads.
        showDialog();
        setShareTitle();
        if (createContentView() != null) {
            refreshItems();
        }
        super.showShareDialog();
    }

    @Override
    protected void onDialogShow(DialogInterface dialogInterface) {
        super.onDialogShow(dialogInterface);
        // Any dismiss listener set earlier on this dialog is replaced, so a close without a share
        // or report always ends in event plus 5038.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!shared) {
                        StatisticsReporter.onEvent("dk_bunch_video_play_share_dialog_dismiss", bunchVideoManager.getStatisticsId() +
                                "");
                        facade.sendMessage(5038, null);
                    }
                }
            });
        }
    }

    /**
     * Refreshes every per-video field from the store's current video; does nothing when there is
     * no store.
     */
    protected void showDialog() {
        if (bunchVideoManager != null) {
            BunchVideo bunchVideo = bunchVideoManager.getBunchVideo(bunchVideoManager.getCurrentIndex());
            if (!TextUtils.isEmpty(bunchVideo.longVideoId)) {
                videoId = bunchVideo.longVideoId;
            } else {
                videoId = bunchVideo.longVideoIdPreview;
            }
            // A missing author becomes an empty name, which later selects the song-only title.
            if (bunchVideo.longVideoAuthor != null) {
                authorName = bunchVideo.longVideoAuthor.nickName;
            } else {
                authorName = "";
            }
            if (TextUtils.isEmpty(authorName)) {
            }
            if (!TextUtils.isEmpty(bunchVideo.audio.songName)) {
                songName = bunchVideo.audio.songName;
            } else {
                songName = "";
            }
            setDescription(activity.getResources().getString(R.string.sv_bunch_video_share_desc));
            setImagePath(bunchVideo.getPlayCover());
            // The report button is shown only when the video's kuougId differs from the signed-in
            // user's Kugou id.
            setTipOffsVisible(bunchVideo.kuougId != UserSession.getKugouId());
        }
    }

    /**
     * Example: author "A" and song "S" format titleWithAuthorResId as ("A", "S"); an empty author
     * formats titleResId with "S" alone.
     */
    private void setShareTitle() {
        if (TextUtils.isEmpty(authorName)) {
            setTitle(activity.getResources().getString(titleResId, songName));
        } else {
            setTitle(activity.getResources().getString(titleWithAuthorResId, authorName, songName));
        }
    }

    @Override
    protected String buildShareUrl() {
        StringBuilder sbf = new StringBuilder();
        sbf.append("http://m.video.example/staticPub/rmobile/shortVideo/views/index.html").append("?")
                .append("pageType=").append(0)
                .append("&videoId=").append(videoId)
                .append("&fromType=duanku")//分享来源
                .append("&videoType=" + 1);
        if (sbf.length() > 0 && UserSession.isLoggedIn()) {
            sbf.append("&fxid=").append(UserSession.getUserId())
                    .append("&kugouId=").append(UserSession.getKugouId());
        }
        return sbf.toString();
    }

    @Override
    protected String getShareUrl() {
        if (bunchVideoManager != null && bunchVideoManager.getShortUrlMap() != null && TextUtils.isEmpty(shortShareUrl)) {
            shortShareUrl = bunchVideoManager.getShortUrlMap().get(bunchVideo.longVideoId);
        }
        return TextUtils.isEmpty(shortShareUrl) ? originShareUrl : shortShareUrl;
    }

    @Override
    protected void prepareShareUrl() {
        originShareUrl = buildShareUrl();
        if (TextUtils.isEmpty(shortShareUrl)) {
            requestShareUrl();
        }
    }

    public void requestShareUrl() {
        if (!requesting) {
            requesting = true;
            ClientShareProtocol.requestClientShare(originShareUrl, new ClientShareProtocol.ShareCallback() {
                @Override
                public void onUrlReceived(String shortUrl) {
                    requesting = false;
                    // The reply is kept on the dialog and also stored in the store's map, so a
                    // later dialog for the same video can reuse it through getShareUrl.
                    shortShareUrl = shortUrl;
                    if (bunchVideoManager != null && bunchVideoManager.getShortUrlMap() != null) {
                        bunchVideoManager.getShortUrlMap().put(bunchVideo.longVideoId, shortShareUrl);
                    }
                }
            });
        }

    }

    @Override
    protected List<ShareItem> getShareItems() {
        return getItemProvider().getItems(3, 4, 1, 2, 5, 10);
    }

    @Override
    protected ShareClickListener getTipOffsListener() {
        if (reportListener == null) {
            reportListener = new ShareClickListener() {
                @Override
                public void onTipOffsClick(View view, Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // segmentIndex follows onPlayIndexChanged and onSegmentSeek, so the report
                    // targets the segment last played or seeked to.
                    OpusInfo opusInfo = bunchVideoManager.getSegment(segmentIndex);
                    // The from value -1 is passed through unchanged as "key.from" in the report
                    // bundle.
                    reportOpus(opusInfo, -1);
                    shared = true;
                    StatisticsReporter.onEvent("dk_bunch_video_play_share_report", bunchVideoManager.getStatisticsId() + "");
                }
            };
        }
        return reportListener;
    }

    @Override
    protected void onDownloadSelected(ShareItem shareItem) {
    }

    @Override
    protected void onShareResult(int itemType, boolean success) {
        if (success) {
            reportShareSuccess(itemType);
        }
    }

    @Override
    protected void onLinkSelected(ShareItem shareItem) {
        Bundle datas = new Bundle();
        datas.putString("key_video_id", videoId);
        datas.putString("key_share_url", getShareUrl());
        startShare(shareItem, datas);
    }

    @Override
    protected void onReportSelected(ShareItem shareItem) {
    }

    private void reportShareSuccess(int type) {
        // Falls back to an empty statistics id when there is no store.
        String p1 = "";
        if (bunchVideoManager != null) {
            p1 = bunchVideoManager.getStatisticsId() + "";
        }
        StatisticsReporter.onEvent("dk_bunch_video_play_share_success", p1, type+"", StatisticsParams.getCommonParams());
    }

    @Override
    public void updateView(BunchVideo bunchVideo, boolean createView) {
        this.bunchVideo = bunchVideo;
    }

    @Override
    public void onConnectionChanged(boolean openDataDlg) {
    }

    @Override
    public void onUserVisibleHintChanged(boolean isVisibleToUser, boolean isOnPause) {
    }

    @Override
    public void onPagePause() {
    }

    @Override
    public void onPlayIndexChanged(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    @Override
    public void onPlayError(int segmentIndex) {
    }

    @Override
    public void onSegmentSeek(int segmentIndex, int viewSeekPosition, int seekPositionOfSeg) {
        this.segmentIndex = segmentIndex;
    }


    @Override
    protected void onItemClick(ShareItem item) {
        super.onItemClick(item);
        shared = true;
        StatisticsReporter.onEvent("dk_bunch_video_play_share_dailog_content_click", bunchVideoManager.getStatisticsId() + "", item
                .getType() + "");
    }

    private void reportOpus(OpusInfo info, int from) {
        // Opens the "DKUserReportActivity" route with the source value and the segment's OpusInfo
        // as extras.
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", from);
        bundle.putParcelable("key.video.info", info);
        //举报
        ActivityRouter.getInstance().openWithExtras((Context) getActivity(),
                "DKUserReportActivity", bundle);
    }
}
