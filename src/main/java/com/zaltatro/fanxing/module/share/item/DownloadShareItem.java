package com.zaltatro.fanxing.module.share.item;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.common.filemanager.FileDownloadManager;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.core.channel.ShareItem;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * "Save to phone" in the video share panel (type 12): downloads the video link of the bundle
 * ("extra_key_video_link") into its folder ("extra_key_video_download_dir"), lets the gallery
 * know of the new file and posts the outcome as a ShareEvent.
 */
public class DownloadShareItem extends ShareItem {

    private static final int TASK_TYPE_VIDEO = 4;

    public DownloadShareItem(Activity activity) {
        super(activity);
    }

    @Override
    public int getType() {
        return 12;
    }

    @Override
    public int getIcon() {
        return R.drawable.fx_share_icon_download;
    }

    @Override
    public String getTitle() {
        return "保存本地";
    }

    @Override
    public void share(Bundle data) {
        final String link = data == null ? null : data.getString("extra_key_video_link");
        String dir = data == null ? null : data.getString("extra_key_video_download_dir");
        if (TextUtils.isEmpty(link) || TextUtils.isEmpty(dir)) {
            EventBus.getDefault().post(new ShareEvent(1, "下载失败"));
            return;
        }
        final String id = "video_" + Integer.toHexString(link.hashCode()) + "_" + link.length();
        final FileDownloadManager manager = FileDownloadManager.getInstance(activity);
        manager.addListener(new FileDownloadManager.DownloadStatusListener() {
            @Override
            public void onDownloadStatusChanged(DownloadItem item) {
                if (!id.equals(item.getHash())) {
                    return;
                }
                if (item.getStatus() == FileDownloadManager.STATUS_DONE) {
                    manager.removeListener(this);
                    Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(item.getPath())));
                    activity.sendBroadcast(scan);
                    Toast.makeText(activity, "已保存到 " + item.getPath(), Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new ShareEvent(0, getType(), null));
                } else if (item.getStatus() == FileDownloadManager.STATUS_FAILED
                        || item.getStatus() == FileDownloadManager.STATUS_CANCELLED) {
                    manager.removeListener(this);
                    EventBus.getDefault().post(new ShareEvent(1, "下载失败"));
                }
            }

            @Override
            public void onDownloadRemoved(String hash) {
            }
        });
        manager.download(link, id, dir, TASK_TYPE_VIDEO);
    }
}
