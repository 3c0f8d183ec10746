/*
 * Keeps the one in-progress RecordSession of the record and edit flow, saves it to disk and brings
 * it back after the app restarts. getSession, replaceSession and useDraftSession install a session
 * and reset the shared flags draftDisabled, fromDraft and released. cancel starts a main-thread
 * loop that saves every 10 seconds, and reset or release stops it. Each save writes the session as
 * JSON into the "cached_session" preferences, keyed by user id, and for sessions opened from a
 * draft also hands it to DraftManager. On the next launch, restoreSession reads that cache and
 * tryResume checks its files, then either offers the unfinished-session dialog or files the
 * session as a draft. dispatchSession makes sure PublishManager is initialised and authorised
 * before launchSession starts the matching activity stack.
 */
package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.common.shortvideo.helper.DraftCallbacks;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.ui.EditShortVideoActivity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.download.EmptyTaskListener;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundEffectEditFragment;
import com.zaltatro.shortvideoapp.module.preupload.PublishShortVideoActivity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.svmontage.SMLvSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 在录制或者编辑视频阶段保存和管理RecordSession
 */
public class SessionManager implements com.zaltatro.common.shortvideo.helper.SessionManager {

    /**
     * Lazily created singleton. The field is volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile SessionManager instance;
    /**
     * Main-looper handler that runs autoSaveTask. All saves triggered by cancel therefore run on
     * the UI thread.
     */
    private static volatile Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards startEditFlow against opening a second activity stack. startEditFlow and setRecording
     * set it; setRecording(false) and the failure or cancel paths of resource loading clear it.
     */
    public static boolean launching = false;

    /**
     * Checks for null once without the lock and again inside it, so only the first callers pay for
     * synchronisation and exactly one instance is built.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Last source passed to getSession. It is only written in this class.
     */
    private int source;

    /**
     * Current session, or null when none is active. clear, addListener and the dialog callbacks
     * null it asynchronously.
     */
    private RecordSession session;
    /**
     * Wrapper handed to DraftManager. saveDraft, saveDraftNow and addListener create it lazily,
     * and every method that installs a new session resets it to null so the next save builds a
     * fresh one.
     */
    private VideoDraft draft;
    /**
     * Holds one-shot UI flags such as show_effect_guide and is_first_open.
     */
    private SharedPreferences sessionPrefs;
    /**
     * Holds the serialized current session under the key "<kugouId>session", so each logged-in
     * user has one slot.
     */
    private SharedPreferences cachedSessionPrefs;

    /**
     * When true, saveDraft writes nothing, which stops auto-save from recreating a cache that was
     * just cleared. Installing a session through getSession, replaceSession or useDraftSession
     * resets it to false.
     */
    private volatile boolean draftDisabled = false;
    /**
     * Tells autoSaveTask whether to reschedule itself after each run.
     */
    private volatile boolean autoSaving = false;

    /**
     * The unfinished-session dialog. Its dismiss listener sets it back to null, so a non-null,
     * showing value means the dialog is on screen.
     */
    private Dialog crashDialog;

    /**
     * True when the session came from replaceSession or useDraftSession. It decides whether
     * saveDraft also writes to DraftManager and whether clear(false) keeps the session's caches.
     */
    private boolean fromDraft = false;
    /**
     * Once set by release, autoSaveTask and cancel do nothing until a new session is installed.
     */
    private volatile boolean released = false;

