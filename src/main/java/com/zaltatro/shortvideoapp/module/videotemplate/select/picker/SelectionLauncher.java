/*
 * Static entry points that each configure a SelectionHost builder chain for one picker mode: beat
 * template material, general video upload, fixed-duration video, single image and beat image. Each
 * chain either launches the picker with forResult or returns an embedded LocalMaterialListFragment
 * with createFragment. All chains reuse the same static image loader, and some also share the
 * static GIF and duration filters. Count and duration limits for general upload come from
 * DKConfigHelper with built-in defaults, and counts are normalized so that min never exceeds max.
 * The media types come from an integer code mapped by mimeTypesForType, and the beat picker opens
 * only after an asynchronous device-support check.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.picker;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.common.UploadStatus;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request.DeviceCheckRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.SelectionHost;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.FrescoImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.GifSizeFilter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.VideoFilter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListFragment;

import java.util.Set;

public class SelectionLauncher {
    /**
     * Shared by every chain that adds it; the third argument evaluates to 15,728,640.
     */
    final static private GifSizeFilter sizeFilter = new GifSizeFilter(320, 320, 15 * 1024 * 1024);
    /**
     * Read as milliseconds, the same unit openVideoPicker produces by multiplying seconds by 1000:
     * 1,500 to 3,600,000, so 1.5 s up to one hour.
     */
    final static private VideoFilter durationFilter = new VideoFilter(1500L, 60 * 60 * 1000L);
    /**
     * A single loader instance handed to every builder chain in this class.
     */
    final static private ImageLoader engine = new FrescoImageLoader();

    /**
     * 打开鬼畜素材
     */
    public static void openBeatPicker(final Context context, final int max, final int min, final int recommend, final BeatEntity exData, final int existCount, final boolean isFinishForResult, final MaterialListener listener) {
        // Same as openBeatPickerWithSmart with the smart entrance always shown.
        openBeatPickerWithSmart(context, max, min, recommend, exData, existCount, isFinishForResult, true, listener);
    }

    /**
     * Does nothing but toast while an upload is in progress. Otherwise the picker opens only
     * later, inside the checkSupport callback, so the caller gets no result from this call itself.
     */
    public static void openBeatPickerWithSmart(final Context context, final int max, final int min, final int recommend, final BeatEntity exData, final int existCount, final boolean isFinishForResult, final boolean showSmartEntrance, final MaterialListener listener) {
        if (UploadStatus.isUploading()) {
            ToastUtils2.makeTextToast(context, "\u5f53\u524d\u89c6\u9891\u53d1\u5e03\u5b8c\u6210\u540e\u624d\u53ef\u4ee5\u7ee7\u7eed\u5f55\u5236\u54e6");
        } else {
            BeatRecordManager.getInstance().checkSupport(new BeatRecordManager.BeatRecordCallback() {
                @Override
                public void onResult(boolean supported) {
                    // The statistics value is "1" for a supported device. An unsupported one
                    // reports "2" with the escaped device description as extras.
                    if (supported) {
                        StatisticsReporter.onEvent("dk_opus_beatpoint_device", "1");
                        startBeatSelection(context, max, min, recommend, exData, existCount, isFinishForResult, showSmartEntrance, listener);
                    } else {
                        StatisticsReporter.onEventWithExtras("dk_opus_beatpoint_device", "2", "", StatsReporter.escapeJson(DeviceCheckRequest.buildDeviceInfo().toString()));
                        // This toast and the error toast use the application context rather than
                        // the caller's context.
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "当前设备性能不支持此功能。");
                    }
                }

                @Override
                public void onError() {
                    ToastUtils2.makeTextToast(AppGlobal.getApplication(), "网络异常。");
                }

                // A pending result neither opens the picker nor shows a message.
                @Override
                public void onPending() {

                }
            });
        }

    }

    public static void openVideoPicker(Context context, boolean isFinishForResult, MaterialListener listener) {
        if (UploadStatus.isUploading()) {
            ToastUtils2.makeTextToast(context, "当前视频发布完成后才可以继续录制哦");
            return;
        }
        // Counts default to at most 20 and at least 1 when the config has no value.
        int max = DKConfigHelper.getInt("sv_upload_video_max_count", 20);
        int min = DKConfigHelper.getInt("sv_upload_video_min_count", 1);
        // Durations are in seconds and are converted to milliseconds for the filter below, so 1.5
        // becomes 1500 and 180.0 becomes 180000. The cast truncates any fraction of a millisecond.
        double maxDuration = DKConfigHelper.getDouble("sv_upload_video_max_duration", 180.0);//单位s
        double minDuration = DKConfigHelper.getDouble("sv_upload_video_min_duration", 1.5);
        // A non-positive value for either count returns without opening anything.
        if (max <= 0 || min <= 0) {
            /*不能上传视频*/
            return;
        }
        // The minimum wins when the two conflict: min 8 with max 5 leaves both at 8.
        if (min > max) {
            max = min;
        }
        Set<MimeType> mediaTypes = defaultMimeTypes();
        // The context must be an Activity, or the cast throws ClassCastException.
        SelectionHost.from((Activity) context)
                .choose(mediaTypes, false, true)
                .showSelectIndex(true)
                .enableCapture(false)
                .showTypeBar(true)
                .selectMode(0)
                .addFilter(sizeFilter)
                .addFilter(new VideoFilter((long) (minDuration * 1000), (long) (maxDuration * 1000)))
                .maxSelectable(max)
                .minSelectable(min)
                .recommendSelectable(10)
                .spanCount(4)
                .showSmartEntrance(false)
                .showBottomBar(true)
                .enablePreview(true)
                .imageEngine(engine)
                .forResult(listener, isFinishForResult);
        // The select-start statistic is recorded only after the picker has been requested.
        VideoUploadManager.getInstance().uploadStats.onSelectStart();
    }

    /**
     * Offers a single-selection video list limited to the given duration range.
     */
    public static void openDurationVideoPicker(Context context, long min, long max, boolean showTipsTitle, boolean isFinishForResult, BeatEntity entity, MaterialListener listener) {
        // hd turns false only when the entity, its audio and the isMv flag are all present and
        // set. It is passed as the third VideoFilter argument.
        boolean hd = true;
        if (entity != null && entity.audio != null && entity.audio.isMv) {
            hd = false;
        }
        // minDurationLimit receives min cast to int, so a value above Integer.MAX_VALUE would
        // wrap.
        SelectionHost.from((Activity) context)
                .choose(MimeType.ofVideo(), false, false)
                .showSelectIndex(true)
                .showTypeBar(false)
                .selectMode(2)
                .addFilter(new VideoFilter(min, max, hd))
                .minDurationLimit((int) min)
                .spanCount(4)
                .showSmartEntrance(false)
                .showBottomBar(false)
                .showTipsTitle(showTipsTitle)
                .enablePreview(true)
                .imageEngine(engine)
                .beatEntity(entity)
                .forResult(listener, isFinishForResult);
    }

    /**
     * 创建SD卡视频素材Fragment.
     *
     * @param minTime      最小时间
     * @param maxTime      最大时间
     * @param listener     回调.
     */
    public static LocalMaterialListFragment createVideoListFragment(Context context, long minTime, long maxTime, boolean isFinishForResult, MaterialListener listener) {

        // Uses the same configuration as openDurationVideoPickerDirect, except that it shows the
        // bottom bar, embeds the list and returns the fragment instead of launching a screen.
        return SelectionHost.from((Activity) context)
                .choose(MimeType.ofVideo(), false, false)
                .showSelectIndex(true)
                .showTypeBar(false)
                .selectMode(2)
                .addFilter(new VideoFilter(minTime, maxTime))
                .minDurationLimit((int) minTime)
                .spanCount(4)
                .showSmartEntrance(false)
                .showBottomBar(true)
                .enablePreview(true)
                .embedInFragment(true)
                .imageEngine(engine)
                .showTipsTitle(true)
                .createFragment(listener, isFinishForResult);
    }

    public static void openDurationVideoPickerDirect(Context context, long min, long max, boolean isFinishForResult, MaterialListener listener) {
        // Builds the duration filter with the two-argument constructor, so no hd flag is passed,
        // and attaches no beat entity.
        SelectionHost.from((Activity) context)
                .choose(MimeType.ofVideo(), false, false)
                .showSelectIndex(true)
                .showTypeBar(false)
                .selectMode(2)
                .addFilter(new VideoFilter(min, max))
                .minDurationLimit((int) min)
                .spanCount(4)
                .showSmartEntrance(false)
                .showBottomBar(false)
                .enablePreview(true)
                .imageEngine(engine)
                .showTipsTitle(true)
                .forResult(listener, isFinishForResult);
    }

    /**
     * @param maxSelectable      设置能选择的图片的最大数量
     * @param minSelectable      配置最小数量（至少x张）
     * @param recommendSelectable 配置推荐选中数量（推荐x张）
     */
    private static void startBeatSelection(final Context context, final int maxSelectable, final int minSelectable, final int recommendSelectable, final BeatEntity exData, final int existCount, final boolean isFinishForResult, final boolean showSmartEntrance, final MaterialListener listener) {
        // Clamps the counts in order: first max is raised to min, then recommend is kept within
        // min..max. With max 9, min 3: recommend 12 becomes 9 and recommend 1 becomes 3. With min
        // 10, max 6: max becomes 10 and any recommend becomes 10.
        int max = maxSelectable;
        int min = minSelectable;
        int recommend = recommendSelectable;
        if (max <= 0 || min <= 0) {
            /*不能上传视频*/
            return;
        }
        if (min > max) {
            max = min;
        }
        if (recommend > max) {
            recommend = max;
        } else {
            if (recommend < min) {
                recommend = min;
            }
        }

        boolean showSelectType; /*是否显示过滤器*/
        Set<MimeType> mediaTypes;
        // A non-zero select_type in the beat entity fixes the media types and hides the type bar.
        // Otherwise the config default applies and the user can switch types.
        if (exData != null && exData.conf != null && exData.conf.select_type != 0) {
            mediaTypes = mimeTypesForType(exData.conf.select_type);
            showSelectType = false;
        } else {
            mediaTypes = defaultMimeTypes();
            showSelectType = true;
        }
        // The third choose argument is true only when nothing has been selected yet (existCount
        // 0). existCount itself is also forwarded to the host.
        SelectionHost.from((Activity) context)
                .choose(mediaTypes, false, existCount == 0)
                .showSelectIndex(true)
                .enableCapture(false)
                .showTypeBar(showSelectType)
                .selectMode(0)
                .addFilter(sizeFilter)
                .addFilter(durationFilter)
                .maxSelectable(max)
                .minSelectable(min)
                .recommendSelectable(recommend)
                .spanCount(4)
                .showSmartEntrance(showSmartEntrance)
                .showBottomBar(true)
                .enablePreview(true)
                .beatEntity(exData)
                .existCount(existCount)
                .imageEngine(engine)
                .forResult(listener, isFinishForResult);
        // Only a fresh selection, not one adding to existing material, counts as a new select
        // start.
        if (existCount == 0) {
            VideoUploadManager.getInstance().uploadStats.onSelectStart();
        }
    }

    /**
     * Applies the same config reads and clamping as openVideoPicker, but returns null instead of
     * returning silently. It does not check upload status or record the select-start statistic.
     */
    public static LocalMaterialListFragment createDefaultVideoFragment(Context context, boolean isFinishForResult, MaterialListener listener) {
        int max = DKConfigHelper.getInt("sv_upload_video_max_count", 20);
        int min = DKConfigHelper.getInt("sv_upload_video_min_count", 1);
        double maxDuration = DKConfigHelper.getDouble("sv_upload_video_max_duration", 180.0);//单位s
        double minDuration = DKConfigHelper.getDouble("sv_upload_video_min_duration", 1.5);
        if (max <= 0 || min <= 0) {
            /*不能上传视频*/
            return null;
        }
        if (min > max) {
            max = min;
        }
        Set<MimeType> mediaTypes = defaultMimeTypes();
        return SelectionHost.from((Activity) context)
                .choose(mediaTypes, false, true)
                .showSelectIndex(true)
                .enableCapture(false)
                .showTypeBar(true)
                .selectMode(0)
                .addFilter(sizeFilter)
                .addFilter(new VideoFilter((long) (minDuration * 1000), (long) (maxDuration * 1000)))
                .maxSelectable(max)
                .minSelectable(min)
                .recommendSelectable(10)
                .spanCount(4)
                .showBottomBar(true)
                .enablePreview(true)
                .embedInFragment(true)
                .showSmartEntrance(false)
                .imageEngine(engine)
                .createFragment(listener, isFinishForResult);
    }


    public static Set<MimeType> defaultMimeTypes() {
        // With no config value the default code 1 maps to video only.
        int type = DKConfigHelper.getInt("def_mime_type", 1);
        return mimeTypesForType(type);
    }

    /**
     * Maps 0 to all types, 1 to video, 2 to image and 3 to intelligent images. Any other code
     * leaves the initial ofAll result.
     */
    public static Set<MimeType> mimeTypesForType(int type) {
        Set<MimeType> mediaTypes = MimeType.ofAll();
        switch (type) {
            case 1:
                mediaTypes = MimeType.ofVideo();
                break;
            case 2:
                mediaTypes = MimeType.ofImage();
                break;
            case 3:
                mediaTypes = MimeType.ofIntelligentImage();
                break;
            case 0:
                mediaTypes = MimeType.ofAll();
                break;
            default:
                break;
        }
        return mediaTypes;
    }

    /**
     * 打开素材(系统素材库)
     */
    public static void openImagePicker(Context context, MaterialListener listener) {
        // Always passes true to forResult and restricts the picker to single-image selection with
        // no type bar or capture.
        SelectionHost.from((Activity) context)
                .choose(MimeType.ofImage(), false, false)
                .showSelectIndex(true)
                .singleImageMode(true)
                .showTypeBar(false)
                .enableCapture(false)
                .selectMode(2)
                .spanCount(4)
                .enablePreview(true)
                .imageEngine(engine)
                .forResult(listener, true);
    }

    /**
     * Chooses media types the same way startBeatSelection does, but sets no count limits, does no
     * device-support or upload check and always passes true to forResult.
     */
    public static void openBeatImagePicker(Context context, BeatEntity entity, MaterialListener listener) {
        Set<MimeType> mediaTypes;
        boolean showSelectType;
        if (entity != null && entity.conf != null && entity.conf.select_type != 0) {
            showSelectType = false;
            mediaTypes = mimeTypesForType(entity.conf.select_type);
        } else {
            showSelectType = true;
            mediaTypes = defaultMimeTypes();
        }

        SelectionHost.from((Activity) context)
                .choose(mediaTypes, false, false)
                .showSelectIndex(true)
                .showTypeBar(showSelectType)
                .enableCapture(false)
                .selectMode(2)
                .addFilter(sizeFilter)
                .addFilter(durationFilter)
                .spanCount(4)
                .enablePreview(true)
                .beatEntity(entity)
                .imageEngine(engine)
                .forResult(listener, true);
    }
}
