/*
 * Keeps each signed-in user's video drafts as JSON files on external storage, plus an in-memory
 * cache of them sorted newest first. getDrafts scans the user's draft folder once, parses the
 * draft file in each subfolder according to its suffix, deletes drafts whose session no longer
 * passes SessionManager's check, and caches the rest; later calls reuse the cache. saveDraft
 * stamps the draft, builds a cover image, writes JSON to a temp file, renames it into place and
 * moves the draft to the front of the cache. The async variants run the synchronized disk work on
 * an RxJava io thread and report on the main thread through listeners and EventBus DraftEvents.
 * Disk operations first require read and write storage permission and prompt for it otherwise.
 */
package com.zaltatro.fanxing.shortvideo.draft.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.shortvideo.helper.DraftCallbacks;
import com.zaltatro.common.shortvideo.helper.DraftHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftEvent;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;

import de.greenrobot.event.EventBus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide draft store reached through getInstance; the public synchronized methods share one
 * monitor, so cache reads and disk writes do not interleave.
 */
public class DraftManager implements DraftHelper {

    private static final String TAG = DraftManager.class.getSimpleName();


    /**
     * Static cache of loaded drafts, newest first. It is null before the first load, after reset,
     * and after a scan that found no valid draft. The draftsLoaded flag says whether it may be
     * trusted.
     */
    private static List<VideoDraft> drafts = new ArrayList();
    /**
     * Volatile so that its writes are seen across threads.
     */
    private volatile boolean draftsLoaded = false;

    /**
     * Last storage-permission dialog shown. It is only replaced on the main thread, and
     * checkStoragePermission reads it to avoid stacking a second dialog.
     */
    private Dialog permissionDialog;

    private DraftManager() {
    }

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily,
     * and the JVM's class-initialisation guarantee makes that thread-safe without locking.
     */
    public static DraftManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {

        private static final DraftManager instance = new DraftManager();
    }

    /**
     * Drops the cache so the next getDrafts rescans the disk, for example after the signed-in user
     * changes. Files are untouched.
     */
    public synchronized void reset() {
        drafts = null;
        this.draftsLoaded = false;
    }

