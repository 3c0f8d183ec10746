package com.zaltatro.fanxing.modul.entrance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.login.UserLoginManager;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.login2.UserHelper;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceCostarDataEntity;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.request.CostarRequest;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.api.AudioByHashProtocol;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicDetailRequest;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.event.ToggleEvent;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.core.user.callback.LoginCallback;
import com.zaltatro.shortvideo.core.user.entity.UserLoginInfo;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.UploadStatus;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.multishow.SVMultiShowStartFragment;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.player.entity.CostarEnable;
import com.zaltatro.shortvideoapp.module.player.videoapi.CostarEntryRequest;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.topiccollection.entity.TopicDetailListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 控制录制入口
 */
public class SvRecordEntranceHelper {

    //  记录上次录制过的音频，避免反复请求接口
    private AudioEntity lastAudioEntity;
    //  记录近期录制过的音频，初始化从sp里取，更新时保存当前内存里记录的
    public static String lastSongHash;

    private Subscription entranceSubscription;
    private Activity activity;
    private Handler mainHandler;
    private Dialog loadingDialog;
    private Dialog subLoadingDialog;

    public SvRecordEntranceHelper(Activity mActivity) {
        activity = mActivity;
        mainHandler = new Handler(Looper.getMainLooper());
        if (lastSongHash == null) {
            lastSongHash = (String) SpUtils.get(mActivity, "last_song_hash_record", "");
        }
    }