    /**
     * Saves, then reposts itself 10 000 ms later while autoSaving is true. removeCallbacks first
     * drops any copy still queued, for example one posted by a second cancel call, so only one
     * tick stays pending.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            if (!released) {
                saveDraft();
                if (autoSaving) {
                    mainHandler.removeCallbacks(this);
                    mainHandler.postDelayed(this, 10 * 1000);
                }
            }
        }
    };

    private SessionManager() {
    }

    /**
     * Drops the cached JSON, then either only forgets the session (a draft-origin session when
     * doClear is false) or clears its caches. When a draft exists, it is saved one last time and
     * both fields are nulled in the save callback. Runs under the same lock as saveDraft.
     */
    public synchronized final void clear(boolean doClear) {
        if (session != null) {
            Logger.log("SessionManager", "clear all cache.");
            initPrefs();
            clearSpCache();
            if (fromDraft && !doClear) {
                session = null;
            } else {
                session.clearCaches();
                if (draft != null) {
                    Logger.log("SessionManager", "draft not null.");
                    // Until this callback fires, session and draft still hold the old objects.
                    // draftDisabled below keeps saveDraft from writing them again in the meantime.
                    DraftManager.getInstance().saveDraftWithListener(draft, new DraftCallbacks.EmptyDraftListener() {
                        @Override
                        public void onDraftSaved(boolean success, VideoDraft vd) {
                            super.onDraftSaved(success, vd);
                            session = null;
                            draft = null;
                        }
                    });
                } else {
                    session = null;
                }
            }
        }
        // Set even when there was no session, so any auto-save tick that is already queued becomes
        // a no-op.
        draftDisabled = true;
    }

    public void clearAll() {
        clear(true);
    }

    @Override
    public void stopRecording() {
        // Passes false, so a session opened from a draft keeps its caches when recording stops.
        clear(false);
    }

    @Override
    public void setRecording(boolean isRecording) {
        launching = isRecording;
    }

    /**
     * Starts the auto-save loop: the first save is posted at once, and autoSaveTask repeats every
     * 10 seconds until reset or release.
     */
    @Override
    public final void cancel() {
        if (!released) {
            autoSaving = true;
            mainHandler.post(autoSaveTask);
        }
    }

