/*
 * Builds and drives the share sheet for the video held by the player cache service that it gets
 * from a Facade. Each showShareDialog call reads the current opus into the title, description,
 * cover and tip-offs state. It also starts an asynchronous fetch of the watermarked link, picks a
 * random localized title and rebuilds the item grid before the base class shows the dialog. The
 * share URL is built from the base page URL and the session ids, and a short URL from the player's
 * map is used instead when one exists. Download, link and report items go through overrides that
 * fill bundles and call startShare, while share results and same-video EventBus requests feed
 * statistics and further events.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.FxLog;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtil;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.module.share.item.DownloadShareItem;
import com.zaltatro.fanxing.shortvideo.event.OpusUpdateEvent;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloadManager;
import com.zaltatro.shortvideoapp.module.player.entity.ExtraShareItem;
import com.zaltatro.shortvideoapp.module.player.entity.OptionalShareItem;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.ShareRequestEvent;
import com.zaltatro.shortvideoapp.module.player.event.ShareTypeEvent;
import com.zaltatro.shortvideoapp.module.player.event.VideoIdEvent;
import com.zaltatro.shortvideoapp.module.player.videoapi.DownloadVideoRequest;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class OpusShareDialog extends ShareDialogBase {

    /**
     * Id of the opus read by the last loadOpusInfo call. It is matched against the video ids of
     * incoming events and is the key into the player's short-URL map.
     */
    private String videoId;
    /**
     * Created lazily by getTipOffsListener and reused on every later call.
     */
    private ShareClickListener itemListener;

    /**
     * Nine title templates that take the song name and then the nickname. They are used only when
     * loadOpusInfo kept a song name.
     */
    private int[] songTitleIds = {
            R.string.sv_share_title_with_songname_1,
            R.string.sv_share_title_with_songname_2,
            R.string.sv_share_title_with_songname_3,
            R.string.sv_share_title_with_songname_4,
            R.string.sv_share_title_with_songname_5,
            R.string.sv_share_title_with_songname_6,
            R.string.sv_share_title_with_songname_7,
            R.string.sv_share_title_with_songname_8,
            R.string.sv_share_title_with_songname_9};

    /**
     * Nine title templates that take only the nickname, chosen when songName is empty.
     */
    private int[] noSongTitleIds = {
            R.string.sv_share_title_without_songname_1,
            R.string.sv_share_title_without_songname_2,
            R.string.sv_share_title_without_songname_3,
            R.string.sv_share_title_without_songname_4,
            R.string.sv_share_title_without_songname_5,
            R.string.sv_share_title_without_songname_6,
            R.string.sv_share_title_without_songname_7,
            R.string.sv_share_title_without_songname_8,
            R.string.sv_share_title_without_songname_9};
    private String nickName = "";
    private String songName = "";

    /**
     * Set only by bindFacade. While it is null, loadOpusInfo leaves the earlier values in place
     * and the item list falls back to the fixed subset.
     */
    protected PlayerCacheService opusPlayer;
    protected Facade serviceFacade;

    public OpusShareDialog(Activity activity) {
        super(activity);
    }

    /**
     * Must run before showShareDialog so the current opus can be read. It looks up the player
     * cache service once and keeps it.
     */
    public void bindFacade(Facade facade) {
        this.serviceFacade = facade;
        opusPlayer = serviceFacade.getService(PlayerCacheService.class);
    }

    @Override
    public void showShareDialog() {
        // Order matters here: opus data must be loaded before pickTitle reads songName and
        // nickName, and before the grid is rebuilt. createContentView returns the view that is
        // already inflated, so a non-null result means the dialog was shown before and its grid
        // must be refreshed for the new opus. On the first show the base class inflates the view
        // and fills the grid itself.
        loadOpusInfo();
        requestMarkLink();
        pickTitle();
        if (createContentView() != null) {
            refreshItems();
        }
        super.showShareDialog();
    }


    @Override
    protected void onDialogShow(DialogInterface dialog) {
        super.onDialogShow(dialog);
        String playCount = "";
        if (opusPlayer != null) {
            // The player's source value, as a string, fills the third event argument. It stays
            // empty when there is no player.
            playCount = opusPlayer.getSource() + "";
        }
        StatisticsReporter.onEvent("dk_video_play_share_display",videoId, playCount,opusPlayer != null ? StatsReporter.buildOpusParams(opusPlayer.getCurrentOpus()) : null);
    }

    protected void loadOpusInfo() {
        if (opusPlayer != null) {
            OpusInfo opusInfo = opusPlayer.getCurrentOpus();
            videoId = opusInfo.getId();
            nickName = opusInfo.getNick_name();
            // The song name is kept only when the opus has an audio id, so an opus without one
            // gets a no-song title.
            if (!TextUtils.isEmpty(opusInfo.audio_id)) {
                songName = opusInfo.getSong();
            } else {
                songName = "";
            }
            String title = opusInfo.title;
            // Wraps the topic in hash marks after the title. For example, title Dance with topic
            // Summer gives Dance#Summer#.
            if (!TextUtils.isEmpty(opusInfo.topic_title)) {
                title = title + "#" + opusInfo.topic_title + "#";
            }
            setDescription(title);
            setImagePath(opusInfo.getListShowCover());
            // Shows the tip-offs entry only when the opus owner's id differs from the session's
            // id, so it is hidden for the session's own videos.
            setTipOffsVisible(opusInfo.kugou_id != UserSession.getKugouId());
        }
    }

    private void pickTitle() {
        // A new Random is made on each call. nextInt(length) gives 0 to 8 for the nine-entry
        // arrays, so index 3 picks the fourth template, which is then formatted with songName and
        // nickName.
        Random random = new Random();
        if (TextUtils.isEmpty(songName)) {
            int index = random.nextInt(noSongTitleIds.length);
            int resId = noSongTitleIds[index];
            setTitle(activity.getResources().getString(resId, nickName));
        } else {
            int index = random.nextInt(songTitleIds.length);
            int resId = songTitleIds[index];
            setTitle(activity.getResources().getString(resId, songName, nickName));
        }
    }


    @Override
    protected String buildShareUrl() {
        StringBuilder sbf = new StringBuilder();
        // For video abc this gives the index page URL followed by
        // ?pageType=0&videoId=abc&fromType=duanku. When a session is logged in, fxid and kugouId
        // parameters with the session ids are added.
        sbf.append(indexUrl).append("?")
                .append("pageType=").append(0).append("&")
                .append("videoId=").append(videoId).append("&")
                .append("fromType=duanku");
        if (sbf.length() > 0) {
            if (UserSession.isLoggedIn()) {
                sbf.append("&fxid=").append(UserSession.getUserId()).append("&")
                        .append("kugouId=").append(UserSession.getKugouId());
            }

        }
        return sbf.toString();
    }

    @Override
    protected String getShareUrl() {
        // Reads the short URL from the player's map by videoId on every call and overwrites the
        // field. A missing or empty entry falls back to the long URL built by prepareShareUrl.
        if (opusPlayer != null && opusPlayer.getShortUrlMap() != null) {
            shortShareUrl = opusPlayer.getShortUrlMap().get(videoId);
        } else {
            shortShareUrl = null;
        }
        FxLog.d("Share","Share shortShareUrl: "+ shortShareUrl);
        FxLog.d("Share","Share originShareUrl: "+ originShareUrl);
        return TextUtils.isEmpty(shortShareUrl) ? originShareUrl : shortShareUrl;
    }

    @Override
    protected void prepareShareUrl() {
        // Replaces the base version, so this class never sends a short-URL request; short URLs
        // come only from the player's map.
        originShareUrl = buildShareUrl();
    }

    @Override
    protected List<ShareItem> getShareItems() {
        List<ShareItem> resutList;
        // When a watermarked link exists, the provider's full item set is used. Otherwise the list
        // is the fixed subset 3, 4, 1, 2, 5, 10, and requestMarkLink may append a download item
        // later once a link arrives.
        if (opusPlayer != null && opusPlayer.getCurrentOpus() != null && !TextUtils.isEmpty(opusPlayer.getCurrentOpus().getMarkLink())) {
            resutList = getItemProvider().getAllItems();
        } else {
            resutList = getItemProvider().getItems(3, 4, 1, 2, 5, 10);
        }
        // Appends to the list the provider returned. ExtraShareItem is always added;
        // OptionalShareItem is added only when a current opus exists and the page type is neither
        // 115 nor 117.
        resutList.add(new ExtraShareItem(activity));
        if (opusPlayer != null && opusPlayer.getCurrentOpus() != null) {
            if (opusPlayer.getPageType() != 115 && opusPlayer.getPageType() != 117) {
                resutList.add(new OptionalShareItem(activity));
            }
        }
        return resutList;
    }

    @Override
    protected ShareClickListener getTipOffsListener() {
        if (itemListener == null) {
            // On a tap, the listener dismisses the dialog, opens the report page for the current
            // opus and logs the report event with the player's source.
            itemListener = new ShareClickListener() {
                @Override
                public void onTipOffsClick(View v, Dialog dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    PageRouter.openUserReport(getActivity(), opusPlayer.getCurrentOpus(), -1);
                    StatisticsReporter.onEvent("dk_video_play_share_report",videoId,opusPlayer.getSource()+"",StatsReporter.buildOpusParams(opusPlayer.getCurrentOpus()));
                }
            };
        }
        return itemListener;
    }

    @Override
    protected void onDownloadSelected(ShareItem item) {
        // Allows one download at a time. While the manager reports an active download, only a
        // toast is shown.
        if (!VideoDownloadManager.getInstance().isDownloading()) {
            if (opusPlayer != null) {
                OpusInfo opusInfo = opusPlayer.getCurrentOpus();
                if (opusInfo == null) {
                    ToastUtil.makeTextToast(activity, activity.getResources().getString(R.string.sv_download_video_fail));
                } else {
                    Bundle bundle = new Bundle();
                    String link = "";
                    try {
                        JSONObject js = new JSONObject();
                        // The session's own video downloads from its play URL and is tagged state
                        // 1. Another user's video uses the mark link, or water_filename when there
                        // is no mark link, and is tagged state 2.
                        if (opusInfo.getKugou_id() == UserSession.getKugouId()) {
                            link = opusInfo.getPlayUrl();
                            js.put("state", "1");
                            StatisticsReporter.onEvent("dk_video_play_share_download_click",opusInfo.id,opusPlayer.getSource()+"",StatsReporter.escapeJson(js.toString()));
                        } else {
                            if (TextUtils.isEmpty(opusInfo.getMarkLink())) {
                                link = opusInfo.water_filename;
                            } else {
                                link = opusInfo.getMarkLink();
                            }
                            js.put("state", "2");
                            StatisticsReporter.onEvent("dk_video_play_share_download_click",opusInfo.id,opusPlayer.getSource()+"",StatsReporter.escapeJson(js.toString()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(link)) {
                        ToastUtil.makeTextToast(activity, activity.getResources().getString(R.string.sv_download_video_fail));
                    } else {
                        bundle.putString("extra_key_video_link", link);
                        // Saves under DCIM/Camera on external storage when that folder exists, and
                        // under shortvideo/Camera otherwise.
                        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                        File filePath = new File(sdPath);
                        if(!filePath.exists()){
                            sdPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/shortvideo/Camera";
                        }
                        bundle.putString("extra_key_video_download_dir",sdPath);
                        // Marks the opus as downloading from share, starts the manager download
                        // with the player's source, and then hands the link and directory bundle
                        // to the item.
                        opusInfo.isShareDownloading = true;
                        VideoDownloadManager.getInstance().startDownload(opusInfo, opusPlayer.getSource());
                        startShare(item, bundle);
                    }
                }
            }
        } else {
            ToastUtil.makeTextToastWithDuration(activity, activity.getResources().getString(R.string.sv_download_video_has_download_task), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onShareResult(int shareItemType, boolean isSuccess) {
        // Failed shares are ignored. A success posts an OpusUpdateEvent with code 2 for this video
        // and logs the event for that channel.
        if (isSuccess) {
            EventBus.getDefault().post(new OpusUpdateEvent(videoId, 2));
            reportShareSuccess(shareItemType);
        }
    }

    @Override
    protected void onLinkSelected(ShareItem item) {
        // Reached for type 11 items after the base class has set imageShot. The URL follows
        // getShareUrl's choice of the short URL over the long one.
        Bundle bundle = new Bundle();
        bundle.putString("key_video_id", videoId);
        bundle.putString("key_share_url", getShareUrl());
        startShare(item, bundle);
    }

    @Override
    protected void onReportSelected(ShareItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("key_video_id", videoId);
        startShare(item, bundle);
    }

    /**
     * Runs only when the current opus has no mark link. The reply arrives asynchronously: a
     * non-empty reply other than the literal text null is stored on the opus captured at request
     * time, and a download cell is appended to the grid, so a later getShareItems call returns the
     * full set. Network errors and failures leave everything unchanged.
     */
    private void requestMarkLink() {
        if (opusPlayer != null && opusPlayer.getCurrentOpus() != null) {
            if (TextUtils.isEmpty(opusPlayer.getCurrentOpus().getMarkLink())) {
                final OpusInfo opusInfo = opusPlayer.getCurrentOpus();
                DownloadVideoRequest mLowVersionLinkProtocol = new DownloadVideoRequest(getActivity());
                mLowVersionLinkProtocol.downloadVideo(opusInfo.view_id, new BaseProtocol.ProtocolCallback() {
                    @Override
                    public void onSuccess(String s) {
                        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                            opusInfo.setMarkLink(s);
                            addItem(new DownloadShareItem(activity));
                        }
                    }

                    @Override
                    public void onNetworkError() {

                    }

                    @Override
                    public void onFail(Integer code, String error) {
                    }
                });
            }
        }
    }

    /**
     * imageShot is checked first, so a screenshot share is logged under the image-shot event
     * whatever its item type, and types not listed log nothing. videoFrom and recommendId are
     * added only when a current opus exists, while userflag and userType are always added.
     */
    private void reportShareSuccess(int shareItemType) {

        String playCount = "";
        if (opusPlayer != null) {
            playCount = opusPlayer.getSource() + "";
        }
        String videoID = videoId;
        OpusInfo currentOpus = opusPlayer != null ? opusPlayer.getCurrentOpus() : null;
        StatisticsParamBuilder statsBuilder = StatisticsParamBuilder.create();
        if (currentOpus != null) {
            statsBuilder.put("videoFrom", currentOpus.videoFrom)
                    .put("recommendId",  currentOpus.recommendId);
        }
        String videoStats = statsBuilder
                .put("userflag", BaseCommonApplication.getUserFlag())
                .put("userType", StatisticsParams.getUserType())
                .build();
        if (imageShot) {
            // 截图分享
            StatisticsReporter.onEvent("dk_video_play_share_success_imageShot",videoID,playCount,videoStats);
        } else if (shareItemType == 3) {
            // 微信
            StatisticsReporter.onEvent("dk_video_play_share_success_weixin",videoID,playCount,videoStats);
        } else if (shareItemType == 4) {
            // 朋友圈
            StatisticsReporter.onEvent("dk_video_play_share_success_weixintimeline",videoID,playCount,videoStats);
        } else if (shareItemType == 5) {
            //微博
            StatisticsReporter.onEvent("dk_video_play_share_success_weibo",videoID,playCount,videoStats);
        } else if (shareItemType == 1) {
            //qq
            StatisticsReporter.onEvent("dk_video_play_share_success_qq",videoID,playCount,videoStats);
        } else if (shareItemType == 2) {
            //qqzone
            StatisticsReporter.onEvent("dk_video_play_share_success_qqzone",videoID,playCount,videoStats);
        } else if (shareItemType == 10) {
            // 复制连接
            StatisticsReporter.onEvent("dk_video_play_share_success_copylink",videoID,playCount,videoStats);
        }

    }

    /**
     * EventBus delivers this on the main thread. Only a request whose video id matches this
     * dialog's non-empty videoId starts the share and rebroadcasts the item's type.
     */
    public void onEventMainThread(ShareRequestEvent event) {
        if (event != null && event.shareItem != null) {
            if (!TextUtils.isEmpty(event.videoId) && !TextUtils.isEmpty(videoId) && videoId.equals(event.videoId)) {
                startShare(event.shareItem, event.data);
                EventBus.getDefault().post(new ShareTypeEvent(event.shareItem.getType()));
            }
        }
    }

    /**
     * When the video id matches and is non-empty, forwards it to the facade as event 125 under
     * extra_key_string. serviceFacade must have been bound first.
     */
    public void onEventMainThread(VideoIdEvent event) {
        if(event != null && !TextUtils.isEmpty(event.videoId)
                && !TextUtils.isEmpty(videoId)
                && videoId.equals(event.videoId)){
            Bundle bundle = new Bundle();
            bundle.putString("extra_key_string", videoId);
            serviceFacade.dispatchEvent(125, bundle);
        }
    }


}
