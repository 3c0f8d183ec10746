/*
 * Turns user actions such as publishing, cache views, material picks, draft dialogs and drag edits
 * into named statistics events. Most methods convert their arguments to strings and pass them by
 * position, after a fixed event name, to StatisticsReporter.reportEvent. The rest call onEvent
 * with only the name, or forward to another method here so that two call sites send one event.
 * There are no fields and every method is static, so calls share no state and may come in any
 * order. Extra key-value data is built with StatisticsParamBuilder, through buildPgcUsedParams,
 * or, in the deprecated helpers, by escaping the quotes of a JSONObject string.
 */
package com.zaltatro.shortvideoapp.module.player.report;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {
    /**
     * Returns "" for a null info; otherwise it hands the info's videoFrom and recommendId to
     * buildVideoFromParams, which may also return "".
     */
    @Deprecated
    public static String buildOpusParams(RecommendInfo info) {
        if (info != null)
            return buildVideoFromParams(info.videoFrom, info.recommendId);
        return "";
    }

    @Deprecated
    public static String buildVideoFromParams(String videoFrom, String recommendId) {
        // Only a non-empty videoFrom gives output. A null recommendId leaves its key out, since
        // JSONObject.put with a null value removes the key.
        if (!TextUtils.isEmpty(videoFrom)) {
            // 去掉" => \"
            return buildEscapedJsonPair("videoFrom", videoFrom, "recommendId", recommendId);
        }
        return "";
    }

    @Deprecated
    public static String buildEscapedJsonPair(String key1, String value1, String key2, String value2) {
        String str = "";
        // An empty or null key gives "" before any JSON is built; the values are not checked here.
        if (TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2)) return str;
        try {
            JSONObject json = new JSONObject();
            json.put(key1, value1);
            json.put(key2, value2);
            String jsonStr = json.toString();
            // The replacement string becomes backslash-quote after Java and regex unescaping, so
            // each quote gains one backslash: {"videoFrom":"feed","recommendId":"r1"} becomes
            // {\"videoFrom\":\"feed\",\"recommendId\":\"r1\"}.
            str = jsonStr.replaceAll("\"", "\\\\\\\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    @Deprecated
    public static String escapeJson(String jsonstr) {
        String str = "";
        try {
            // The check sits inside the try, so null or empty input returns "" without reaching
            // replaceAll.
            if (jsonstr == null || jsonstr.isEmpty()) return str;
            // Same quote escaping as buildEscapedJsonPair: each quote gains one backslash.
            str = jsonstr.replaceAll("\"", "\\\\\\\"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static void reportBeatPointPublishShow(RecordSession session) {
        // The default "1" is also what a null session reports.
        String key = "1";
        if (session != null) {
            // The checks run in order, so a template session reports "4" even if it is also in
            // upload mode. Only a session that is neither template nor upload mode reaches the
            // beat-mode check, giving "1" or "2".
            if (session.isBeatTemplate()) {
                key = "4";
            } else if (session.isUploadMode()) {
                key = "3";
            } else {
                if (session.isBeatMode()) {
                    key = "1";
                } else
                    key = "2";
            }

        }
        // The type goes into a built params string, not a positional value, unlike most events in
        // this class.
        String params = StatisticsParamBuilder.create().put("type", key).build();
        StatisticsReporter.reportEvent("dk_beatpoint_publish_show", params);
    }

    public static void reportBeatPointPublishClick(int beatPoint, int feedPublich) {
        StatisticsReporter.reportEvent("dk_beatpoint_publish_click", beatPoint + "", feedPublich + "");
    }

    /**
     * 发布的进度和结果
     */
    public static void reportBeatPointPublishProgress(int type, boolean success, int errCode) {
        // Type 0 sends no event at all.
        if (type == 0) return;
        JSONObject json = new JSONObject();
        try {
            // The code is stored as a string, so -3 is written as "-3" rather than as a number.
            json.put("code", errCode + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success flag is "1" or "2", never "0". For type 2, failure and code -3 the values
        // are "2", "2" and {\"code\":\"-3\"}.
        StatisticsReporter.reportEvent("dk_beatpoint_publish_progress", type + "", success ? "1" : "2", escapeJson(json.toString()));
    }

    public static void reportBeatPointSonglibShow(String songName) {
        StatisticsReporter.reportEvent("dk_beatpoint_songlib_show", songName);
    }

    public static void reportBeatPointSonglibClick(int appoint, String songName, String hash) {
        StatisticsReporter.reportEvent("dk_beatpoint_songlib_click", appoint + "", songName, hash);
    }

    public static void reportCacheInfoShow(long appCacheSize, long dataCacheSize) {
        // Each size counts as present only from 51200 (50 × 1024) upward, so 51199 is treated like
        // an empty cache.
        boolean hasCacheOpus = appCacheSize >= 51200L;
        boolean hasCacheData = dataCacheSize >= 51200L;
        int type;
        // Both present give 0, only data 1, only the app cache 2, and neither 3. For example,
        // appCacheSize 60000 with dataCacheSize 1000 gives 2.
        if (hasCacheOpus && hasCacheData) {
            type = 0;
        } else if (hasCacheData) {
            type = 1;
        } else if (hasCacheOpus) {
            type = 2;
        } else
            type = 3;
        StatisticsReporter.reportEvent("dk_cache_info_list_show", type + "");
    }

    public static void reportDataCacheClearClick() {
        StatisticsReporter.onEvent("dk_data_cache_clear_click");
    }

    public static void reportOpusCacheClearClick() {
        StatisticsReporter.onEvent("dk_opus_cache_clear_click");
    }

    public static void reportOpusCacheClearSure() {
        StatisticsReporter.onEvent("dk_opus_cache_clear_sure");
    }

    public static void reportHomeCollectionClick(String id, String title) {
        StatisticsReporter.reportEvent("dk_home_collection_click", id, title);
    }

    /**
     * A click in the home category list: type "1" a catalog tab (id: the catalog id), "2" the
     * "explore more" tab, "3" an item of the list (id empty for 2 and 3).
     */
    public static void reportClick(String type, String id) {
        StatisticsReporter.reportEvent("dk_home_category_click", type, id);
    }

    public static void reportShootBeatPointSelectPlay(String tab, String songName, int catId) {
        StatisticsReporter.reportEvent("dk_shoot_beatpoint_select_play", tab, songName, catId + "");
    }

    public static void reportBeatPointAverageDuration(String tab, int appoint, long duration) {
        // The duration is sent first, then appoint, then tab, which is not the order of the
        // parameters. It is divided by 1000 with integer division, so 2999 becomes "2".
        StatisticsReporter.reportEvent("dk_beatpoint_average_duration", (duration / 1000) + "", appoint + "", tab);
    }

    /**
     * The active time spent on one step of making a video (tab such as "music", "publishfail",
     * "oneprocess"): the same event as {@link #reportBeatPointAverageDuration}.
     */
    public static void report(String tab, int editType, long duration) {
        reportBeatPointAverageDuration(tab, editType, duration);
    }

    /**
     * Same as {@link #report(String, int, long)}: the upload view reports the edit and whole-process
     * durations with it.
     */
    public static void reportDuration(String tab, int editType, long duration) {
        reportBeatPointAverageDuration(tab, editType, duration);
    }

    public static void reportEntranceBeatPointShow() {
        // The user type string comes from StatisticsParams, which is read again on each call.
        String params = StatisticsParams.getUserType();
        StatisticsReporter.reportEvent("dk_entrance_beatpoint_show", params);
    }

    public static void reportEntranceShootShow(int clickState) {
        String params = StatisticsParams.getUserType();
        // The click state is sent before the user type.
        StatisticsReporter.reportEvent("dk_entrance_shoot_show", clickState + "", params);
    }

    public static void reportEntranceShootClick(String clickState) {
        StatisticsReporter.reportEvent("dk_entrance_shoot_click", clickState);
    }

    public static void reportCommonPublishSpotShow() {
        StatisticsReporter.onEvent("dk_common_publish_spot_show");
    }

    public static void reportPublishDistinguishClickYes() {
        StatisticsReporter.onEvent("dk_publish_distinguish_click_yes");
    }

    public static void reportPublishDistinguishClickNo() {
        StatisticsReporter.onEvent("dk_publish_distinguish_click_no");
    }

    public static void reportCcMaterialExp(String songid, int mFrom, int hasPgcMaterialCnt) {
        // The last value is a params string holding pgcUsedCount (the count as given) and
        // userType, unlike most material events, which pass the user type as a positional value.
        StatisticsReporter.reportEvent("dk_cc_material_exp", songid, mFrom + "",
                StatisticsParamBuilder.create().put("pgcUsedCount", hasPgcMaterialCnt + "").put("userType", StatisticsParams.getUserType()).build());
    }

    public static void reportCcMaterialRecommendExp(int hasPgcMaterialCnt) {
        // The user type fills the first slot and "" the second. reportCcMaterialRecommendItemExp
        // uses the opposite order.
        StatisticsReporter.reportEvent("dk_cc_material_recommend_exp", StatisticsParams.getUserType(),
                "", buildPgcUsedParams(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialRecommendItemExp(int hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_recommend_item_exp", "",
                StatisticsParams.getUserType(), buildPgcUsedParams(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialMoreClick(int cid, int hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_more_click", cid + "", StatisticsParams.getUserType(), buildPgcUsedParams(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialLikeExp(boolean isEmpty, int hasPgcMaterialCnt) {
        // An empty list is sent as "0" and a non-empty one as "1". reportCcMaterialMineExp uses
        // the same mapping.
        StatisticsReporter.reportEvent("dk_cc_material_like_exp", isEmpty ? "0" : "1", StatisticsParams.getUserType(), buildPgcUsedParams(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialMineExp(boolean isEmpty, int hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_mine_exp", isEmpty ? "0" : "1", StatisticsParams.getUserType(), buildPgcUsedParams(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialSelected(int from, int mType, boolean hasPgcMaterialCnt) {
        // The boolean becomes pgcUsedCount "1" or "0", as buildPgcUsedParamsByFlag would give, but
        // userType is added to the same params string.
        StatisticsReporter.reportEvent("dk_cc_material_selected", from + "", mType + "",
                StatisticsParamBuilder.create().put("pgcUsedCount", hasPgcMaterialCnt ? "1" : "0").put("userType", StatisticsParams.getUserType()).build());
    }

    public static void reportCcMaterialSelectedCancel(int from, int mType, boolean hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_selected_cancel", from + "", mType + "",
                StatisticsParamBuilder.create().put("pgcUsedCount", hasPgcMaterialCnt ? "1" : "0").put("userType", StatisticsParams.getUserType()).build());
    }

    public static void reportCcMaterialPreview(int from, int posId, boolean hasPgcMaterialCnt) {
        // The params string holds only pgcUsedCount, with no user type.
        StatisticsReporter.reportEvent("dk_cc_material_preview", from + "", posId + "", buildPgcUsedParamsByFlag(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialShortDuration(boolean hasPgcMaterialCnt) {
        // The user type goes first and "" second, which keeps the pgc params in the same position
        // as in the other material events.
        StatisticsReporter.reportEvent("dk_cc_material_short_duration", StatisticsParams.getUserType(),
                "", buildPgcUsedParamsByFlag(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialAudioPlay() {
        StatisticsReporter.onEvent("dk_cc_material_audio_play");
    }

    /**
     * The play button of the material page's song: the same event as
     * {@link #reportCcMaterialAudioPlay}.
     */
    public static void reportPlayClick() {
        reportCcMaterialAudioPlay();
    }

    public static void reportCcMaterialFullPreview(boolean hasPgcMaterialCnt) {
        // The two empty strings only hold positions so that the params stay in the last slot.
        StatisticsReporter.reportEvent("dk_cc_material_full_preview", "",
                "", buildPgcUsedParamsByFlag(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialBottomDel(boolean hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_bottom_del", "",
                "", buildPgcUsedParamsByFlag(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialBarClick(boolean hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_bar_click", StatisticsParams.getUserType(),
                "", buildPgcUsedParamsByFlag(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialSearchClick() {
        StatisticsReporter.reportEvent("dk_cc_material_search_click", StatisticsParams.getUserType());
    }

    public static void reportCcMaterialLocalUploadClick() {
        StatisticsReporter.reportEvent("dk_cc_material_local_upload_click", StatisticsParams.getUserType());
    }

    public static void reportLvClipVideoUploadBackClick() {
        StatisticsReporter.reportEvent("dk_lv_clip_video_upload_back_click", StatisticsParams.getUserType());
    }

    public static void reportCcMaterialMusicDragPlay(int hasPgcMaterialCnt) {
        StatisticsReporter.reportEvent("dk_cc_material_music_drag_play", "",
                "", buildPgcUsedParams(hasPgcMaterialCnt));
    }

    public static void reportCcMaterialBackClick(int selectCnt, int hasPgcUsed) {
        // The back click carries the selected count, the user type and the pgc params string.
        StatisticsReporter.reportEvent("dk_cc_material_back_click", selectCnt + "", StatisticsParams.getUserType(),
                buildPgcUsedParams(hasPgcUsed));
    }

    public static void reportDraftShowMenu(String from) {
        StatisticsReporter.reportEvent("dk_draft_show_menu", from);
    }

    public static void reportDraftClickMenu(String menuName) {
        StatisticsReporter.reportEvent("dk_draft_click_menu", menuName);
    }

    public static void reportDraftShowDelDialog() {
        StatisticsReporter.onEvent("dk_draft_show_del_dialog");
    }

    public static void reportDraftShowDelDialogClick(boolean isDel) {
        // Note the order here: deleting is "2" and cancelling is "1".
        StatisticsReporter.reportEvent("dk_draft_show_del_dialog_click", isDel ? "2" : "1");
    }

    public static void reportDraftCcShowSave(String cid, int originCnt, int selectCnt) {
        // Both counts travel in one value joined by a comma, so originCnt 5 and selectCnt 3 send
        // "5,3".
        StatisticsReporter.reportEvent("dk_draft_cc_show_save", cid, originCnt + "," + selectCnt);
    }

    public static void reportDraftCcConfirmSave(String cid, int originCnt, int selectCnt) {
        StatisticsReporter.reportEvent("dk_draft_cc_confirm_save", cid, originCnt + "," + selectCnt);
    }

    public static void reportDraftCcCancelSave(String cid, int originCnt, int selectCnt) {
        StatisticsReporter.reportEvent("dk_draft_cc_cancel_save", cid, originCnt + "," + selectCnt);
    }

    /**
     * The "save the montage draft?" dialog shown on leaving the material page: the same event as
     * {@link #reportDraftCcShowSave}.
     */
    public static void reportExitDialogShow(String cid, int originCnt, int selectCnt) {
        reportDraftCcShowSave(cid, originCnt, selectCnt);
    }

    /**
     * The dialog's save button: the same event as {@link #reportDraftCcConfirmSave}.
     */
    public static void reportExitDialogPositive(String cid, int originCnt, int selectCnt) {
        reportDraftCcConfirmSave(cid, originCnt, selectCnt);
    }

    /**
     * The dialog's leave-without-saving button: the same event as {@link #reportDraftCcCancelSave}.
     */
    public static void reportExitDialogNegative(String cid, int originCnt, int selectCnt) {
        reportDraftCcCancelSave(cid, originCnt, selectCnt);
    }

    public static void reportLvItemDragStart(int changedCnt, int mPosition) {
        StatisticsReporter.reportEvent("dk_lv_item_drag_start", changedCnt + "", mPosition + "");
    }

    public static void reportLvItemDragEnd(boolean isChanged, int changed) {
        // A changed drag sends "1" and the absolute distance, so -3 becomes "3". An unchanged drag
        // sends "2" and "0", whatever changed holds.
        StatisticsReporter.reportEvent("dk_lv_item_drag_end", isChanged ? "1" : "2", isChanged ? Math.abs(changed) + "" : "0");
    }

    public static void reportLvItemDragInvalid() {
        StatisticsReporter.onEvent("dk_lv_item_drag_invalid");
    }


    public static String buildPgcUsedParams(int hasPgcMaterialCnt) {
        // The count is written as a string, so 0 is sent as "0" rather than being left out.
        return StatisticsParamBuilder.create().put("pgcUsedCount", hasPgcMaterialCnt + "").build();
    }

    public static String buildPgcUsedParamsByFlag(boolean hasPgcMaterialCnt) {
        // true maps to a count of 1 and false to 0, so the params match buildPgcUsedParams(1) or
        // buildPgcUsedParams(0).
        return buildPgcUsedParams(hasPgcMaterialCnt ? 1 : 0);
    }


    public static void reportLvMvBtnExp(String roomId) {
        // The second value is "1" when UserSession.isAnchor() is true at call time, otherwise "2".
        // All the following mv events use the same flag.
        StatisticsReporter.reportEvent("dk_lv_mv_btn_exp", roomId, UserSession.isAnchor() ? "1" : "2");
    }

    public static void reportLvMvBtnClick(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_btn_click", roomId, UserSession.isAnchor() ? "1" : "2");
    }

    public static void reportLvMvMaterialExp(String roomId, int originCount) {
        // The origin count is sent as a third value, after the room id and the anchor flag.
        StatisticsReporter.reportEvent("dk_lv_mv_material_exp", roomId, (UserSession.isAnchor() ? "1" : "2"), originCount + "");
    }

    public static void reportLvMvPreviewExp(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_preview_exp", roomId, (UserSession.isAnchor() ? "1" : "2"));
    }

    public static void reportLvMvPublishClick(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_publish_click", roomId, (UserSession.isAnchor() ? "1" : "2"));
    }

    public static void reportLvMvPublishSuccess(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_publish_success", roomId, (UserSession.isAnchor() ? "1" : "2"));
    }

    public static void reportLvMvPublishShowCancelDialog(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_publish_show_cancel_dialog", roomId, (UserSession.isAnchor() ? "1" : "2"));
    }

    public static void reportLvMvPublishCancel(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_publish_cancel", roomId, (UserSession.isAnchor() ? "1" : "2"));
    }

    public static void reportLvMvPublishFail(String roomId) {
        StatisticsReporter.reportEvent("dk_lv_mv_publish_fail", roomId, (UserSession.isAnchor() ? "1" : "2"));
    }
}