    @Override
    public final void reset() {
        autoSaving = false;
        saveDraft();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * released is set before reset so an autoSaveTask run that is already queued sees it and skips
     * saving.
     */
    public void release() {
        released = true;
        reset();
    }

    @Override
    public RecordSession getSession(int source) {
        this.source = source;
        Logger.log("SessionManager", "msource " + source);
        if (source == 10 || source == 9
                || source == 8
                || (source == 2
                    || source == 1)
                || (session != null && session.isExpired())) {
            Logger.log("SessionManager", "msource inner " + source);
            if (session != null) {
                Logger.log("SessionManager", "session expired: " + session.isExpired());
                session = null;
            }
            initPrefs();
            session = new RecordSession(source);
            draft = null;
            fromDraft = false;
            released = false;
        }
        draftDisabled = false;
        return session;
    }

    /**
     * 从保存的地方读取Session，并清除cache
     */
    public RecordSession loadSession() {
        return restoreSession(true);
    }

    /**
     * Only a logged-in user has a slot. The result is null when nothing is stored or the JSON
     * fails to parse. When clearCache is true the entry is removed even if parsing failed, so a
     * later call finds nothing.
     */
    public RecordSession restoreSession(boolean clearCache) {
        RecordSession session = null;
        if (UserSession.isLoggedIn()) {
            session = loadSpSession(UserSession.getKugouId());
            Logger.log("SessionManager", "clear sp cache.");
            if (clearCache) {
                clearSpCache();
            }
        }
        return session;
    }

    /**
     * Installs a session recovered after a crash. fromDraft becomes true so later saves also go to
     * DraftManager, and draft is nulled so the next save wraps this session in a new VideoDraft.
     */
    public void replaceSession(RecordSession session) {
        initPrefs();
        Logger.log("SessionManager", "clear sp cache.");
        clearSpCache();
        this.session = session;
        draft = null;
        fromDraft = true;
        draftDisabled = false;
        released = false;
    }

    /**
     * The key joins the user id and "session", for example id 123 gives "123session". commit
     * writes synchronously, so the entry is gone before the method returns.
     */
    private void clearSpCache() {
        initPrefs();
        String realKey = UserSession.getKugouId() + "session";
        cachedSessionPrefs.edit().remove(realKey).commit();
    }

    /**
     * Serializes with JsonUtils2's config. apply writes in the background, unlike the commit used
     * when clearing.
     */
    private void saveSpSession(RecordSession session) {
        initPrefs();
        String realKey = UserSession.getKugouId() + "session";
        cachedSessionPrefs.edit().putString(realKey, JsonUtils2.toJson(session, JsonUtils2.serializeConfig())).apply();
    }

    /**
     * Same state changes as replaceSession. A null argument leaves everything untouched and
     * returns null; otherwise the returned value is the argument itself.
     */
    public RecordSession useDraftSession(RecordSession session) {
        RecordSession ret = null;
        if (session != null) {
            if (this.session != null) {
                this.session = null;
            }
            initPrefs();
            Logger.log("SessionManager", "clear sp cache.");
            clearSpCache();
            this.session = session;
            this.draft = null;
            draftDisabled = false;
            fromDraft = true;
            released = false;
            ret = this.session;
        }
        return ret;
    }

    /**
     * Merges into the current session through RecordSession.update when one exists; otherwise the
     * argument becomes the current session.
     */
    public final void updateSession(RecordSession updatedSession) {
        if (session != null) {
            session.update(updatedSession);
        } else {
            session = updatedSession;
        }
    }

    /**
     * Calls getSession(0) to fetch the current session, which also sets source to 0 and re-enables
     * saving. If there is none, the argument is adopted. If a different object is held,
     * getSession(src) runs, which creates a fresh session only for the sources listed there, and
     * the argument is merged into whatever is current. The return value is the manager's session.
     * A null argument returns null with no state change.
     */
    public final RecordSession pickSession(RecordSession session, int src) {
        if (session != null) {
            RecordSession cachedSession = SessionManager.getInstance().getSession(0);
            if (cachedSession == null) {
                SessionManager.getInstance().updateSession(session);
                cachedSession = session;
            } else if (cachedSession != session) {
                cachedSession = SessionManager.getInstance().getSession(src);
                SessionManager.getInstance().updateSession(session);
            }
            session = cachedSession;
        }
        return session;
    }


    public void clearEffect() {
        if (session != null) {
            session.clearEffect();
        }
    }

    public void clearAE() {
        if (session != null) {
            session.clearAE();
        }
    }

    @Override
    public boolean isFromDraft() {
        return fromDraft;
    }

    /**
     * Skipped while draftDisabled. It always refreshes the JSON cache, but writes to DraftManager
     * only for draft-origin sessions. The cover path is set only when the VideoDraft is first
     * created, and the method shares its lock with clear.
     */
    private synchronized void saveDraft() {
        if (!draftDisabled) {
            Logger.log("SessionManager", "saving draft.");
            initPrefs();
            if (session != null) {
                saveSpSession(session);
                if (draft == null) {
                    draft = new VideoDraft();
                    draft.setSession(session);
                    draft.setUserId(UserSession.getUserId());
                    draft.setCoverPath(session.getVideoCover());
                } else {
                    draft.setSession(session);
                }
                if (fromDraft) {
                    DraftManager.getInstance().saveDraftAndNotify(draft, false, null);
                }
            }
        }
    }

    /**
     * Unlike saveDraft, it ignores draftDisabled and fromDraft and always writes to DraftManager.
     * A newly created VideoDraft gets no cover path here.
     */
    public void saveDraftNow() {
        initPrefs();
        if (session != null) {
            saveSpSession(session);

            if (draft == null) {
                draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserSession.getUserId());
            } else {
                draft.setSession(session);
            }

            DraftManager.getInstance().saveDraftAndNotify(draft, false, null);
        }
    }

    @Override
    public void addListener(final DraftListener listener) {
        if (session != null) {
            Logger.log("SessionManager", "clear sp cache.");
            initPrefs();
            clearSpCache();
            // Set before the save so an auto-save tick cannot write back the cache entry that was
            // just removed.
            draftDisabled = true;
            if (draft == null) {
                draft = new VideoDraft();
                draft.setSession(session);
                draft.setUserId(UserSession.getUserId());
                draft.setCoverPath(session.getVideoCover());
            } else {
                draft.setSession(session);
                draft.setUserId(UserSession.getUserId());
                draft.setCoverPath(session.getVideoCover());
            }
            DraftManager.getInstance().saveDraftAndNotify(draft,
                    true,
                    new DraftCallbacks.EmptyDraftListener() {
                        @Override
                        public void onDraftDeleted(boolean success, VideoDraft vd) {
                            if (listener != null) {
                                listener.onDraftDeleted(success, vd);
                            }
                            if (success) {
                                session = null;
                                fromDraft = true;
                            }
                        }
                    });
        }
    }