    public static void saveLastSongHash() {
        if (!TextUtils.isEmpty(lastSongHash)) {
            SpUtils.put(BaseCommonApplication.getAppContext(), "last_song_hash_record", lastSongHash);
        }
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    public void performAfterLogin(int requestCode, String encryptedUid, Runnable runnable) {
        performAfterLogin(requestCode, encryptedUid, true, runnable);
    }

    /**
     *  先判断是否已经登录，已登录，判断是否是同一账号
     */
    public void performAfterLogin(int requestCode, String encryptedUid, boolean hasJumpLogin, Runnable runnable) {
        long currentUserId = UserSession.getKugouId();
        long encryptUserId = currentUserId;
        if (!TextUtils.isEmpty(encryptedUid)) {
            try {
                String decryptedJson = new String(Base64.decode(encryptedUid, Base64.DEFAULT));
                JSONObject obj = new JSONObject(decryptedJson);
                encryptUserId = obj.optLong("userid", currentUserId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (UserSession.isLoggedIn() && encryptUserId == UserSession.getKugouId()) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onLoginSuccess(UserLoginInfo state) {
                if (isActivityAlive()) {
                    if (mainHandler != null) {
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onLoginError(int errorCode, String errorMsg, String errorType) {
                if (isActivityAlive()) {
                    if (mainHandler != null) {
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                    if (hasJumpLogin) {
                        PageRouter.startLoginForActivity(activity, requestCode);
                    } else if (runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onLoginCancel() {
                if (isActivityAlive()) {
                    if (mainHandler != null) {
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                }
            }
        };

        UserHelper.logout(BaseCommonApplication.getAppContext());
        if (UserLoginManager.isLoggingIn()) {
            Log.d("SvRecordEntranceHelper", "preformAfterLogin: isRequestingLogin");
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            // 2秒后仍未登录则跳转登录页
            mainHandler.postDelayed(new LoginRunnable(runnable, requestCode), 2000);
            UserLoginManager.login(activity, loginCallback);
        } else {
            if (TextUtils.isEmpty(encryptedUid)) {
                if (hasJumpLogin) {
                    PageRouter.startLoginForActivity(activity, requestCode);
                } else if (runnable != null) {
                    runnable.run();
                }
            } else {
                loginWithEncodedParams(activity, encryptedUid, loginCallback);
            }
        }
    }

    private class LoginRunnable implements Runnable {
        private Runnable realTask;
        private int requestCode;

        public LoginRunnable(Runnable r, int requestCode) {
            realTask = r;
            this.requestCode = requestCode;
        }

        @Override
        public void run() {
            if (UserSession.isLoggedIn()) {
                if (realTask != null) {
                    realTask.run();
                }
            } else {
                hideLoadingDialog();
                PageRouter.startLoginForActivity(activity, requestCode);
            }
        }
    }

    /**
     * 是否被设置为录制功能
     */
    private Observable<Boolean> checkRecordEntrance() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                boolean canRecord = !UploadStatus.isUploading();
                Logger.info("SvRecordEntranceHelper", "SvUploadChecker.isPublishNow() -> " + UploadStatus.isUploading());
                // The recorder's upload entry shows only on devices the server's check allows.
                BeatRecordManager.getInstance().refresh();
                subscriber.onNext(canRecord);
                subscriber.onCompleted();
            }
        }).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean canRecord) {
                if (!canRecord) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new ToggleEvent(false));
                            hideLoadingDialog();
                            ToastUtils2.makeTextToastWithDuration(activity, activity.getString(R.string.sv_video_uploading), Toast.LENGTH_SHORT);
                        }
                    });
                }
                return canRecord;
            }
        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean needRecord) {
                return Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(final Subscriber<? super Boolean> subscriber) {
                        if (!PublishManager.getInstance().isPublishReady()) {
                            Logger.info("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isHasRequestEntry() false");
                            PublishManager.getInstance().requestEntry(AppGlobal.getApplication(), new PublishManager.Callback() {
                                @Override
                                public void onComplete() {
                                    subscriber.onNext(true);
                                    subscriber.onCompleted();
                                }
                            });
                        } else {
                            Logger.info("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isHasRequestEntry() true");
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            // request entry 结束，或已获得入口
            @Override
            public Observable<Boolean> call(Boolean needInit) {
                return Observable.create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(final Subscriber<? super Boolean> subscriber) {
                        if (!PublishManager.getInstance().hasConfig()) {
                            Logger.info("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isInit() false");
                            PublishManager.getInstance().initEntrance(AppGlobal.getApplication(), new PublishManager.Callback() {
                                @Override
                                public void onComplete() {
                                    boolean enable = PublishManager.getInstance().isFullyEnabled();
                                    Logger.info("SvRecordEntranceHelper", "mCheckHelper init end enable = " + enable);
                                    subscriber.onNext(enable);
                                    subscriber.onCompleted();
                                }
                            });
                        } else {
                            boolean enable = PublishManager.getInstance().isFullyEnabled();
                            Logger.info("SvRecordEntranceHelper", "FxRecorderEntranceHelper.getInstance().isInit() true    enable = " + enable);
                            subscriber.onNext(enable);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        }).map(new Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean canRecord) {
                boolean result = canRecord;
                if (PublishManager.getInstance().isForbiddenByConfig()) {
                    //标志位禁用预先处理
                    hideLoadingDialog();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PublishManager.getInstance().showForbidden(activity);
                        }
                    });
                    result = false;
                } else {
                    if (!canRecord) {
                        hideLoadingDialog();
                        showToast("暂不支持录制功能");
                    }
                }
                EventBus.getDefault().post(new ToggleEvent(canRecord));
                return result;
            }
        });
    }

    /**
     * 直接进入录制页
     */
    public void openRecordDefault() {
        openRecord(0, null, null, null, 0);
    }

    /**
     * @param comeFrom 来源标识
     * @param entity 话题信息
     * @param audioEntity 歌曲信息
     * @param multiShowData 合演信息
     * @param requestCode 登录页请求码
     */
    public void openRecord(final int comeFrom, final VideoTopicExtraInfoEntity entity, final AudioEntity audioEntity, final SVMultiShowData multiShowData, final int requestCode) {
        Logger.info("SvRecordEntranceHelper", "------openRecord-------");

        // 检测所有使用此方法的录制页，是否必须登录
        performAfterLogin(requestCode, null, new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                cancelEntranceCheck();
                entranceSubscription = checkRecordEntrance()
                        .map(new Func1<Boolean, Boolean>() {
                            @Override
                            public Boolean call(Boolean enable) {
                                Logger.info("SvRecordEntranceHelper", "------checkEntrance-------" + enable);
                                if (!enable) {
                                    hideLoadingDialog();
                                }
                                return enable;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Func1<Boolean, Observable<AudioEntity>>() {
                            @Override
                            public Observable<AudioEntity> call(Boolean aBoolean) {
                                if (audioEntity != null) {
                                    switch (audioEntity.h5Source) {
                                        case "9":
                                            if (NetworkUtil.isNetworkConnected(activity)) {
                                                String hash = lastSongHash;
                                                Logger.info("SvRecordEntranceHelper", "------just hash-------" + hash);
                                                if (!TextUtils.isEmpty(hash)) {
                                                    if (lastAudioEntity == null || !TextUtils.equals(lastAudioEntity.hash, hash)) {
                                                        AudioByHashProtocol audioByHashProtocol = new AudioByHashProtocol(activity);
                                                        BaseProtocol.ResultCallback callback = audioByHashProtocol.fetchByHash(hash);
                                                        if (callback.isSuccess()) {
                                                            try {
                                                                Logger.info("SvRecordEntranceHelper", "------just callback-------" + callback.getData());
                                                                lastAudioEntity = JsonUtils2.parse(callback.getData(), AudioEntity.class);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } else {
                                                        Logger.info("SvRecordEntranceHelper", "------just mLastAudioEntity-------" + lastAudioEntity);
                                                    }

                                                    lastAudioEntity.h5Source = audioEntity.h5Source;
                                                    if (TextUtils.isEmpty(lastAudioEntity.album_audio_id)) {
                                                        lastAudioEntity.album_audio_id = lastAudioEntity.albumAudioId;
                                                    }
                                                    if (lastAudioEntity.h5Source.equals("9")) {
                                                        lastAudioEntity.downloadMatrialInRecordPage = true;
                                                    } else {
                                                        lastAudioEntity.downloadMatrialInRecordPage = false;
                                                    }
                                                    lastAudioEntity.isBeatPointTab = true;
                                                    return Observable.just(lastAudioEntity);
                                                }
                                                audioEntity.isBeatPointTab = true;
                                            }
                                            break;
                                        case "8":
                                            audioEntity.isBeatPointTab = false;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                Logger.info("SvRecordEntranceHelper", "------just audioEntity-------" + audioEntity);
                                return Observable.just(audioEntity);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<AudioEntity>() {
                            @Override
                            public void call(AudioEntity entityResult) {
                                hideLoadingDialog();
                                launchRecordPage(activity, entity, entityResult, multiShowData, null, false);
                            }
                        }, new SimpleErrorAction());
            }

        });
    }

    /**
     * 外部跳转进入录制，带action标志外部触发
     * @param extraData
     * @param encryptedUid  跳转activity需要登录，用该参数指定userid和约定应用
     */
    public void openRecordFromExtra(String extraData, String encryptedUid, int requestCode) {
        Logger.info("SvRecordEntranceHelper", "------openRecordFromExtra-------");

        // 检测所有使用此方法的录制页，是否必须登录
        performAfterLogin(requestCode, encryptedUid, new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                cancelEntranceCheck();
                final String costarVideoId = parseCostarVideoId(extraData);
                if (!TextUtils.isEmpty(costarVideoId)) {
                    entranceSubscription = checkRecordEntrance()
                            .map(new Func1<Boolean, Boolean>() {
                                // 预先处理返回结果
                                @Override
                                public Boolean call(Boolean enable) {
                                    if (!enable) {
                                        hideLoadingDialog();
                                    }
                                    return enable;
                                }
                            })
                            .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                                // 检测是否支持合演
                                @Override
                                public Observable<Boolean> call(Boolean enable) {
                                    return checkCostarEnabled();
                                }
                            })
                            .map(new Func1<Boolean, Boolean>() {
                                // 预处理结果
                                @Override
                                public Boolean call(Boolean aBoolean) {
                                    if (!aBoolean) {
                                        runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils2.makeTextToast(activity, "你的机型暂不支持合演");
                                                hideLoadingDialog();
                                            }
                                        });
                                    }
                                    return aBoolean;
                                }
                            })
                            .flatMap(new Func1<Boolean, Observable<EntranceCostarDataEntity>>() {
                                // 查询合演信息
                                @Override
                                public Observable<EntranceCostarDataEntity> call(Boolean enable) {
                                    return requestCostarInfo(costarVideoId);
                                }
                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<EntranceCostarDataEntity>() {
                                // 展示录制页...
                                @Override
                                public void call(EntranceCostarDataEntity entity) {
                                    Logger.info("SvRecordEntranceHelper", "openCostarRecordPage");
                                    if (entity != null && entity.data != null) {
                                        openMultiShowRecord(activity, entity.data);
                                    }
                                    hideLoadingDialog();
                                }
                            }, new SimpleErrorAction());
                } else {
                    final String topicId = parseTopicId(extraData);
                    if (!TextUtils.isEmpty(topicId)) {
                        entranceSubscription = checkRecordEntrance()
                                .map(new Func1<Boolean, Boolean>() {
                                    // 预先处理返回结果
                                    @Override
                                    public Boolean call(Boolean enable) {
                                        if (!enable) {
                                            hideLoadingDialog();
                                        }
                                        return enable;
                                    }
                                })
                                .flatMap(new Func1<Boolean, Observable<VideoTopicExtraInfoEntity>>() {
                                    // 查询话题信息
                                    @Override
                                    public Observable<VideoTopicExtraInfoEntity> call(Boolean enable) {
                                        return requestTopicInfo(topicId);
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<VideoTopicExtraInfoEntity>() {
                                    @Override
                                    public void call(VideoTopicExtraInfoEntity topicInfo) {
                                        Logger.info("SvRecordEntranceHelper", "start entrance record!!!!");
                                        AudioEntity audioEntity = buildAudioEntity(extraData);
                                        if (topicInfo != null) {
                                            if (TextUtils.isEmpty(audioEntity.hash) && topicInfo.getAudioInfoList().size() > 0) {
                                                audioEntity.hash = topicInfo.getAudioInfoList().get(0).hash;
                                            }
                                            audioEntity.downloadMatrialInRecordPage = true;
                                            launchRecordPage(activity, topicInfo, audioEntity, null, null, true);
                                        } else {
                                            audioEntity.downloadMatrialInRecordPage = true;
                                            launchRecordPage(activity, null, audioEntity, null, null, true);
                                        }
                                        hideLoadingDialog();
                                    }
                                }, new SimpleErrorAction());
                    } else {
                        // 纯歌曲演唱
                        entranceSubscription = checkRecordEntrance()
                                .map(new Func1<Boolean, Boolean>() {
                                    // 预先处理返回结果
                                    @Override
                                    public Boolean call(Boolean enable) {
                                        if (!enable) {
                                            hideLoadingDialog();
                                        }
                                        return enable;
                                    }
                                })
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean enable) {
                                        hideLoadingDialog();
                                        Logger.info("SvRecordEntranceHelper", "-----FxShortVideoRecorderActivity.start " + " mainLooper = " + (Looper.myLooper() == Looper.getMainLooper()));
                                        AudioEntity audioEntityResult = buildAudioEntity(extraData);
                                        launchRecordPage(activity, null, audioEntityResult, null, null, true);
                                    }
                                }, new SimpleErrorAction());
                    }

                }
            }
        });
    }

    private String parseCostarVideoId(String extraData) {
        try {
            JSONObject json = new JSONObject(extraData);
            String type = json.optString("type", "0");
            if (TextUtils.equals(type, "4")) {
                String costarVideoId = json.optString("costarVideoId", "");
                if (!TextUtils.isEmpty(costarVideoId)) {
                    return costarVideoId;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    private String parseTopicId(String extraData) {
        String topicId = null;
        if (!TextUtils.isEmpty(extraData)) {
            try {
                JSONObject jsonObject = new JSONObject(extraData);
                topicId = jsonObject.optString("topicId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topicId;
    }

    private Observable<Boolean> checkCostarEnabled() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final CostarEntryRequest request = new CostarEntryRequest(AppGlobal.getApplication());
                request.requestCostarEntry(UserSession.getKugouId(), new BaseProtocol.ClassObjectHandler<CostarEnable>() {
                    @Override
                    public void onObject(CostarEnable data) {
                        if (isActivityAlive()) {
                            if (data != null) {
                                subscriber.onNext(data.enable == 1);
                            } else {
                                subscriber.onNext(false);
                            }
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }

                    @Override
                    public void onFail(Integer integer, String msg) {
                        if (isActivityAlive()) {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });

    }

    private Observable<EntranceCostarDataEntity> requestCostarInfo(final String videoId) {
        return Observable.create(new Observable.OnSubscribe<EntranceCostarDataEntity>() {
            @Override
            public void call(final Subscriber<? super EntranceCostarDataEntity> subscriber) {
                final CostarRequest request = new CostarRequest(AppGlobal.getApplication());
                request.fetchCostar(videoId, new BaseProtocol.GenericObjectHandler<SVMultiShowData>() {

                    @Override
                    public void onObject(SVMultiShowData data) {
                        if (isActivityAlive()) {
                            if (data != null && data.getMultiShowVideoSize() > 0) {
                                data.parent_video_id = videoId;
                                if (data.getMultiShowVideoSize() > 4) {
                                    data.subMultiShowVideos(4);
                                }
                                EntranceCostarDataEntity dataEntity = new EntranceCostarDataEntity();
                                dataEntity.data = data;
                                subscriber.onNext(dataEntity);
                            } else {
                                onError(-1, "视频制作人设置了不允许合演");
                            }
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        onError(100000, "");
                    }

                    @Override
                    public void onError(int error, String msg) {
                        if (isActivityAlive()) {
                            EntranceCostarDataEntity dataEntity = new EntranceCostarDataEntity();
                            // -1、1170004、1170005 表示制作人不允许合演
                            dataEntity.errorMsg = error != -1 && error != 1170004 && error != 1170005
                                    ? "获取合演信息失败，无法合演"
                                    : "视频制作人设置了不允许合演";
                            subscriber.onNext(dataEntity);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });

    }

    private Observable<VideoTopicExtraInfoEntity> requestTopicInfo(final String topicId) {
        return Observable.create(new Observable.OnSubscribe<VideoTopicExtraInfoEntity>() {
            @Override
            public void call(final Subscriber<? super VideoTopicExtraInfoEntity> subscriber) {
                Logger.info("SvRecordEntranceHelper", "requestTopicInfo start");
                final TopicDetailRequest request = new TopicDetailRequest(AppGlobal.getApplication());
                request.getTopicDetail(topicId, new BaseProtocol.ClassObjectHandler<TopicDetailListEntity>() {
                    @Override
                    public void onObject(TopicDetailListEntity topicEntity) {
                        if (isActivityAlive()) {
                            Logger.info("SvRecordEntranceHelper", "requestTopicInfo success");
                            List<TopicEntity.AudioInfo> audioInfoList = new ArrayList<>();
                            if (topicEntity != null && topicEntity.audios != null && topicEntity.audios.size() > 0) {
                                for (int i = 0; i < topicEntity.audios.size(); i++) {
                                    TopicEntity.AudioInfo audioInfo = new TopicEntity.AudioInfo(topicEntity.audios.get(i).audio_id, topicEntity.audios.get(i).hash);
                                    audioInfoList.add(audioInfo);
                                }

                            }
                            VideoTopicExtraInfoEntity entity = new VideoTopicExtraInfoEntity(topicEntity.getId(),
                                    topicEntity.getTitle(),
                                    topicEntity.getMark(),
                                    topicEntity.getParticipants(),
                                    audioInfoList);
                            subscriber.onNext(entity);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onFail(Integer integer, String msg) {
                        if (isActivityAlive()) {
                            Logger.info("SvRecordEntranceHelper", "requestTopicInfo fail");
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        onFail(-1, "");
                    }
                });
            }
        });

    }

    private AudioEntity buildAudioEntity(String extraData) {
        AudioEntity audioEntity = new AudioEntity();
        if (!TextUtils.isEmpty(extraData)) {
            String songName = null;
            String hash = null;
            String songId = null;
            String userAudioId = null;
            String albumAudioId = "";
            try {
                JSONObject json = new JSONObject(extraData);
                boolean fromH5 = false;
                if (json.has("fromH5")) {
                    fromH5 = json.getBoolean("fromH5");
                }
                if (!fromH5 && !json.has("type")) {
                    songName = json.optString("songName");
                    hash = json.optString("songHash");
                    songId = json.optString("songId");
                    userAudioId = json.optString("userAudioId");
                    albumAudioId = json.optString("albumAudioId");
                } else {
                    songName = json.optString("songName");
                    songId = json.optString("audioId");
                    hash = json.optString("fileHash");
                    userAudioId = json.optString("userAudioId");
                    albumAudioId = json.optString("albumAudioId");
                }
                audioEntity.h5Source = json.optString("h5Source", "");
                audioEntity.isBeatPointTab = json.optBoolean("isBpt", false);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (!TextUtils.isEmpty(songId)) {
                audioEntity.audio_id = Integer.parseInt(songId);
            }
            if (!TextUtils.isEmpty(hash)) {
                audioEntity.audio_name = songName;
            } else {
                audioEntity.song_name = songName;
            }
            audioEntity.hash = hash;
            audioEntity.user_audio_id = userAudioId;
            if (!TextUtils.isEmpty(userAudioId)) {
                audioEntity.is_user_audio = 1;
            }

            audioEntity.albumAudioId = albumAudioId;

            if (!TextUtils.isEmpty(audioEntity.hash) || !TextUtils.isEmpty(audioEntity.user_audio_id)) {
                audioEntity.downloadMatrialInRecordPage = true;
            }

        }
        return audioEntity;
    }

    public void showLoadingDialog() {
        if (isActivityAlive()) {
            if (loadingDialog == null) {
                loadingDialog = createLoadingDialog(activity, null, false, true, true);
                loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive()) {
                        Logger.info("SvRecordEntranceHelper", "showLoadingDialog mLoadingDialog -> " + loadingDialog);
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    }
                }
            });
        }
    }

    public void showSubLoadingDialog() {
        if (isActivityAlive()) {
            if (subLoadingDialog == null) {
                subLoadingDialog = createLoadingDialog(activity, null, false, true, true);
                subLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive()) {
                        Logger.info("SvRecordEntranceHelper", "showLoadingDialog mLoadingDialog -> " + subLoadingDialog);
                        if (subLoadingDialog != null && !subLoadingDialog.isShowing()) {
                            subLoadingDialog.show();
                        }
                    }
                }
            });
        }
    }

    public void hideSubLoadingDialog() {
        if (isActivityAlive()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive()) {
                        Logger.info("SvRecordEntranceHelper", "hideLoadingDialog mLoadingDialog -> " + subLoadingDialog);
                        if (subLoadingDialog != null && subLoadingDialog.isShowing()) {
                            subLoadingDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    public void hideLoadingDialog() {
        if (isActivityAlive()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive()) {
                        Logger.info("SvRecordEntranceHelper", "hideLoadingDialog mLoadingDialog -> " + loadingDialog);
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    private void showToast(String str) {
        if (isActivityAlive()) {
            ToastUtils2.makeTextToast(activity, str);
        }
    }

    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        cancelEntranceCheck();
    }

    private void cancelEntranceCheck() {
        if (entranceSubscription != null) {
            entranceSubscription.unsubscribe();
        }
    }

    /**
     * 第三方跳转使用Base64编码的userid、appid参数登录
     */
    public void loginWithEncodedParams(Context context, String encryParameter, final LoginCallback callback) {

        if (encryParameter != null && encryParameter.length() > 0) {
            String decryptedJson = new String(Base64.decode(encryParameter, Base64.DEFAULT));
            long userid;
            String appid = "1005"; //默认应用id
            try {
                JSONObject obj = new JSONObject(decryptedJson);
                userid = obj.optLong("userid", 0);
                appid = obj.optString("appid", appid);
            } catch (Exception e) {
                if (callback != null) {
                    callback.onLoginError(-1, "", "");
                }
                return;
            }
            showLoadingDialog();
            UserHelper.changePassword(context, userid, decryptedJson, appid,
                    new LoginCallback() {
                        @Override
                        public void onLoginSuccess(UserLoginInfo state) {
                            hideLoadingDialog();
                            if (callback != null) {
                                callback.onLoginSuccess(state);
                            }
                        }

                        @Override
                        public void onLoginError(int errorCode, String errorMsg, String errorType) {
                            hideLoadingDialog();
                            if (callback != null) {
                                callback.onLoginError(errorCode, errorMsg, errorType);
                            }
                        }

                        @Override
                        public void onLoginCancel() {
                            hideLoadingDialog();
                            if (callback != null) {
                                callback.onLoginCancel();
                            }
                        }
                    });
        } else if (callback != null) {
            callback.onLoginError(-1, "", "");
        }
    }


    private void openMultiShowRecord(final Activity context, final SVMultiShowData showData) {
        if (showData != null) {
            int totalSize = showData.getMultiShowVideoSize();
            if (totalSize > 1) {
                SVFragContainerActivity.start(context, SVMultiShowStartFragment.class, SVMultiShowStartFragment.buildArgs(showData));
            } else {
                SVMultiShowData cloneData = SVMultiShowData.from(showData);
                SVMultiShowVideoEntity cloneRecorder = SVMultiShowVideoEntity.from(2);
                cloneData.addMultiShowVideo(cloneRecorder);
                cloneRecorder.video_index = cloneData.getMultiShowVideoSize();
                launchRecordPage(activity, null, null, cloneData, null, true);
            }
        }
    }

    public static Dialog createLoadingDialog(Context context, CharSequence message, boolean hasMessage, boolean cancelable, boolean needDimbg) {
        Dialog progressDialog = new BaseDialog(context, R.style.Fanxing_Dialog);
        progressDialog.setContentView(R.layout.fx_loading_dialog_layout);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        Window window = progressDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (!needDimbg)
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        TextView tips = (TextView) progressDialog.findViewById(R.id.tvLoad);
        if (TextUtils.isEmpty(message) && hasMessage) {
            tips.setText(R.string.fx_common_wait_tips);
        } else if (hasMessage) {
            tips.setText(message);
        } else {
            tips.setVisibility(View.GONE);
        }

        return progressDialog;
    }

    /**
     * 带音频及片段信息进入录制
     */
    public void openRecordWithAudio(final AudioEntity audioEntity, AudioSegementEntity audioSegementEntity) {
        launchRecordPage(activity, null, audioEntity, null, audioSegementEntity, true);
    }

    /**
     * 跳转Recorder activity，isFromHfcl为true时延迟500毫秒
     */
    private void launchRecordPage(final Context context, final VideoTopicExtraInfoEntity entity, final AudioEntity audioEntity,
                                  final SVMultiShowData costarMultiShowData, final AudioSegementEntity segementEntity, final boolean isFromHfcl) {
        long delayMillis = 0;
        if (isFromHfcl) {
            delayMillis = 500;
        }

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean hasPermission = (boolean) SpUtils.get(context, "has_record_permission", false);
                if (!hasPermission) {
                    PermissionUtils.requestCameraAudioStoragePermissions(context,
                            context.getString(R.string.permission_denied_record), new Runnable() {
                                @Override
                                public void run() {
                                    SpUtils.put(context, "has_record_permission", true);
                                    FxShortVideoRecorderActivity.start(context, entity, audioEntity, costarMultiShowData, segementEntity);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                } else {
                    String[] permissions = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    boolean hasAllPermission = true;
                    for (String permission : permissions) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hasAllPermission &= context.checkSelfPermission(permission)
                                    == PackageManager.PERMISSION_GRANTED;
                        }
                    }
                    if (hasAllPermission) {
                        FxShortVideoRecorderActivity.start(context, entity, audioEntity, costarMultiShowData, segementEntity);
                    } else {
                        SpUtils.put(context, "has_record_permission", false);
                        PermissionUtils.requestCameraAudioStoragePermissions(context,
                                context.getString(R.string.permission_denied_record), new Runnable() {
                                    @Override
                                    public void run() {
                                        SpUtils.put(context, "has_record_permission", true);
                                        FxShortVideoRecorderActivity.start(context, entity, audioEntity, costarMultiShowData, segementEntity);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                });
                    }
                }
            }
        }, delayMillis);
    }
}
