/*
 * Fills a share dialog from one opus and handles the actions picked in it. setOpusInfo stores the
 * opus, and showShareDialog copies its id, nickname, song, description, cover and tip-off
 * visibility into the dialog before the base class shows it, with a randomly chosen localized
 * title. The cached videoId is then used by the link, report and download handlers and by both
 * event handlers, which ignore events for any other video. Downloads go through the
 * VideoDownloader singleton and are refused while it reports a download in progress.
 */
package com.zaltatro.shortvideoapp.module.homepage.list;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDialogBase;
import com.zaltatro.shortvideoapp.module.player.download.VideoDownloader;
import com.zaltatro.shortvideoapp.module.player.entity.NotInterestedShareItem;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.ReportShareItem;
import com.zaltatro.shortvideoapp.module.player.event.VideoIdEvent;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;

import java.io.File;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class OpusShareDialog extends ShareDialogBase
{

    /**
     * Read again at click time by the tip-off listener and the download handler, so they always
     * see the opus most recently passed to setOpusInfo.
     */
    private OpusInfo opusInfo;
    private String videoId;
    private ShareClickListener shareCallback;

    /**
     * Title templates for an opus with a song; each is formatted with the song name first and the
     * nickname second.
     */
    private int[] songTitleWithNameResIds =
        {
            R.string.sv_share_title_with_songname_1,
            R.string.sv_share_title_with_songname_2,
            R.string.sv_share_title_with_songname_3,
            R.string.sv_share_title_with_songname_4,
            R.string.sv_share_title_with_songname_5,
            R.string.sv_share_title_with_songname_6,
            R.string.sv_share_title_with_songname_7,
            R.string.sv_share_title_with_songname_8,
            R.string.sv_share_title_with_songname_9,
        };

    /**
     * Title templates for an opus without a song; each is formatted with the nickname alone.
     */
    private int[] songTitleWithoutNameResIds =
        {
            R.string.sv_share_title_without_songname_1,
            R.string.sv_share_title_without_songname_2,
            R.string.sv_share_title_without_songname_3,
            R.string.sv_share_title_without_songname_4,
            R.string.sv_share_title_without_songname_5,
            R.string.sv_share_title_without_songname_6,
            R.string.sv_share_title_without_songname_7,
            R.string.sv_share_title_without_songname_8,
            R.string.sv_share_title_without_songname_9,
        };

    /**
     * Both start as empty strings; an empty songName is what selects the no-song template set in
     * pickRandomTitle.
     */
    private String nickName = "";
    private String songName = "";

    public OpusShareDialog(Activity activity)
    {
        super(activity);
    }


    /**
     * Must be set before showShareDialog. If it is null, applyOpusInfo changes nothing and the fields
     * keep their previous values.
     */
    public void setOpusInfo(OpusInfo data)
    {
        opusInfo = data;
    }

    @Override
    public void showShareDialog()
    {
        // Opus data is applied first so title, description and cover are in place before the
        // content view is built; items are refreshed only when a content view was returned.
        applyOpusInfo();
        View content = createContentView();
        if (content != null)
        {
            refreshItems();
        }
        super.showShareDialog();
    }


    private void applyOpusInfo()
    {
        if (opusInfo != null)
        {
            videoId = opusInfo.getId();
            nickName = opusInfo.getNick_name();
            // songName is reset to empty when the opus has no audio id, so a song from a
            // previously applied opus cannot carry over into this title.
            if (!TextUtils.isEmpty(opusInfo.audio_id))
            {
                songName = opusInfo.getSong();
            } else
            {
                songName = "";
            }

            String summary = opusInfo.title;
            // The topic is appended wrapped in hash signs, e.g. title Hi with topic dance gives
            // Hi#dance#.
            if (!TextUtils.isEmpty(opusInfo.topic_title))
            {
                summary = summary + "#" + opusInfo.topic_title + "#";
            }
            setDescription(summary);
            setImagePath(opusInfo.getListShowCover());

            // The tip-off option is hidden when the opus's Kugou id equals the one in the current
            // session.
            setTipOffsVisible(opusInfo.kugou_id != UserSession.getKugouId());

            pickRandomTitle();
        }
    }

    private void pickRandomTitle()
    {
        // nextInt(length) returns 0 to length-1, so with nine templates each call picks one of
        // indices 0 through 8.
        Random random = new Random();
        if (TextUtils.isEmpty(songName))
        {
            int index = random.nextInt(songTitleWithoutNameResIds.length);
            int resId = songTitleWithoutNameResIds[index];
            // getString fills the template's format placeholders with the given arguments in
            // order.
            setTitle(activity.getResources().getString(resId, nickName));
        } else
        {
            int index = random.nextInt(songTitleWithNameResIds.length);
            int resId = songTitleWithNameResIds[index];
            setTitle(activity.getResources().getString(resId, songName, nickName));
        }

    }

    @Override
    protected String buildShareUrl()
    {
        // For video id 42 the query becomes pageType=0&videoId=42&fromType=duanku; the fxid and
        // kugouId pairs are appended only when a user is logged in.
        StringBuilder sbf = new StringBuilder();
        sbf.append("http://m.example/staticPub/rmobile/shortVideo/views/index.html").append("?")
                .append("pageType=").append(0)
                .append("&videoId=").append(videoId)
                .append("&fromType=duanku");

        if (sbf.length() > 0 && UserSession.isLoggedIn())
        {
            sbf.append("&fxid=").append(UserSession.getUserId()).append("&kugouId=").append(UserSession.getKugouId());
        }
        return sbf.toString();
    }

    @Override
    protected void onShareResult(int platform, boolean isSuccess)
    {

    }

    @Override
    protected List<ShareItem> getShareItems()
    {
        List<ShareItem> resutList;
        // An opus with a non-empty mark link or water_filename gets the provider's default items;
        // any other gets only the items of types 3, 4, 1, 2, 5 and 10, in that order.
        if (opusInfo != null && (!TextUtils.isEmpty(opusInfo.getMarkLink()) || !TextUtils.isEmpty(opusInfo.water_filename)))
        {
            resutList = getItemProvider().getDefaultItems();
        } else
        {
            resutList = getItemProvider().getItemsByType(3, 4, 1, 2, 5, 10);
        }
        // The not-interested and report entries are appended last in both cases, which needs the
        // provider to return a modifiable list.
        resutList.add(new NotInterestedShareItem(activity));
        resutList.add(new ReportShareItem(activity));

        return resutList;
    }

    @Override
    protected void onLinkSelected(ShareItem item)
    {
        // A link share carries both the video id and the share URL, while a report at
        // onReportSelected carries only the video id.
        Bundle datas = new Bundle();
        datas.putString("key_video_id", videoId);
        datas.putString("key_share_url", getShareUrl());
        startShare(item, datas);
    }

    @Override
    protected void onReportSelected(ShareItem item)
    {
        Bundle datas = new Bundle();
        datas.putString("key_video_id", videoId);
        startShare(item, datas);
    }

    public void onEventMainThread(VideoIdEvent event)
    {
        // Returns early when the event or either id is empty; the toast is shown before the ids
        // are compared, and the statistic is reported only when the event's id matches this
        // dialog's video.
        if (event == null || TextUtils.isEmpty(event.videoId) || TextUtils.isEmpty(videoId))
        {
            return;
        }
        ToastUtils2.makeTextToast(activity, "已为你减少此类视频的推荐");
        if (videoId.equals(event.videoId))
        {
            StatisticsReporter.report("dk_video_play_share_uninterested", videoId, "", StatsReporter.buildOpusParams(opusInfo) + "");
        }

    }

    public void onEventMainThread(com.zaltatro.shortvideoapp.module.player.entity.ShareRequestEvent event)
    {
        if (event == null || event.shareItem == null)
        {
            return;
        }

        // Only a request for this dialog's own video reaches startShare, with the event's extras
        // as its data.
        if (TextUtils.isEmpty(event.videoId) || TextUtils.isEmpty(videoId))
        {
            return;
        }

        if (videoId.equals(event.videoId))
        {
            startShare(event.shareItem, event.extras);
        }

    }

    @Override
    protected ShareClickListener getTipOffsListener()
    {
        // The listener is created on first request and cached; it reads opusInfo when clicked, so
        // it reports whichever opus is set at that moment.
        if (shareCallback == null)
        {
            shareCallback = new ShareClickListener()
            {
                @Override
                public void onTipOffsClick(View v, Dialog dialog)
                {
                    if (dialog != null)
                    {
                        // The dialog is dismissed before the user report page opens for the
                        // current opus.
                        dialog.dismiss();
                    }
                    PageRouter.openUserReport(OpusShareDialog.this.getActivity(), opusInfo, -1);
                }
            };
        }
        return shareCallback;
    }

    @Override
    protected void onDownloadSelected(ShareItem item)
    {
        // Only one download may run: while the downloader singleton reports an active download, a
        // short toast is shown and nothing else happens.
        if (!VideoDownloader.getInstance().isDownloading())
        {
            if (opusInfo != null)
            {
                String url = "";
                try
                {
                    JSONObject js = new JSONObject();
                    // The owner's download uses the play URL and logs state 1; anyone else gets
                    // the mark link, or water_filename when the mark link is empty, and logs state
                    // 2.
                    if (opusInfo.getKugou_id() == UserSession.getKugouId())
                    {
                        url = opusInfo.getPlayUrl();
                        js.put("state", "1");
                        StatisticsReporter.report("dk_video_play_share_download_click", opusInfo.id, "2", StatsReporter.escapeJson(js.toString()));
                    } else
                    {
                        if (TextUtils.isEmpty(opusInfo.getMarkLink()))
                        {
                            url = opusInfo.water_filename;
                        } else
                        {
                            url = opusInfo.getMarkLink();
                        }
                        js.put("state", "2");
                        StatisticsReporter.report("dk_video_play_share_download_click", opusInfo.id, "2", StatsReporter.escapeJson(js.toString()));

                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }


                // When the chosen source is empty the failure toast is shown and no download
                // starts.
                if (TextUtils.isEmpty(url))
                {
                    ToastUtils2.makeTextToast(activity, activity.getResources().getString(R.string.sv_download_video_fail));
                } else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_key_video_link", url);
                    // Files go to DCIM/Camera on external storage when that folder exists,
                    // otherwise to shortvideo/Camera under the storage root; the fallback folder
                    // is not created here.
                    String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
                    File file = new File(dirPath);
                    if (!file.exists())// 判断文件目录是否存在
                    {
                        dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + (File.separator + "shortvideo" + File.separator + "Camera");
                    }

                    bundle.putString("extra_key_video_download_dir", dirPath);
                    // The opus is flagged as a share download before the singleton starts on it
                    // with argument 2; the URL and folder are passed only in the bundle handed to
                    // startShare.
                    opusInfo.isShareDownloading = true;
                    VideoDownloader.getInstance().startDownload(opusInfo, 2);
                    startShare(item, bundle);
                }
            }
        } else
        {
            ToastUtils2.makeTextToWithDuration(activity, activity.getResources().getString(R.string.sv_download_video_has_download_task), Toast.LENGTH_SHORT);
        }
    }


}