    /**
     * Returns null when the key is absent or the stored JSON cannot be parsed; parse failures are
     * only printed.
     */
    private RecordSession loadSpSession(long kugouId) {
        initPrefs();
        RecordSession session = null;
        String realKey = kugouId + "session";
        String json = cachedSessionPrefs.getString(realKey, null);
        if (json != null) {
            try {
                session = JsonUtils2.fromJson(json, RecordSession.class, JsonUtils2.deserializeConfig());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return session;
    }

    /**
     * Opens both preference files together, so cachedSessionPrefs is non-null whenever
     * sessionPrefs is. Returns sessionPrefs. The null check sits outside the lock, so two threads
     * may both assign the same pair.
     */
    private SharedPreferences initPrefs() {
        if (sessionPrefs == null) {
            synchronized (SessionManager.class) {
                sessionPrefs = AppGlobal.getApplication().getSharedPreferences("short_record_session", Context.MODE_PRIVATE);
                cachedSessionPrefs = AppGlobal.getApplication().getSharedPreferences("cached_session", Context.MODE_PRIVATE);
            }
        }
        return sessionPrefs;
    }

    /**
     * True until the effect editor's guide has been shown once.
     */
    public boolean shouldShowEffectGuide() {
        initPrefs();
        boolean show = sessionPrefs.getBoolean("show_effect_guide", true);
        // Stored only while still true, so every call after the first returns false without
        // writing.
        if (show) {
            sessionPrefs.edit().putBoolean("show_effect_guide", false).apply();
        }
        return show;
    }

    /**
     * Returns true only on the first call ever for this app's data. It writes false on every call.
     */
    public boolean isFirstOpen() {
        initPrefs();
        boolean firstOpen = sessionPrefs.getBoolean("is_first_open", true);
        sessionPrefs.edit().putBoolean("is_first_open", false).apply();
        return firstOpen;
    }

    /**
     * A session that passes isSessionValid and is not expired goes to the unfinished-session
     * dialog, and the method returns true. A session that fails is stored as a draft (without a
     * cover path) and the method returns false. A null session does nothing and returns false.
     */
    public boolean tryResume(Activity context, RecordSession loadedSession, final DialogUtils.DialogCallback callback) {
        boolean resumed = false;
        if (loadedSession != null) {
            if (isSessionValid(loadedSession) && !((RecordSession) loadedSession).isExpired()) {
                resumeIfValid(context, loadedSession, true, callback);
                resumed = true;
            } else {
                VideoDraft tempDraft = new VideoDraft();
                tempDraft.setSession(loadedSession);
                tempDraft.setUserId(UserSession.getUserId());
                DraftManager.getInstance().saveDraftWithListener(tempDraft, null);
            }
        }
        return resumed;
    }

    /**
     * Skips isSessionValid and the dialog and dispatches directly. Null or expired sessions are
     * ignored.
     */
    public void resume(Activity context, RecordSession loadedSession) {
        resumeIfValid(context, loadedSession, false, null);
    }

    /**
     * filterCrash true means the session came from crash recovery and must be confirmed in the
     * dialog first; false dispatches straight away.
     */
    private void resumeIfValid(final Activity context, final RecordSession loadedSession,
                               boolean filterCrash, final DialogUtils.DialogCallback callback) {
        if (loadedSession != null && !loadedSession.isExpired()) {
            if (!filterCrash) {
                dispatchSession(context, loadedSession, filterCrash);
            } else {
                showUnfinishedDialog(context, loadedSession, callback);
            }
        }
    }

    /**
     * Checks that the media a session needs still exists. The checks run in order: origin 1 first,
     * then beat template, beat mode, upload mode and finally any other RecordSession. SMLvSession
     * is valid when it has no mvData or its link exists, and any other type is invalid.
     */
    public boolean isSessionValid(DraftSession session) {
        boolean valid = false;
        if (session != null) {
            if (session instanceof RecordSession) {
                RecordSession rs = (RecordSession) session;
                if (rs.getOrigin() == 1) {
                    // 普通录制，检查片段是否存在
                    if (rs.getFileSegments() == null || rs.getFileSegments().isEmpty()) {
                        return false;
                    }
                    for (RecordFileSegment rfs : rs.getFileSegments()) {
                        if (!TextUtils.isEmpty(rfs.path)) {
                            if (!FileUtils2.exists(rfs.path)) {
                                return false;
                            }
                        }
                    }
                    // 检查合成文件是否存在
                    if (rs.getSrc() == 4 && (TextUtils.isEmpty(rs.getMergePath()) || !FileUtils2.exists(rs.getMergePath()))) {
                        return false;
                    }
                    valid = true;
                } else if (rs.isBeatTemplate()) {
                    if (rs.getBeatEntity() != null && rs.getBeatEntity().res != null) {
                        String lid = String.valueOf(rs.getBeatEntity().res.resId);
                        // resId is compared as a string; any value other than "1" or "2" is valid.
                        valid = !"1".equals(lid) && !"2".equals(lid);
                    }
                } else if (rs.isBeatMode()) {
                    // Valid only when every param file exists. An empty list counts as valid.
                    if (rs.getBeatEntity() != null && rs.getBeatEntity().mEditPlayParamList != null) {
                        valid = true;
                        for (VideoEditPlayParam param : rs.getBeatEntity().mEditPlayParamList) {
                            if (!FileIoUtils.exists(param.path)) {
                                valid = false;
                                break;
                            }
                        }
                    }
                } else if (rs.isUploadMode()) {
                    // Changes the session: missing files are dropped and it stays valid if any
                    // remain. For example, 3 params with 1 missing leaves a list of 2 and returns
                    // true, while all 3 missing empties the list and returns false.
                    if (rs.getBeatEntity() != null && rs.getBeatEntity().mEditPlayParamList != null) {
                        List<VideoEditPlayParam> params = new ArrayList<VideoEditPlayParam>();
                        for (VideoEditPlayParam param : rs.getBeatEntity().mEditPlayParamList) {
                            if (FileIoUtils.exists(param.path)) {
                                params.add(param);
                            }
                        }
                        // Replaced in place so the filtered list stays on the session object that
                        // is later launched.
                        rs.getBeatEntity().mEditPlayParamList.clear();
                        rs.getBeatEntity().mEditPlayParamList.addAll(params);
                        valid = !ListUtils.isEmpty(params);
                    }
                } else {
                    valid = true;
                }
            } else if (session instanceof SMLvSession) {
                SMLvSession lvs = (SMLvSession) session;
                if (lvs.mvData == null || FileIoUtils.exists(lvs.mvData.link)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Both origin branches behave the same and differ only in the log text. When PublishManager is
     * ready and configured, launching happens at once; otherwise a loading dialog is shown and
     * checkAuthAndInit runs.
     */
    private void dispatchSession(final Activity context, final RecordSession loadedSession, final boolean filterCrash) {
        if (loadedSession.getOrigin() == 2) {
            Logger.log("SessionManager", "session upload");
            if (PublishManager.getInstance().isPublishReady() && PublishManager.getInstance().hasConfig()) {
                Logger.log("SessionManager", "session init&auth");
                launchSession(context, loadedSession, filterCrash);
            } else {
                showLoading(context);
                checkAuthAndInit(context, loadedSession, filterCrash);
            }
        } else {
            Logger.log("SessionManager", "session record");
            if (PublishManager.getInstance().isPublishReady() && PublishManager.getInstance().hasConfig()) {
                Logger.log("SessionManager", "session init&auth");
                launchSession(context, loadedSession, filterCrash);
            } else {
                showLoading(context);
                checkAuthAndInit(context, loadedSession, filterCrash);
            }
        }
    }

    /**
     * 依次完成初始化与授权后再启动
     */
    private void checkAuthAndInit(final Activity context, final RecordSession loadedSession, final boolean filterCrash) {
        Logger.log("IUploadView", "session check");
        if (PublishManager.getInstance().isPublishReady() && PublishManager.getInstance().hasConfig()) {
            Logger.log("IUploadView", "session init&auth");
            launchSession(context, loadedSession, filterCrash);
        } else {
            if (!PublishManager.getInstance().hasConfig()) {
                Logger.log("IUploadView", "session init");
                PublishManager.getInstance().requestInit(context, new PublishManager.Callback() {
                    @Override
                    public void onComplete() {
                        if (PublishManager.getInstance().isPublishReady()) {
                            Logger.log("IUploadView", "session auth");
                            launchSession(context, loadedSession, filterCrash);
                        } else {
                            PublishManager.getInstance().requestAuth(context, new PublishManager.Callback() {
                                @Override
                                public void onComplete() {
                                    Logger.log("IUploadView", "session auth");
                                    launchSession(context, loadedSession, filterCrash);
                                }
                            });
                        }
                    }
                });
            } else if (!PublishManager.getInstance().isPublishReady()) {
                Logger.log("IUploadView", "session auth");
                PublishManager.getInstance().requestAuth(context, new PublishManager.Callback() {
                    @Override
                    public void onComplete() {
                        if (PublishManager.getInstance().hasConfig()) {
                            Logger.log("IUploadView", "session init");
                            launchSession(context, loadedSession, filterCrash);
                        } else {
                            PublishManager.getInstance().requestInit(context, new PublishManager.Callback() {
                                @Override
                                public void onComplete() {
                                    Logger.log("IUploadView", "session init");
                                    launchSession(context, loadedSession, filterCrash);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Shown only when this dialog is not already visible and RiskControlVerifier is neither
     * verifying nor recently washed. Both buttons store the loaded session as a draft and, once
     * DraftManager calls back, clear the cache, forget the current session and stop auto-save
     * writes.
     */
    private void showUnfinishedDialog(final Activity context, final RecordSession loadedSession,
                                      final DialogUtils.DialogCallback listener) {

        // 正在显示Dialog或者等待人机验证通过时(或者刚刚通过人机验证时)不显示
        if ((crashDialog == null || !crashDialog.isShowing()) && !RiskControlVerifier.getInstance().isVerifying()
                && !RiskControlVerifier.getInstance().isWashedRecently()) {
            Logger2.log("RCVHelper SessionManager showCrushDialog");
            crashDialog = DialogUtils.showConfirmDialog(context,
                    context.getResources().getString(R.string.fx_sv_unfinished_title),
                    context.getResources().getString(R.string.fx_sv_go_on_edit),
                    context.getResources().getString(R.string.fx_sv_cancel),
                    false,
                    new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialogInterface) {
                            // The caller's confirm callback runs before the draft is saved.
                            if (listener != null) {
                                listener.onConfirm(dialogInterface);
                            }
                            VideoDraft tmpDraft = new VideoDraft();
                            tmpDraft.setSession(loadedSession);
                            tmpDraft.setUserId(UserSession.getUserId());
                            tmpDraft.setCoverPath(loadedSession.getVideoCover());
                            DraftManager.getInstance().saveDraftAndNotify(tmpDraft,
                                    false,
                                    new DraftCallbacks.EmptyDraftListener() {
                                        @Override
                                        public void onDraftDeleted(boolean success, VideoDraft vd) {
                                            initPrefs();
                                            clearSpCache();
                                            session = null;
                                            draftDisabled = true;
                                            // Confirming sends the user to the draft list rather
                                            // than back into the editor.
                                            PageRouter.openDraftList(context);
                                            if (crashDialog != null) {
                                                crashDialog.dismiss();
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            VideoDraft tmpDraft = new VideoDraft();
                            tmpDraft.setSession(loadedSession);
                            tmpDraft.setUserId(UserSession.getUserId());
                            tmpDraft.setCoverPath(loadedSession.getVideoCover());
                            DraftManager.getInstance().saveDraftAndNotify(tmpDraft,
                                    false,
                                    new DraftCallbacks.EmptyDraftListener() {
                                        @Override
                                        public void onDraftDeleted(boolean success, VideoDraft vd) {
                                            // Cancel saves the session once, then saves another
                                            // copy from the first callback. The two branches
                                            // differ only in whether onCancel is forwarded after
                                            // the second save's callback.
                                            if (listener == null) {
                                                VideoDraft tmpDraft = new VideoDraft();
                                                tmpDraft.setSession(loadedSession);
                                                tmpDraft.setUserId(UserSession.getUserId());
                                                tmpDraft.setCoverPath(loadedSession.getVideoCover());
                                                DraftManager.getInstance().saveDraftAndNotify(tmpDraft,
                                                        false,
                                                        new DraftCallbacks.EmptyDraftListener() {
                                                            @Override
                                                            public void onDraftDeleted(boolean success, VideoDraft vd) {
                                                                initPrefs();
                                                                clearSpCache();
                                                                session = null;
                                                                draftDisabled = true;
                                                                crashDialog.dismiss();
                                                            }
                                                        });
                                            } else {
                                                VideoDraft tmpDraft = new VideoDraft();
                                                tmpDraft.setSession(loadedSession);
                                                tmpDraft.setUserId(UserSession.getUserId());
                                                tmpDraft.setCoverPath(loadedSession.getVideoCover());
                                                DraftManager.getInstance().saveDraftAndNotify(tmpDraft,
                                                        false,
                                                        new DraftCallbacks.EmptyDraftListener() {
                                                            @Override
                                                            public void onDraftDeleted(boolean success, VideoDraft vd) {
                                                                initPrefs();
                                                                clearSpCache();
                                                                session = null;
                                                                draftDisabled = true;
                                                                crashDialog.dismiss();
                                                                if (listener != null) {
                                                                    listener.onCancel(dialogInterface);
                                                                }
                                                            }
                                                        });
                                            }
                                        }
                                    });
                        }
                    });
            // Resets the field on dismiss so the guard above lets the dialog show again later.
            crashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    crashDialog = null;
                }
            });
        }
    }

    /**
     * Together these reuse one loading dialog per activity.
     */
    private Dialog loadingDialog;
    private Activity loadingContext;

    /**
     * Kept in a field so the cancel listener of the resource-loading dialog can unregister it.
     */
    private EmptyTaskListener resourceListener;

    /**
     * Hides the loading dialog, then stops with a prompt when config forbids publishing or a toast
     * when the feature is not fully enabled. Otherwise a mode-specific check must pass: record
     * mode needs checkRecordPrerequisites, upload mode needs storage permission, and beat mode
     * needs nothing. If the check fails, nothing is launched.
     */
    private void launchSession(final Activity context, RecordSession loadedSession, boolean filterCrash) {
        hideLoading();
        if (PublishManager.getInstance().hasConfig() && PublishManager.getInstance().isForbiddenByConfig()) {
            PublishManager.getInstance().prompt(context);
        } else if (!PublishManager.getInstance().isFullyEnabled()) {
            showUnsupported(context);
        } else if ((loadedSession.isRecordMode() && PermissionUtils.checkRecordPrerequisites(context))
                || (loadedSession.isUploadMode() && PermissionUtils.checkStoragePermission(context))
                || loadedSession.isBeatMode()) {

            if (filterCrash) {
                // The crash path installs the session through replaceSession and closes the
                // dialog. Both installers mark the session as from-draft and re-enable saving.
                SessionManager.getInstance().replaceSession(loadedSession);
                if (crashDialog != null && crashDialog.isShowing()) {
                    crashDialog.dismiss();
                }
            } else {
                SessionManager.getInstance().useDraftSession(loadedSession);
            }

            startEditFlow(context, loadedSession);
        }
    }

    /**
     * Runs only while launching is false, then sets it. startActivities puts the last intent on
     * top, so for example origin 1 with src 3 opens the editor above publish and recorder, and
     * back walks down that stack. Every stack intent carries key_src 4. For sessions matching none
     * of the branches no activity is started.
     */
    private void startEditFlow(final Activity context, RecordSession loadedSession) {
        if (!launching) {
            launching = true;
            Intent recordIntent = new Intent(context, FxShortVideoRecorderActivity.class);
            recordIntent.putExtra("key_src", 4);
            Intent editIntent = new Intent(context, EditShortVideoActivity.class);
            editIntent.putExtra("key_src", 4);
            Intent aeIntent = SvSoundEffectEditFragment.createIntent(context, null);
            Intent publishIntent = new Intent(context, PublishShortVideoActivity.class);
            publishIntent.putExtra("key_src", 4);
            if (loadedSession.getOrigin() == 1) {
                if (loadedSession.getSrc() == 3) {
                    context.startActivities(new Intent[]{recordIntent, publishIntent, editIntent});
                } else if (loadedSession.getSrc() == 5) {
                    context.startActivities(new Intent[]{recordIntent, publishIntent, aeIntent});
                } else if (loadedSession.getSrc() == 4) {
                    context.startActivities(new Intent[]{recordIntent, publishIntent});
                } else {
                    context.startActivities(new Intent[]{recordIntent});
                }
            } else if (loadedSession.isUgcFromTing()) {
                // Ting sessions with origin 8 open the publish screen alone.
                if (loadedSession.getOrigin() == 8) {
                    context.startActivities(new Intent[]{publishIntent});
                } else if (loadedSession.getSrc() == 4) {
                    context.startActivities(new Intent[]{recordIntent, publishIntent});
                } else {
                    context.startActivities(new Intent[]{recordIntent});
                }
            } else if (loadedSession.isBeatMode() || loadedSession.isUploadMode()) {
                // 去掉节拍
                try {
                    // getBeatEntity() returning null throws here and is caught, so the launch
                    // continues either way.
                    if (loadedSession.getBeatEntity().audio != null) {
                        loadedSession.getBeatEntity().audio.mTypeBeats = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 检查动态资源是否就绪
                if (!DynamicResManager.getInstance().isAllReadyOnDisk()) {
                    ToastUtils2.makeTextToastWithDuration(context, "正在加载资源", Toast.LENGTH_SHORT);

                    DynamicResManager.getInstance().showLoading(context, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DynamicResManager.getInstance().removeCallback(resourceListener);
                            launching = false;
                        }
                    });
                    // onStart already counts as ready: it hides the loading dialog, unregisters
                    // itself and opens the editor. onFinish with error code 4 and onStop both
                    // count as failure and allow a new launch.
                    resourceListener = new EmptyTaskListener() {
                        @Override
                        public void onStart() {
                            DynamicResManager.getInstance().hideLoading();
                            DynamicResManager.getInstance().removeCallback(this);
                            startBeatEdit(context);
                        }

                        @Override
                        public void onFinish(Object extras, int type, String filePath, int errorCode) {
                            if (errorCode == 4) {
                                ToastUtils2.makeTextToastWithDuration(context, "资源加载失败", Toast.LENGTH_SHORT);
                                DynamicResManager.getInstance().hideLoading();
                                DynamicResManager.getInstance().reset();
                                launching = false;
                            }
                        }

                        @Override
                        public void onStop() {
                            ToastUtils2.makeTextToastWithDuration(context, "资源加载失败", Toast.LENGTH_SHORT);
                            DynamicResManager.getInstance().hideLoading();
                            DynamicResManager.getInstance().reset();
                            launching = false;
                        }
                    };
                    // Cleared first so this listener is the only callback registered while init
                    // runs.
                    DynamicResManager.getInstance().clearCallbacks();
                    DynamicResManager.getInstance().addCallback(resourceListener);
                    DynamicResManager.getInstance().init(context);
                } else {
                    startBeatEdit(context);
                }
            }
        }
    }

    /**
     * Looks up the "VideoEditActivity" route. When no class is registered under it, nothing is
     * started.
     */
    public void startBeatEdit(Context context) {
        Class<?> cls = ActivityRouter.getInstance().findTarget("VideoEditActivity");
        if (cls != null) {
            Intent editIntent = new Intent(context, cls);
            editIntent.putExtra("key_src", 4);
            context.startActivities(new Intent[]{editIntent});
        }
    }

    /**
     * Skips activities that are finishing, since they can no longer show a window. The dialog is
     * created once per activity and reused for that activity afterwards.
     */
    private void showLoading(Activity context) {
        if (context != null && !context.isFinishing()) {
            // A new dialog is built only when none exists or the activity changed; otherwise the
            // stored one, which hideLoading only dismissed, is shown again.
            if (loadingDialog == null || loadingContext != context) {
                loadingDialog = DialogUtils.showLoadingDialog(context, true);
                loadingContext = context;
            } else {
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses without clearing the field so showLoading can reuse the dialog for the same
     * activity.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showUnsupported(Activity context) {
        // A finishing activity gets no toast, matching the check in showLoading.
        if (context != null && !context.isFinishing()) {
            ToastUtils2.makeTextToast(context, "暂不支持录制功能");
        }
    }

}
