/*
 * Controls the top bar of the edit screen and the publish action. onEvent hides the bar's buttons
 * and back control for one set of event IDs and shows them for another; several of these IDs are
 * sent or handled by the other presenters here. publish checks the edit's length against limits,
 * reports statistics and sends events 2 and 45. It then fills the shared RecordSession from the
 * data provider and opens the pre-upload screen. Limits and session fields are all read from the
 * data provider at the moment of publishing.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.os.Bundle;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.contract.topbar.TopBarPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.topbar.TopBarView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.ArrayList;
import java.util.List;

public class TopBarPresenterImpl extends VideoEditBasePresenter implements TopBarPresenter {

    private TopBarView view;

    public TopBarPresenterImpl(TopBarView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        this.view.setDataProvider(dataProvider);
    }


    @Override
    public void onEvent(int eventId, Bundle bundle) {
        switch (eventId) {
            // Among these, 29, 46 and 61 are the events on which the swap, split and bottom-bar
            // presenters show their views.
            case 8:
            case 9:
            case 24:
            case 29:
            case 33:
            case 37:
            case 40:
            case 46:
            case 58:
            case 61:
                view.setButtonsVisible(false);
                view.setBackVisible(false);
                break;
            // 30, 31, 48, 49, 62 and 63 are sent by the swap, split and bottom-bar presenters. 30
            // and 49 go out when swap and split start, so the buttons also show at those points.
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 30:
            case 31:
            case 34:
            case 35:
            case 41:
            case 42:
            case 48:
            case 49:
            case 59:
            case 60:
            case 62:
            case 63:
                view.setButtonsVisible(true);
                view.setBackVisible(true);
                break;
        }
    }


    @Override
    public void publish() {
        // Filter index 3 reads its limits from DKConfigHelper, defaulting to 60 and 1 seconds,
        // then scaled by 1000. Any other index has only a fixed 300000 ceiling and no minimum.
        if (dataProvider.getFilterIndex() == 3){
            double limitmax = DKConfigHelper.getDouble("sv_upload_video_publish_duration", 60d);
            limitmax *= 1000;
            double limitMin = DKConfigHelper.getDouble("sv_upload_video_publish_min_duration", 1d);
            limitMin *= 1000;
            if (dataProvider.getCurrentTime() > limitmax){
                String time;
                // Limits over 60000 are formatted by DateTimeUtil; otherwise whole seconds are
                // shown, so the default limit prints "60".
                if (limitmax > 60000){
                    time = DateTimeUtil.formatDurationChinese((long)limitmax, false);
                }else {
                    time = (int)limitmax / 1000 + "";
                }

                StatisticsReporter.onEvent("dk_comman_edit");
                ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "发布的视频不能超过" + time + "秒", Gravity.CENTER);
                return;
            }else if(dataProvider.getCurrentTime() < limitMin){
                String time;
                if (limitMin > 60000){
                    time = DateTimeUtil.formatDurationChinese((long)limitMin, false);
                }else {
                    time = (int)limitMin / 1000 + "";
                }
                ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "发布的视频不能小于" + time + "秒", Gravity.CENTER);
                return;
            }
        }else {
            if (dataProvider.getCurrentTime() > 300 * 1000){
                ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "发布的视频不能超过300s", Gravity.CENTER);
                return;
            }
        }
        // Reached only past the length checks. One extra report is made each if seeking or
        // playing, then events 2 and 45 go out, and 2 makes the timeline presenter pause.
        StatisticsReporter.onEvent("dk_beatpoint_publish");
        if (dataProvider.isSeeking()) {
            StatisticsReporter.reportEvent("dk_beatpoint_edit_material_loop", "2", "1");
        }
        if (dataProvider.isPlaying()) {
            StatisticsReporter.reportEvent("dk_beatpoint_edit_material_loop", "2", "2");
        }
        EventDispatcher.sendEvent(this, 2);
        EventDispatcher.sendEvent(this, 45);

        List<VideoEditPlayParam> playParamList = dataProvider.getPlayParams();
        RecordSession recordSession = dataProvider.getRecordSession();
        for (VideoEditPlayParam videoEditPlayParam : playParamList) {
            Logger.debug(" dev time =" + videoEditPlayParam.duration);
        }
        // The video path goes in as templatePath and the output path as null, so setMergePath
        // receives null.
        fillRecordSession(recordSession, dataProvider.getAudio(), null, dataProvider.getVideoPath());

        // The pre-upload screen opens only after the session is filled.
        ActivityRouter.getInstance().openFullFragment(view.getContext(), "SvPreUploadFragment");
    }

    private void fillRecordSession(RecordSession recordSession,
                                   AudioEntity audio,
                                   String outputVideoPath, String templatePath) {
        recordSession.updateAudioInfo(audio);
        recordSession.setStartMls(dataProvider.getSelectedIndex());
        recordSession.setEndMls(dataProvider.getCurrentPosition());
        recordSession.setVideoDuration(dataProvider.getCurrentTime());
        recordSession.setMergePath(outputVideoPath);
        // getCanvasCount() serves as an index: -1 means no canvas, and any other value picks that
        // entry of getCanvases().
        if (dataProvider.getCanvasCount() > -1){
            VideoCanvasEntity videoCanvasEntity = dataProvider.getCanvases().get(dataProvider.getCanvasCount());
            recordSession.setCanvasEntity(videoCanvasEntity);
        }
        List<VideoEditPlayParam> list = dataProvider.getPlayParams();
        List<SvTranslateParam> translateList = new ArrayList<>();
        // One entry per pair of neighbouring clips, so n clips give n-1 entries and one or no
        // clips give none. Each entry is centred on the start of clip i+1 with width
        // getEndTimeOf(i), divided by 1000, so start 5000 and width 600 give 4.7 to 5.3.
        for (int i = 0; i< list.size() - 1; i++){
            VideoEditPlayParam param = list.get(i);
            long time = dataProvider.getStartTimeOf(i + 1);
            long duration = dataProvider.getEndTimeOf(i);
            SvTranslateParam translateParam = new SvTranslateParam();
            translateParam.startTime = (time - duration / 2) * 1.0f / 1000.0f;
            translateParam.endTime = (duration / 2 + time) * 1.0f / 1000.0f;
            // A width of -1 halves to 0 under integer division, so that entry has zero width and
            // filterType -1.
            if (duration == -1){
                translateParam.filterType = -1;
            }else {
                translateParam.filterType = param.transformType;
            }
            translateList.add(translateParam);
        }
        recordSession.setTranslateParam(translateList);


        // Repeating sessions store curve animations; the others store freshly built dynamic
        // picture nodes.
        if (dataProvider.isRepeating()){
            recordSession.setAutoEffectAnimParam(dataProvider.getCurveAnimations());
        }else {
            recordSession.setPictureDynamicParamNodeList(dataProvider.buildDynamicPicNodes());
        }

        recordSession.setBeatTemplatePath(templatePath);
        recordSession.setSplitScreenApplyAllType(dataProvider.getSplitScreenCount());
        recordSession.setSplitScreenApplyAll(dataProvider.isSplitScreenEnabled());
        recordSession.setSplitScreenParamNode(dataProvider.getSplitScreenParams());
    }

}
