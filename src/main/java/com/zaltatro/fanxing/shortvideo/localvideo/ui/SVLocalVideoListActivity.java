/*
 * Shows a three-column grid of the device's local videos, read from MediaStore on a background
 * task, and lets the user pick one to open in the clipping screen. Background tasks never touch
 * views. They post numbered messages to a Handler that delivers them to handleMessage on the main
 * thread, which updates the adapter, the paging delegate, the progress dialog and toasts. The
 * volatile flags isLoading and finishRequested are shared between the tasks and the main thread. A
 * chosen video is first checked on a background task, which configures the shared
 * ClippingFrameManager before the clipping activity is started.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.event.ExitEvent;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.pageevent.ActivityCloseEvent;
import com.zaltatro.fanxing.shortvideo.localvideo.adapter.VideoListAdapter;
import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.manager.ClippingFrameManager;
import com.zaltatro.fanxing.shortvideo.localvideo.manager.LocalVideoManager;
import com.zaltatro.fanxing.shortvideo.localvideo.manager.impl.ClippingFrameManagerFactory;
import com.zaltatro.fanxing.shortvideo.localvideo.entity.SVLocalVideoInfoEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SVLocalVideoListActivity extends BaseUIActivity {
    private static final String TAG= SVLocalVideoListActivity.class.getName();

    private VideoPagedList pager;
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;

    private FrameLayout coverView;
    private Handler handler;
    private volatile boolean isLoading = false;
    private volatile boolean finishRequested = false;

    private TextView uploadTipView;
    private boolean showUploadTip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage permission the MediaStore scan cannot run, so the screen closes before
        // any view is built; onStop and onResume null-check coverView for this case.
        if (!PermissionUtils.hasStoragePermissions(this)){
            finish();
            return;
        }
        enableTitleBar(true);
        setContentView(R.layout.fx_sv_local_video_list_activity);
        // The setting is in seconds and is clamped to 5 to 180 seconds; for example, 200 becomes
        // 200000 ms and is cut to 180000, and the default 15 gives 15000.
        maxClipDuration = PublishManager.getInstance().getInt("cutVideoDuration", 15) * 1000;
        if (this.maxClipDuration < 5000) {
            this.maxClipDuration = 5000;
        } else if (this.maxClipDuration > 180000) {
            this.maxClipDuration = 180000;
        }
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
            showUploadTip = bundle.getBoolean("KEY_EXTRA_SHOW_TIP", false);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cover is shown in onStop and hidden again here.
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // Pending handler messages are dropped after the back press, so a check result that
        // arrives later cannot open the clipping screen.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        StatisticsReporter.onEvent("dk_upload_tab_back");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // isFinishing() keeps the flag from being set again when finish() runs a second time, for
        // example when an event also calls it.
        if (!isFinishing()){ // tells a running load task to stop
            finishRequested = true;
        }
        super.finish();
    }

    private void initViews() {
        setTitle(R.string.fx_sv_upload_video);
        getTitleBar().setBackgroundColor(getResources().getColor(R.color.dk_white));

        coverView = (FrameLayout) findViewById(R.id.fx_sv_local_video_list_cover);
        coverView.setVisibility(View.GONE);

        uploadTipView = (TextView) findViewById(R.id.fx_sv_local_upload_tip_tv);
        // The tip only shows when the starting intent asked for it with KEY_EXTRA_SHOW_TIP.
        if(showUploadTip){
            uploadTipView.setVisibility(View.VISIBLE);
        }else {
            uploadTipView.setVisibility(View.GONE);
        }

        pager = new VideoPagedList(this);
        // The pull-to-refresh layout (holding the RecyclerView) is the content the state overlay
        // covers; the overlay is put into fx_sv_local_content_layout. The whole list is scanned at
        // once, so there is no next-page listener.
        pager.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pager.setRootView(findViewById(R.id.fx_sv_local_content_layout));
        pager.getLoadingView().setEmptyText("没有可上传的视频");

        recyclerView = (RecyclerView) pager.getRefreshChild();
        recyclerView.setHasFixedSize(true);
        // Three columns per row; the tag is passed through to the layout manager.
        FanxingGridLayoutManager mGridLayoutManager = new FanxingGridLayoutManager(
                this, 3);
        mGridLayoutManager.setTag("SVLocalVideoListActivity");
        recyclerView.setLayoutManager(mGridLayoutManager);

        adapter = new VideoListAdapter(this);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                SVLocalVideoInfoEntity entity = adapter.getItem(position);
                // Taps on a null item or failed login checks do nothing. Durations below 5000 ms
                // or at least 601000 ms are rejected here with a toast, before any file work
                // starts.
                if (entity != null && LoginChecker.check()) {
                    StatisticsReporter.onEvent("dk_upload_tab_select_video");
                    long videoDuration = entity.videoDuration;
                    if (videoDuration < 5000) {
                        ToastUtils2.makeTextToastWithDuration(SVLocalVideoListActivity.this,
                                "请选择5秒以上的视频",
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    if (videoDuration >= 601000) {
                        ToastUtils2.makeTextToastWithDuration(SVLocalVideoListActivity.this,
                                SVLocalVideoListActivity.this.getString(R.string.fx_sv_local_video_select_min_time),
                                Toast.LENGTH_SHORT);
                        return;
                    }

                    SVLocalVideoListActivity.this.checkVideo(entity);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Handler(Callback) sends each message to this activity's handleMessage on the thread that
        // created it, which is the main thread here. Both tasks post only through this handler, so
        // it is made before the first load is asked for.
        handler = new Handler(this); //使用Activity的Handler
        pager.refresh(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The LocalVideoManager singleton is released when this screen is destroyed.
        LocalVideoManager.getInstance().release();
    }

    private int maxClipDuration;
    private Dialog progressDialog = null;

    /**
     * The loading dialog is made once and reused on later taps. It can be cancelled with back but
     * not by touching outside. The check then runs on a VideoCheckTask, and its result arrives as
     * message 4 or 5.
     */
    private void checkVideo(SVLocalVideoInfoEntity entity) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(this, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel only dismisses the dialog. The task keeps running, but handleMessage
                    // skips the launch for message 5 once the dialog is no longer showing.
                    progressDialog.dismiss();
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        progressDialog.cancel();
                    }
                    // Returning false lets the dialog's normal key handling go on after the
                    // cancel.
                    return false;
                }
            });
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
        Logger.debug(TAG, "video path: " + entity.toString());
        VideoCheckTask task = new VideoCheckTask();
        task.execute(new SVLocalVideoInfoEntity[]{entity});
    }

    /**
     * Runs the pre-clip check for one entity off the main thread; the raw AsyncTask type means
     * params arrive as Object[] and are cast back.
     */
    class VideoCheckTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] entries) {
            return prepareClip((SVLocalVideoInfoEntity[]) entries);
        }

        /**
         * Only the first entity is used. Each outcome is one handler message: what 4 with a
         * failure code in arg1 (11 missing file, 9 provider init failure, 10 under 4500 ms), or
         * what 5 with the entity when the frame manager is ready.
         */
        protected Void prepareClip(SVLocalVideoInfoEntity... entities) {
            File file = new File(entities[0].videoPath);
            if (!file.exists()) {
                handler.obtainMessage(4, 11, 0).sendToTarget();
                return null;
            }
            entities[0].videoCheckType = 0;
            if ((entities[0].videoCheckType == 3) || (entities[0].videoCheckType == 0)) {
                LocalVideoFrameProvider provider = new LocalVideoFrameProvider(entities[0].videoPath);
                boolean success = provider.init();

                if (!success) {
                    handler.obtainMessage(4, 9, 0).sendToTarget();
                    return null;
                }
                // The 4500 ms limit is checked against the duration the provider reads from the
                // file, which may differ from the MediaStore value already checked on tap.
                long ls = provider.getDuration();
                if (ls < 4500L) {
                    handler.obtainMessage(4, 10, 0).sendToTarget();
                    return null;
                }

                int frameCount = 10;
                // For clip limits up to 15 s, ten frames are taken evenly across the limit; for
                // 15000 ms the interval is 1500 ms.
                if (maxClipDuration <= 15000L) {
                    provider.setFrameInterval((long) (maxClipDuration / frameCount));
                } else {
                    int allTime;

                    // Longer limits pick the interval by the video's own length. Example with a
                    // 60000 ms limit: a 12000 ms video gets 2000 ms and 6 frames. A 30000 ms video
                    // gets ceil(30000/1000)*100 = 3000 ms and 10 frames. A 100000 ms video gets
                    // 60000/10 = 6000 ms over the 60000 ms limit, giving 10 frames.
                    if (ls >= 4500L && ls < 15000L) {
                        provider.setFrameInterval(2000L);
                        allTime= (int) ls;
                    } else if (ls < maxClipDuration) {
                        // This branch uses the MediaStore duration from the entity, not the
                        // provider's duration, to size the interval.
                        provider.setFrameInterval((long) (Math.ceil(entities[0].videoDuration / 1000.0D) * 100.0D));
                        allTime = (int) ls;
                    } else {
                        long duration = (long) (maxClipDuration / frameCount);
                        provider.setFrameInterval(duration);
                        allTime = maxClipDuration;
                    }
                    long duration = provider.getFrameInterval();
                    // Integer ceiling division, so a partial last interval still gets a frame; for
                    // example, 7000 ms at 2000 ms gives 4.
                    frameCount= (int) ((allTime + duration - 1) / duration);
                }
                Logger.debug("frameCount","" + frameCount);
                // The frame manager is shared through the factory, so it is set up here before
                // message 5 opens the clipping screen. A start time of -1 is passed as the initial
                // value.
                ClippingFrameManager clippingFrameManager = ClippingFrameManagerFactory.getInstance();
                clippingFrameManager.setFrameCount(frameCount);
                clippingFrameManager.setFrameProvider(provider);
                clippingFrameManager.setStartTime(-1L);
                handler.obtainMessage(5, entities[0]).sendToTarget();
            } else {
                handler.obtainMessage(4, entities[0].videoCheckType, 0).sendToTarget();
            }
            return null;
        }
    }

    // what: 2 loading state, 3 list loaded, 4 check failed, 5 check passed, 6 single item updated
    @Override
    public boolean handleMessage(Message msg) {
        // Each branch runs on the main thread; after it, the message is always passed on to the
        // base class.
        if (msg != null) {
            if (msg.what == 2) {
                if (pager != null) {
                    // arg1 1 ends a load successfully and any other value except 2 reports a
                    // failure; both clear isLoading so requestPage accepts the next refresh. arg1
                    // 2 clears the adapter at the start of a scan.
                    if (msg.arg1 == 1) {
                        isLoading = false;
                        pager.onPageLoaded(pager.getPageSize(), false, System.currentTimeMillis());
                    } else if (msg.arg1 == 2) {
                        if (this.adapter != null) {
                            this.adapter.clear();
                        }
                    } else {
                        isLoading = false;
                        pager.onLoadFailed(false, -1, "");
                    }
                }
            } else if (msg.what == 4) {
                // progressDialog is not null-checked here; message 4 is only posted by
                // VideoCheckTask, which starts after checkVideo has created the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                switch (msg.arg1) {
                    case 1:
                        ToastUtils2.makeTextToastWithDuration(this, "文件未找到", Toast.LENGTH_SHORT);
                        break;
                    case 2:
                        ToastUtils2.makeTextToastWithDuration(this, "不支持的格式", Toast.LENGTH_SHORT);
                        break;
                    case 3:
                        ToastUtils2.makeTextToastWithDuration(this, "没有音频", Toast.LENGTH_SHORT);
                        break;
                    case 9:
                        ToastUtils2.makeTextToastWithDuration(this, "初始化错误", Toast.LENGTH_SHORT);
                        break;
                    case 10:
                        ToastUtils2.makeTextToastWithDuration(this, "请选择5秒以上的视频", Toast.LENGTH_SHORT);
                        break;
                    case 11:
                        ToastUtils2.makeTextToastWithDuration(this, "文件不存在", Toast.LENGTH_SHORT);
                }
            } else if (msg.what == 5) {
                SVLocalVideoInfoEntity entity = (SVLocalVideoInfoEntity) msg.obj;

                // The clipping screen opens with request code 8699 only if the dialog is still up,
                // so a check the user cancelled ends silently.
                if ((progressDialog != null) && (progressDialog.isShowing())) {
                    progressDialog.dismiss();
                    Intent intent = SVVideoClippingActivity.createIntent(this, entity);
                    startActivityForResult(intent, 8699);
                }
            } else if (msg.what == 3) {
                // The scanned list replaces the adapter's contents in full, then the delegate is
                // told the page loaded, without more pages.
                if (msg.obj != null) {
                    List<SVLocalVideoInfoEntity> videoList = (List<SVLocalVideoInfoEntity>) msg.obj;

                    if (adapter != null) {
                        adapter.clear();
                        adapter.addData(videoList);
                    }
                    pager.onPageLoaded(pager.getPageSize(), false, System.currentTimeMillis());
                }
            } else if (msg.what == 6) {
                if (msg.obj != null) {
                    // arg1 is the adapter position; the item at that index in the list from
                    // getItems() is replaced, then the whole adapter is refreshed.
                    SVLocalVideoInfoEntity videoInfoEntity = (SVLocalVideoInfoEntity) msg.obj;

                    if (adapter != null) {
                        List<SVLocalVideoInfoEntity> videoList = adapter.getItems();
                        videoList.set(msg.arg1, videoInfoEntity);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        return super.handleMessage(msg);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ExitEvent event) {
        // On an exit event, the session draft is saved before the screen closes.
        SessionManager.getInstance().saveDraftNow();
        finish();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ActivityCloseEvent event) {
        finish();
    }

    class LoadVideosTask extends AsyncTask {

        /**
         * Only these columns are read per row; DATE_MODIFIED is also used for sort order.
         */
        private final String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED
        };

        @Override
        protected Object doInBackground(Object[] params) {
            return loadVideos((Void[])params);
        }

        /**
         * Reads every matching video in one pass, marking isLoading while it runs. When rows
         * exist, it posts in order: clear (what 2, arg1 2), the full list (what 3), then done
         * (what 2, arg1 1). An empty or null cursor posts only the done message, so the delegate
         * can show its empty text.
         */
        protected Void loadVideos(Void... params) {
            isLoading = true;

            Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();

            // Both bounds are exclusive in the query. With the default of 600 seconds, only videos
            // longer than 5000 ms and shorter than 600000 ms match.
            String[] SEL_ARGS_VIDEO = new String[]
                    {
                            String.valueOf(5000),
                            String.valueOf((PublishManager.getInstance().getInt("selectVideoDuration", 600) * 1000))
                    };

            Cursor mCursor = mContentResolver.query(mVideoUri,
                    projection, MediaStore.Video.Media.DURATION + ">? AND " + MediaStore.Video.Media.DURATION + "<?", SEL_ARGS_VIDEO,
                    MediaStore.Video.Media.DATE_MODIFIED + " desc");

            if ((mCursor != null) && mCursor.getCount() > 0) {
                if (handler != null) {
                    // Earlier state messages still queued are dropped, so only the latest state
                    // reaches the delegate.
                    handler.removeMessages(2);
                    handler.obtainMessage(2, 2, 0).sendToTarget();
                }
                List<SVLocalVideoInfoEntity> videoInfoList = new ArrayList<>();

                // Newest files come first; the loop stops early once finish() sets
                // finishRequested, and the partial list is still posted.
                while ((mCursor.moveToNext()) && (!finishRequested)) {
                    long videoDuration = mCursor.getInt(mCursor
                            .getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    if (videoDuration <= 601000) {
                        int videoId = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String videoPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        long videoSize = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

                        // A negative size is replaced with the file's length on disk.
                        if (videoSize < 0) {
                            File file = new File(videoPath);
                            videoSize = file.length();
                        }
                        String videoCover = queryThumbPath(videoId);

                        // The thumbnail becomes a file URI string when the file exists, or null
                        // when the path is not empty but the file is missing. An empty path from
                        // queryThumbPath is passed on unchanged as an empty string.
                        if (!TextUtils.isEmpty(videoCover)) {
                            if (new File(videoCover).exists()) {
                                Uri uri = Uri.fromFile(new File(videoCover));
                                videoCover = uri == null ? "" : uri.toString();
                                Logger.debug(TAG, "thumbPath: " + videoCover);
                            } else {
                                videoCover = null;
                            }
                        }
                        SVLocalVideoInfoEntity videoInfoEntity = new SVLocalVideoInfoEntity(videoId, videoPath, videoCover, videoDuration, videoSize);
                        videoInfoList.add(videoInfoEntity);
                    }
                }
                if (handler != null) {
                    handler.obtainMessage(3, videoInfoList).sendToTarget();
                }
                mCursor.close();
                // Removing queued what 2 messages here can drop the earlier clear, which does no
                // harm because message 3 clears the adapter itself before filling it.
                if (handler != null) {
                    handler.removeMessages(2);
                    handler.obtainMessage(2, 1, 0).sendToTarget();
                    isLoading = false;
                }
            } else {
                if (mCursor != null) {
                    mCursor.close();
                }
                if (handler != null) {
                    isLoading = false;
                    handler.removeMessages(2);
                    handler.obtainMessage(2, 1, 0).sendToTarget();
                }
            }
            return null;
        }

        /**
         * Returns the DATA path of the last thumbnail row for the video, or an empty string when
         * the query has no rows or returns a null cursor.
         */
        private String queryThumbPath(int videoId) {
            String[] mThumbColumns = new String[]{
                    MediaStore.Video.Thumbnails._ID,
                    MediaStore.Video.Thumbnails.DATA
            };

            Uri mThumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

            Cursor mCursor = getContentResolver().query(mThumbUri, mThumbColumns,
                    MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                    new String[]{"" + videoId}, null);

            String path = "";
            while ((mCursor != null) && (mCursor.moveToNext())) {
                int columnIdx = mCursor.getInt(mCursor.getColumnIndex(MediaStore.Video.Thumbnails._ID));
                columnIdx = mCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                path = mCursor.getString(columnIdx);
            }
            if (mCursor != null) {
                mCursor.close();
            }
            return path;
        }
    }

    /**
     * Connects the paging framework to the one-shot scan: emptiness is judged by the adapter, and
     * each page request starts a full rescan.
     */
    public class VideoPagedList extends AbsPageDelegate {
        public VideoPagedList(Activity activity) {
            super(activity);
        }

        @Override
        protected boolean isContentEmpty() {
            // A null adapter counts as empty, so the empty state can show before the adapter
            // exists.
            return (adapter == null) || (adapter.getItems().isEmpty());
        }

        @Override
        protected void requestPage(AbsPageDelegate.PageRequest page) {
            // A request that arrives during a scan is ignored, so two LoadVideosTasks never fill
            // the adapter at once. Otherwise the grid is emptied right away and a new scan starts.
            if (!isLoading) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                LoadVideosTask task = new LoadVideosTask();
                task.execute(new Void[0]);
            }
        }
    }
}