    /**
     * Returns the cached list when one exists. Otherwise it rebuilds the list from disk. It
     * returns null without permission, when no user is signed in, or when no valid draft is found.
     */
    public synchronized List<VideoDraft> getDrafts() {
        Logger.debug(TAG, "getting drafts");
        // This local variable shadows the static cache; it is only copied into the cache once the
        // scan and sort have finished.
        List<VideoDraft> drafts = null;

        if (!checkStoragePermission()) {
            return null;
        }


        // When the user is signed out, nothing is loaded and the local null is returned.
        if (UserSession.isLoggedIn()) {

            // A cached list is pruned again on every call, because a session can stop being valid
            // after it was loaded. deleteDraft also removes the pruned entry from the cached list
            // returned below.
            if (draftsLoaded && DraftManager.drafts != null) {
                Logger.debug(TAG, "inited");
                // iterate over a copy, deleteDraft removes entries from the cached list
                for (VideoDraft draft : new ArrayList<VideoDraft>(DraftManager.drafts)) {

                    DraftSession session = draft.getSession();
                    if (!SessionManager.getInstance().isSessionValid(session)) {
                        Logger.debug(TAG, "expired");
                        deleteDraft(draft);
                    }
                }
                return DraftManager.drafts;
            }

            // getDraftFolder cannot return null here because the user is signed in. Each child of
            // the folder is expected to be one draft's session folder.
            File folder = getDraftFolder();
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                // Only files ending in .draft (recorded sessions) or .cc_draft (SMLv sessions)
                // count as draft files; covers and media in the same folder are ignored.
                File[] allFiles = files[i].listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".draft") || name.endsWith(".cc_draft");
                    }
                });
                File tempfile = null;
                // Only the first matching file in a folder is read; folders without one are
                // skipped.
                if (allFiles.length > 0) {
                    tempfile = allFiles[0];
                } else {
                    continue;
                }
                VideoDraft videoDraft = null;
                if (tempfile != null && tempfile.exists() && tempfile.isFile()) {

                    FileInputStream is = null;
                    Reader reader = null;
                    try {
                        String strpath = tempfile.getPath();
                        // The Uri adapter lets Uri fields inside the session round-trip through
                        // JSON.
                        Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, JsonUtils2.uriAdapter()).create();
                        // The suffix picks the generic session type. Gson needs that TypeToken to
                        // rebuild the right DraftSession subclass, since a raw VideoDraft would
                        // lose it.
                        if (strpath.endsWith(".draft")) {
                            Type type = new TypeToken<VideoDraft<RecordSession>>() {
                            }.getType();
                            // If readFileContent failed it returns null, and Gson returns null for
                            // a null string, so an unreadable file leaves videoDraft null and is
                            // skipped.
                            videoDraft = gson.fromJson(readFileContent(strpath, "UTF-8"), type);
                        } else if (strpath.endsWith(".cc_draft")) {
                            Type type = new TypeToken<VideoDraft<SMLvSession>>() {
                            }.getType();
                            videoDraft = gson.fromJson(readFileContent(strpath, "UTF-8"), type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (videoDraft != null) {
                    DraftSession session = videoDraft.getSession();
                    // Invalid drafts are deleted from disk here (their whole session folder)
                    // instead of just being left out of the list.
                    if (!SessionManager.getInstance().isSessionValid(session)) {
                        // delete draft
                        Logger.debug(TAG, "expired");
                        deleteDraft(videoDraft);
                    } else {
                        if (drafts == null) {
                            drafts = new ArrayList();
                        }

                        drafts.add(videoDraft);
                    }

                }
            }


            // Sorts by createTime, newest first. For example, with createTime 100 and 200,
            // compareDrafts returns 1, so the draft with 200 is placed ahead of the draft with
            // 100.
            if (drafts != null) {
                Collections.sort(drafts, new Comparator() {
                    @Override
                    public int compare(Object o, Object o2) {
                        return compareDrafts((VideoDraft) o, (VideoDraft) o2);
                    }

                    public int compareDrafts(VideoDraft videoDraft, VideoDraft videoDraft2) {
                        return videoDraft.getCreateTime() < videoDraft2.getCreateTime() ?
                                1 : (videoDraft.getCreateTime() == videoDraft2.getCreateTime() ?
                                0 : -1);
                    }
                });
            }

            // Even a null result marks the cache as loaded. Because the fast path also needs a
            // non-null list, an empty scan is simply repeated on the next call.
            DraftManager.drafts = drafts;
            this.draftsLoaded = true;
        }
        return drafts;
    }

    /**
     * Failures are swallowed and turned into null, so a single corrupt file cannot abort the whole
     * scan.
     */
    private String readFileContent(String filePath, String charsetName) {
        try {
            return FileIoUtils.readString(filePath, charsetName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getDrafts runs on the io scheduler and the listener is called on the main thread. The list
     * passed to the listener may be null in the same cases as getDrafts.
     */
    public void loadDrafts(final DraftCallbacks.DraftListener listener) {
        Observable.create(new Observable.OnSubscribe<List<VideoDraft>>() {
            @Override
            public void call(Subscriber<? super List<VideoDraft>> subscriber) {
                subscriber.onNext(getDrafts());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<VideoDraft>>() {
                    @Override
                    public void call(List<VideoDraft> drafts) {
                        if (listener != null) {
                            listener.onDraftsLoaded(drafts);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Resolves the per-user folder as DRAFT_DIR plus the user id, creating it if needed. A plain
     * file occupying that path is deleted first so that mkdirs can succeed. Returns null when
     * nobody is signed in.
     */
    public File getDraftFolder() {
        File folder = null;
        if (UserSession.isLoggedIn()) {
            long userId = UserSession.getUserId();
            String draftDir = ServiceConfig.DRAFT_DIR + userId;
            folder = new File(draftDir);
            if (folder.exists() && !folder.isDirectory()) {
                folder.delete();
            }

            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        return folder;
    }

    /**
     * On first save, the draft's permanent path is derived from the session: its root folder plus
     * the session id plus a suffix chosen by session type. That path is stored on the draft so
     * that later saves overwrite the same file. The returned file is the ".tmp" sibling of that
     * path, not the path itself.
     */
    private File createDraftFile(VideoDraft draft) {
        File draftFile = null;
        if (TextUtils.isEmpty(draft.getPath())) {
            DraftSession session = draft.getSession();
            File rootFolder = new File(session.getRootFolder());
            if (!rootFolder.exists()) {
                rootFolder.mkdirs();
            }

            // The suffix written here must match the one getDrafts filters on. Otherwise a saved
            // draft would never be listed or would be parsed with the wrong session type.
            String nameStr = session.getSessionId() + ".draft";
            if (session instanceof SMLvSession) {
                nameStr = session.getSessionId() + ".cc_draft";
            }
            draftFile = new File(rootFolder, nameStr);
            draft.setPath(draftFile.getAbsolutePath());
        } else {
            draftFile = new File(draft.getPath());
        }

        // Any earlier temp copy is replaced by a new empty file. The caller writes the content
        // there and then moves it over the draft file.
        draftFile = new File(draftFile.getPath() + ".tmp");
        if (draftFile.exists()) {
            draftFile.delete();
        }

        try {
            draftFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug(TAG, "fail create file");
        }

        return draftFile;
    }

    /**
     * Returns true only if the JSON was fully written and renamed onto the draft's path. The cache
     * changes only on success, and only when it is already loaded.
     */
    public synchronized boolean saveDraft(VideoDraft draft) {
        Logger.debug(TAG, "saving draft");
        if (!checkStoragePermission()) {
            return false;
        }
        // A null draft and a signed-out user both end here. Both cases log the sign-in message,
        // and the null case also logs its own line.
        if (draft == null || !UserSession.isLoggedIn()) {
            if (draft == null) {
                Logger.debug(TAG, "videodraft null");
            }
            Logger.debug(TAG, "user not login");
            return false;
        }
        if (draft.getSession() == null) {
            return false;
        }
        long userId = UserSession.getUserId();
        draft.setUserId(userId);
        // The same timestamp is used as the session's expire value and the draft's createTime, so
        // the newest-first order follows the last save.
        long millis = System.currentTimeMillis();
        draft.getSession().setExpire(millis);
        draft.setCreateTime(millis);
        // The cover is generated before serialising so that its path ends up in the saved JSON.
        generateCover(draft);
        File file = createDraftFile(draft);

        if (file == null) {
            return false;
        }

        BufferedWriter bw = null;
        OutputStreamWriter osw = null;
        FileOutputStream fos = null;
        boolean result = false;
        // The temp file is missing only if createNewFile failed, in which case nothing is written
        // and false is returned.
        if (file.exists()) {
            String json = JsonUtils2.toJson(draft, JsonUtils2.gsonBuilder());
            Logger.debug(TAG, "jsonstr : " + json);
            try {
                fos = new FileOutputStream(file);
                osw = new OutputStreamWriter(fos, "UTF-8");
                bw = new BufferedWriter(osw);
                bw.write(json);
                bw.flush();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                Logger.debug(TAG, "io exception");
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // Writing to the temp file and then renaming it means a failed write leaves the
            // previous draft file intact.
            if (result) {
                result = file.renameTo(new File(draft.getPath()));
            }

            if (result && draftsLoaded) {
                // contains and indexOf rely on VideoDraft equality. A draft that is already cached
                // is moved to index 0, because its fresh createTime now makes it the newest.
                if (drafts != null && drafts.contains(draft)) {
                    int indexOf = drafts.indexOf(draft);
                    drafts.remove(indexOf);
                    drafts.add(0, draft);
                } else {
                    if (drafts == null || drafts.isEmpty()) {
                        drafts = new ArrayList();
                    }
                    drafts.add(0, draft);
                }

                Logger.debug(TAG, "mDrafts : " + drafts.toString());
            }
        }
        return result;
    }

    /**
     * Sets the draft's cover path. It keeps an existing cover file, otherwise it tries to produce
     * one from the session's media. When nothing works, the cover is left unchanged.
     */
    private void generateCover(VideoDraft draft) {
        Logger.debug(TAG, "making local thums...");
        if (draft == null) {
            return;
        }
        DraftSession session1 = draft.getSession();
        if (session1 == null) {
            return;
        }
        if (!TextUtils.isEmpty(draft.getCoverPath())) {
            File coverFile = new File(draft.getCoverPath());
            if (coverFile.exists() && coverFile.isFile()) {
                return;
            }
        }

        // This path is only handed to VideoSnapshot as its output target. The cover that is kept
        // gets its own name further down.
        String outputFile = draft.getSession().getRootFolder() + System.currentTimeMillis()
                + ".jpeg";

        Bitmap mBitmap = null;
        String videoPath = null;
        DraftSession session = draft.getSession();
        if (session instanceof RecordSession) {
            RecordSession recordSession = (RecordSession) session;
            // In beat or upload mode, the cover comes from the first edit item: an image is
            // decoded within 400 by 400, and a video gives the frame at its startTime. An
            // exception here leaves the bitmap null, so the snapshot below is tried next.
            if (recordSession.isBeatMode() || recordSession.isUploadMode()) {
                try {
                    VideoEditPlayParam videoEditPlayParam = recordSession.getBeatEntity().mEditPlayParamList.get(0);
                    if (videoEditPlayParam.isImageType) {
                        mBitmap = BitmapUtil.decodeFile(new File(videoEditPlayParam.mergePath), 400, 400);
                        videoPath = videoEditPlayParam.mergePath;
                    } else {
                        videoPath = videoEditPlayParam.path;
                        long startTime = videoEditPlayParam.startTime;
                        mBitmap = ImageUtils.getVideoFrame(videoPath, 1, startTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Otherwise the merged video is preferred, with the current segment's file as the
                // fallback.
                if (!TextUtils.isEmpty(recordSession.getMergePath())) {
                    videoPath = recordSession.getMergePath();
                } else if (recordSession.getCurrentSegment() != null && !TextUtils.isEmpty(recordSession.getCurrentSegment().path)) {
                    videoPath = recordSession.getCurrentSegment().path;
                }
            }
            if (!TextUtils.isEmpty(videoPath)) {
                // The fallback snapshot takes the frame at time 0 and scales it down to thumbnail
                // width through createThumbMatrix.
                if (mBitmap == null) {
                    try {
                        final VideoSnapshot vs = new VideoSnapshot(videoPath, outputFile, 0);
                        Bitmap bitmap = vs.setMediaTime(0);

                        if (null != bitmap) {
                            int bitmapWidth = bitmap.getWidth();
                            int bitmapHeight = bitmap.getHeight();
                            Matrix matrix = createThumbMatrix(bitmapWidth, bitmapHeight);
                            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
                            // createBitmap can return its source when nothing changes, so the
                            // original is recycled only when it is a different object.
                            if (mBitmap != bitmap && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }


                            if (mBitmap != null) {
                                Logger.debug(TAG, "generate thums succeed.w:" + mBitmap.getWidth() + " h:" + mBitmap.getHeight());
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "generate background image failed.");
                        e.printStackTrace();
                    }
                }

                String coverPath = null;
                if (mBitmap != null) {
                    String fileName = System.currentTimeMillis() + ".jpg";
                    File tmpFile = new File(draft.getSession().getRootFolder(), fileName);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    try {
                        tmpFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.debug(TAG, "fail save thumb");
                    }

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tmpFile);
                        // The cover is stored as JPEG at quality 90 in the session's root folder,
                        // so deleting the session folder also removes it.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        coverPath = tmpFile.getPath();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

                // If no bitmap could be saved, an existing convert-path file is used as the cover
                // instead.
                if (!TextUtils.isEmpty(coverPath)) {
                    draft.setCoverPath(coverPath);
                } else {
                    String convertPath = recordSession.getConvertPath();
                    if (FileIoUtils.isFileExists(convertPath)) {
                        draft.setCoverPath(convertPath);
                    }
                }
            } else {
                Logger.debug(TAG, "no any video segments...");
            }
        } else if (session instanceof SMLvSession) {
            SMLvSession lvSession = (SMLvSession) session;
            // SMLv sessions reuse an image already on the session: the mv data's first frame, or
            // failing that, the first segment that has a material.
            if (lvSession.mvData != null) {
                draft.setCoverPath(lvSession.mvData.firstFrameImg);
            } else {
                List<AudioSegementEntity> videoList;
                videoList = lvSession.mVideoList;
                if (videoList != null) {
                    for (AudioSegementEntity videoSegment : videoList) {
                        if (videoSegment != null && videoSegment.mMaterial != null) {
                            draft.setCoverPath(videoSegment.mMaterial.firstFrameImg);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Scales uniformly so that the width becomes 70 dp and the aspect ratio is kept. For example,
     * at a density of 3, 70 dp is 210 px, so a 1080 by 1920 frame gets scale 210/1080 ≈ 0.194 and
     * becomes about 210 by 373.
     */
    private Matrix createThumbMatrix(int bitmapWidth, int bitmapHeight) {
        Matrix mMatrix = new Matrix();

        float mScale = 1.0f * ScreenUtils.dip2px(AppGlobal.getApplication(), 70.0F) / (float) bitmapWidth;

        mMatrix.setScale(mScale, mScale);
        return mMatrix;
    }

    /**
     * saveDraft runs on the io scheduler. On the main thread, a TYPE_RESUME DraftEvent is always
     * posted, then the listener is called, then, if asked for, a success or failure toast is
     * shown. Errors go to SimpleErrorAction.
     */
    @Override
    public void saveDraftAsync(final VideoDraft draft, final boolean showResultToast, final DraftCallbacks.DraftListener listener) {
        Observable.just(draft).map(new Func1<VideoDraft, Boolean>() {
            @Override
            public Boolean call(VideoDraft videoDraft) {
                return saveDraftInBackground(draft);
            }

            public Boolean saveDraftInBackground(VideoDraft draft) {
                return saveDraft(draft);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                handleSaveResult(result);
            }

            public void handleSaveResult(Boolean result) {
                EventBus.getDefault().post(new DraftEvent(null, DraftEvent.TYPE_RESUME));
                if (listener != null) {
                    listener.onDraftSaved(result, draft);
                }
                if (showResultToast) {
                    if (result) {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "成功保存草稿，可在个人主页查看");
                    } else {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "保存失败");
                    }
                }
            }
        }, new SimpleErrorAction());
    }

    /**
     * Deletes the draft's whole session root folder and removes it from the cache. It only acts
     * when the signed-in user owns the draft. getDrafts calls it while already holding the lock,
     * which works because Java monitors are reentrant.
     */
    private synchronized boolean deleteDraft(VideoDraft draft) {
        Logger.debug(TAG, "deleting draft");
        boolean delResult = false;
        if (draft == null || draft.getSession() == null || !checkStoragePermission()) {
            return false;
        }

        if (UserSession.isLoggedIn()) {
            long userId = UserSession.getUserId();
            // A draft belonging to another user id is left alone and false is returned.
            if (userId == draft.getUserId()) {
                File dir = new File(draft.getSession().getRootFolder());
                if (draftsLoaded && drafts != null) {
                    drafts.remove(draft);
                    Logger.debug(TAG, "mDrafts : " + drafts.toString());
                }

                // The cache entry is removed before the folder is deleted, so the draft leaves the
                // list even if the file deletion fails.
                delResult = FileUtils2.deleteDir(dir);
            }
        }
        return delResult;
    }

    /**
     * Cache-only removal: nothing on disk is deleted. It matches by session id and then by the
     * draft itself, and posts a DraftEvent of type TYPE_REFRESH.
     */
    public synchronized void removeDraft(VideoDraft draft) {
        if (draft == null || draft.getSession() == null || !UserSession.isLoggedIn()) {
            return;
        }
        long userId = UserSession.getUserId();
        if (userId != draft.getUserId() || !draftsLoaded || drafts == null) {
            return;
        }

        int index = -1;
        // The first entry with the same session id is removed. The later remove(draft) also
        // removes any entry equal to the draft, so up to two entries can go.
        for (int n = 0; n < drafts.size(); n++) {
            if (drafts.get(n).getSession() != null && drafts.get(n).getSession().getSessionId().equals(draft.getSession().getSessionId())) {
                index = n;
                break;
            }
        }
        if (index >= 0) {
            drafts.remove(index);
        }
        drafts.remove(draft);
        Logger.debug(TAG, "mDrafts : " + drafts.toString());
        EventBus.getDefault().post(new DraftEvent(draft, DraftEvent.TYPE_REFRESH));
    }

    /**
     * The TYPE_REFRESH event and the listener both fire on the main thread whatever the deletion
     * result was.
     */
    @Override
    public void deleteDraftAsync(final VideoDraft draft, final DraftCallbacks.DraftListener listener) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteDraft(draft));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        handleDeleteResult(aBoolean);
                    }

                    public void handleDeleteResult(Boolean aBoolean) {
                        Logger.debug(TAG, "delete event posted");
                        EventBus.getDefault().post(new DraftEvent(draft, DraftEvent.TYPE_REFRESH));
                        if (listener != null) {
                            listener.onDraftDeleted(aBoolean, draft);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Clears the cache and deletes the user's entire draft folder. draftsLoaded stays true, so the
     * next getDrafts returns the empty cached list without rescanning.
     */
    public synchronized boolean deleteAllDrafts() {
        boolean result = false;
        if (!checkStoragePermission()) {
            return false;
        }
        if (UserSession.isLoggedIn()) {
            // getDraftFolder creates the folder if it is missing, so there is always a directory
            // to hand to deleteDir.
            File folderFile = getDraftFolder();

            if (draftsLoaded && drafts != null) {
                drafts.clear();
                Logger.debug(TAG, "mDrafts : " + drafts.toString());
            }
            result = FileUtils2.deleteDir(folderFile);
        }
        return result;
    }

    /**
     * deleteAllDrafts runs on the io scheduler and the listener receives the result on the main
     * thread.
     */
    public void deleteAllDraftsAsync(final DraftCallbacks.DraftListener listener) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(deleteAllDrafts());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        handleDeleteAllResult(result);
                    }

                    public void handleDeleteAllResult(Boolean result) {
                        // A DraftEvent of type TYPE_OTHER is posted whatever the result was.
                        EventBus.getDefault().post(new DraftEvent(null, DraftEvent.TYPE_OTHER));
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                }, new SimpleErrorAction());
    }


    /**
     * Saves in the background without a toast; the listener hears onDraftSaved.
     */
    public void saveDraftWithListener(VideoDraft draft, DraftCallbacks.DraftListener listener) {
        saveDraftAsync(draft, false, listener);
    }

    /**
     * Saves in the background for a session leaving the crash cache for the draft list. The
     * listener hears onDraftSaved and then onDraftDeleted, since the crash copy is gone once the
     * draft holds the session.
     */
    public void saveDraftAndNotify(final VideoDraft draft, boolean showResultToast, final DraftCallbacks.DraftListener listener) {
        saveDraftAsync(draft, showResultToast, new DraftCallbacks.EmptyDraftListener() {
            @Override
            public void onDraftSaved(boolean result, VideoDraft videoDraft) {
                if (listener != null) {
                    listener.onDraftSaved(result, videoDraft);
                    listener.onDraftDeleted(result, videoDraft);
                }
            }
        });
    }

    /**
     * Returns true only if both read and write storage permission are granted. Otherwise it
     * returns false at once, and at most asks the main thread to show a settings prompt, so it can
     * be called from io threads.
     */
    private boolean checkStoragePermission() {
        boolean hasWritePermission = ScreenUtils.hasPermission(AppGlobal.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasReadPermission = ScreenUtils.hasPermission(AppGlobal.getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadPermission && hasWritePermission) {
            return true;
        } else {
            // No new prompt is made while one is already showing, or when there is no live top
            // activity to host it.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                return false;
            } else {
                final Activity activity = AppGlobal.getTopActivity();
                if (activity == null || activity.isFinishing()) {
                    return false;
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Any previous dialog is dismissed first so that only one permission
                            // prompt is ever referenced.
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                                permissionDialog = null;
                            }
                            // Confirming opens the app's permission settings; both buttons dismiss
                            // the dialog.
                            permissionDialog = DialogUtils.showConfirmDialog(activity, "打开存储权限", "打开存储权限才能正常使用草稿功能哦", "去设置", "取消", true, true, new DialogUtils.DialogCallback() {
                                @Override
                                public void onConfirm(DialogInterface dialog) {
                                    dialog.dismiss();
                                    PermissionUtils.openAppPermissionSettings(activity);
                                }

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });
                }
            }
        }
        return false;
    }
}
