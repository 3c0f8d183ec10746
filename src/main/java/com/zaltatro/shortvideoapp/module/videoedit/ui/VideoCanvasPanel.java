/*
 * Runs the canvas (background) picker panel of the video editor: it shows canvas choices over a
 * blurred preview of the clip, applies each tap to the preview through VideoCanvasPresenter, and
 * on confirm stores the chosen canvas in the RecordSession or on cancel restores the canvas that
 * was active when the panel opened. The panel is inflated from a ViewStub on the first showPanel,
 * and showPanel clones the active canvas so cancel can put its fields back. Picking a photo for
 * the image canvas resolves, downsizes and caches it on ThreadExecutor.ASYNC, then posts the apply
 * back through panelView. Separately, loadRecommendCanvases fetches a recommended list, downloads
 * every link through one queue, and publishes the list to the data provider and caches it as JSON
 * once no tag is pending; on failure it loads that cached JSON instead.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.app.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.util.BlurHelper;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.api.TransformUtils;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnSurfaceTextureUpdatedListener;
import com.zaltatro.shortvideoapp.module.dynamicres.update.LoggingDownloadListener;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.CanvasAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas.VideoCanvasPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.mvp.canvas.VideoCanvasView;
import com.zaltatro.shortvideoapp.module.videoedit.protocol.HuafuListRequest;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the panel's own buttons and as the view side for
 * VideoCanvasPresenter; activity, rootView and isInvalid come from BaseLifecycle.
 */
public class VideoCanvasPanel extends BaseLifecycle implements View.OnClickListener, VideoCanvasView {

    // ===============================
    //             组件
    // ===============================
    //主控件
    private RecyclerView backgroundRecycler;
    //取消
    private View cancelView;
    //确定
    private View confirmView;
    //背景
    private View backgroundLayout;
    //提示
    private View infoView;
    /**
     * Bottom sheet with change, delete and cancel for the image canvas; createCanvasDialog builds
     * it once and later opens reuse it.
     */
    private BaseDialog picDialog;

    /**
     * 插入的控件
     */
    private ViewStub canvasStub;
    /**
     * Null until the first showPanel inflates canvasStub; hidePanel and the posted runnables
     * assume it has been inflated.
     */
    private View panelView;
    // ===============================
    //           其他成员变量
    // ===============================
    private VideoEditView dataProvider;
    /**
     * Used when getCanvasCount() returns -1; entry 1 is also where the delete handler moves the
     * selection after clearing entry 0.
     */
    private int defaultIndex = 1;
    private boolean isPanelShown;
    private VideoCanvasPresenter presenter;
    private CanvasAdapter canvasAdapter;

    /**
     * Position chosen when the panel opened; cancel restores the entry at this position.
     */
    private int selectedIndex;
    /**
     * Canvas applied to the preview right now; each tap that applies a canvas updates it.
     */
    private VideoCanvasEntity currentCanvas;
    /**
     * Clone taken in showPanel, copied back into the opening entry on cancel, because
     * applyImageCanvas changes entries in place.
     */
    private VideoCanvasEntity backupCanvas;

    // ===============================
    //          原图保存
    // ===============================
    private String deletedImagePath = null;

    // ===============================
    //          指南资源
    // ===============================
    private String guideVideoPath = ServiceConfig.svGuideDir + "canvas_guide.mp4";

    /**
     * Casts to Presenter here and to VideoCanvasPresenter in setPresenter, so any other presenter
     * type throws ClassCastException.
     */
    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    public VideoCanvasPanel(Activity activity) {
        // The downloader setup and the asset copy both run on the constructing thread, before any
        // view is attached.
        super(activity);
        initDownloader();
        copyGuideVideoFromAssets();
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // Must run before showPanel, because initPanel inflates this stub.
        canvasStub = (ViewStub) view.findViewById(R.id
                .sv_video_edit_func_canvas);
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        // Needed before showPanel, initPanel, the click handlers and the download listener, which
        // all read canvases through it.
        this.dataProvider = dataProvider;
    }

    /**
     * Source path whose blurred preview the adapter holds; set only after a blur succeeds, so a
     * failed blur is retried the next time the panel opens.
     */
    private String lastVideoPath;
    /**
     * Derived lazily in applyImageCanvas from the record session's root folder.
     */
    private String canvasDir;

    @Override
    public void showPanel(final VideoEditPlayParam playParam) {
        // Calls while the panel is already shown are ignored until hidePanel resets the flag.
        if (!isPanelShown) {
            isPanelShown = true;
            if (panelView == null) {
                initPanel();
            }

            panelView.setVisibility(View.VISIBLE);
            // The value from getCanvasCount() is used directly as the list index; -1 becomes
            // defaultIndex, so -1 selects entry 1.
            selectedIndex = dataProvider.getCanvasCount();
            if (selectedIndex == -1) {
                selectedIndex = defaultIndex;
            }
            currentCanvas = dataProvider.getCanvases().get(selectedIndex);
            // Keeps a clone only if the entry exists, so cancel can restore its fields.
            if (currentCanvas != null) {
                backupCanvas = currentCanvas.clone();
            }

            // Re-applies the active canvas at once so the preview matches the highlighted item
            // before the background work ends.
            presenter.applyCanvas(currentCanvas);

            final String videoPath = playParam.originalPath;

            //如果视频与上次不同
            if (!videoPath.equals(lastVideoPath)) {
                //线程异步
                ThreadExecutor.ASYNC.execute(new Runnable() {
                    @Override
                    public void run() {
                        //取视频帧作为背景
                        if (playParam.isImageType) {
                            // Image-type clips load mergePath, with null turned into an empty
                            // path, instead of the original video path.
                            Uri uri = Uri.fromFile(new File(StringUtils.nullToEmpty(playParam.mergePath)));
                            if (uri != null) {
                                AppGlobal.getImageLoader().loadImage(uri.toString(), new SimpleImageLoadListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        if (loadedImage != null) {
                                            // Scales the image down to 33 dp wide before blurring,
                                            // which keeps the blur small and the thumbnail at
                                            // preview size.
                                            Bitmap scaleToWidth = ImageUtils.scaleToWidth(loadedImage, ScreenUtils
                                                    .dpToPx(AppGlobal.getApplication(), 33.0F));
                                            Bitmap gaussBitmap = BlurHelper.blur(AppGlobal.getApplication(), scaleToWidth, 10, false);
                                            if (gaussBitmap != null) {
                                                canvasAdapter.setPreviewBitmap(gaussBitmap);
                                                lastVideoPath = videoPath;
                                            }
                                            // Posted even when the blur returned null, so the list
                                            // still appears, with whatever preview the adapter
                                            // held before.
                                            panelView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    backgroundLayout.setVisibility(View.VISIBLE);
                                                    canvasAdapter.setSelectedPosition(selectedIndex);
                                                    canvasAdapter.refresh();
                                                }
                                            });
                                        }
                                    }
                                });
                            }

                        } else {
                            // Video clips use a single frame from ImageUtils.getVideoFrame as the
                            // blur source.
                            Bitmap bitmap = ImageUtils.getVideoFrame(videoPath, 3, 0L);
                            Bitmap gaussBitmap = BlurHelper.blur(AppGlobal.getApplication(), bitmap, 10, false);
                            if (gaussBitmap != null) {
                                canvasAdapter.setPreviewBitmap(gaussBitmap);
                                lastVideoPath = videoPath;
                            }
                            panelView.post(new Runnable() {
                                @Override
                                public void run() {
                                    backgroundLayout.setVisibility(View.VISIBLE);
                                    canvasAdapter.setSelectedPosition(selectedIndex);
                                    canvasAdapter.refresh();
                                }
                            });
                        }

                    }
                });
            } else {
                // Same path as before: the preview is already set, so the list is shown at once on
                // the calling thread.
                backgroundLayout.setVisibility(View.VISIBLE);
                canvasAdapter.setSelectedPosition(selectedIndex);
                canvasAdapter.refresh();
            }
        }
    }

    /**
     * Shows the guide video in a looping dialog; the text stays hidden until the first frame
     * arrives, so it never sits over an empty player.
     */
    private void showGuideDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.sv_video_edit_canvas_guide_dialog_layoug, null);

        final View mMessageView = view.findViewById(R.id.videoedit_canvas_guide_message);
        mMessageView.setVisibility(View.INVISIBLE);

        final EditPlayerView playerView = (EditPlayerView) view.findViewById(R.id.videoedit_canvas_guide_playerview);
        playerView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer mp) {
                mp.start();
            }
        });
        playerView.setOnSurfaceTextureUpdatedListener(new OnSurfaceTextureUpdatedListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // Removes itself after the first frame, so the message is made visible only once.
                playerView.setOnSurfaceTextureUpdatedListener(null);
                mMessageView.setVisibility(View.VISIBLE);
            }
        });
        playerView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer mp) {
                // Seeks back to 0 and starts again on completion, which makes the guide loop until
                // the dialog closes.
                mp.seekTo(0);
                mp.start();
            }
        });
        playerView.setDataSource(guideVideoPath);

        // Both the confirm and the cancel path stop the player, so playback never outlives the
        // dialog.
        Dialog dialog = DialogUtils.showDialog(getActivity(), view, R.id.videoedit_canvas_guide_confirm, 0, 0, 0, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.dismiss();
                playerView.stop();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                playerView.stop();
            }
        });

        // Makes the dialog 270 dp wide with a 0.4 dim, no window animation and a transparent
        // background.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params =  window.getAttributes();
        params.width = ScreenUtils.dpToPx(getActivity(), 270.0F);
        params.dimAmount = 0.4f;
        window.setWindowAnimations(0);
        window.setBackgroundDrawable(new ColorDrawable(0));

    }

    private void initPanel() {
        // Runs only once, since showPanel calls it only while panelView is null.
        panelView = canvasStub.inflate();
        int currentHeight;

        // Filter index 2 picks the template panel height; any other value uses the normal height.
        if (dataProvider.getFilterIndex() == 2) {
            currentHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            currentHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }
        // The inflated view's params are taken as FrameLayout.LayoutParams and their height is
        // changed in place.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.height = currentHeight;
        backgroundLayout = panelView.findViewById(R.id.sv_canvas_background_layout);
        backgroundRecycler = (RecyclerView) panelView.findViewById(R.id.sv_video_canvas_background_recyclerview);
        cancelView = panelView.findViewById(R.id.sv_video_edit_paint_cancel);
        cancelView.setOnClickListener(this);
        confirmView = panelView.findViewById(R.id.sv_video_edit_paint_confirm);
        confirmView.setOnClickListener(this);
        infoView = panelView.findViewById(R.id.sv_video_canvas_info);
        infoView.setOnClickListener(this);

        canvasAdapter = new CanvasAdapter();
        canvasAdapter.setItems(dataProvider.getCanvases());
        canvasAdapter.setOnCanvasSelectListener(new CanvasAdapter.OnCanvasSelectListener() {
            @Override
            public void onCanvasSelected(final VideoCanvasEntity videoCanvas) {
                // itemType 1 is the image canvas. Tapping it while it is already the current type
                // opens the change/delete sheet; with no image set it launches the picker; with an
                // image it applies at once. Any other type is applied immediately.
                if (videoCanvas.itemType == 1) {
                    // Compares item types only, not the entries themselves.
                    if (currentCanvas.itemType == videoCanvas.itemType) {
                        showCanvasPanel();
                    } else {
                        //当前没有图片
                        if (TextUtils.isEmpty(videoCanvas.imagePath)) {
                            // Without a material picker the tap does nothing, and the return also
                            // skips the statistics report below.
                            if (SvHelperProvider.getHelpers().materialPicker == null) {
                                return;
                            }
                            SvHelperProvider.getHelpers().materialPicker.pickMaterial(rootView.getContext(), new MaterialListenerAdapter() {
                                @Override
                                public void onSelected(final List<MaterialItem> materialItems, Context context) {
                                    // Only the first picked item is used; path resolution and
                                    // scaling run on ThreadExecutor.ASYNC.
                                    if (materialItems.size() > 0) {

                                        ThreadExecutor.ASYNC.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                Uri uri = materialItems.get(0).getContentUri();
                                                if (uri != null) {
                                                    applyImageCanvas(videoCanvas, uri);
                                                }
                                            }
                                        });
                                    }

                                }
                            });

                        } else {
                            presenter.applyCanvas(videoCanvas);
                            currentCanvas = videoCanvas;
                            canvasAdapter.refresh();
                        }
                    }

                } else {
                    presenter.applyCanvas(videoCanvas);
                    currentCanvas = videoCanvas;
                    canvasAdapter.refresh();
                }

                // Reported for every tap that reaches here, with the audio path as hash and the
                // filter index as type.
                StatisticsReporter.report("dk_beatpoint_edit_painting", videoCanvas.canvasId + "", "",
                        StatisticsParamBuilder.builder()
                                .put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "")
                                .build());

            }
        });
        backgroundRecycler.setLayoutManager(
                new HorizontalLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Puts 8 dp to the right of every item and 8 dp to the left of the first, so three items
        // lay out as 8|A|8|B|8|C|8.
        backgroundRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            private int margin = ScreenUtils.dpToPx(AppGlobal.getApplication(), 8.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.left = margin;
                }
                outRect.right = margin;
            }
        });
        backgroundRecycler.setAdapter(canvasAdapter);
    }

    /**
     * Runs on a background thread, as every caller dispatches it through ThreadExecutor.ASYNC. It
     * returns without any change when the URI cannot be resolved to an existing file.
     */
    private void applyImageCanvas(final VideoCanvasEntity cloneCanvas, Uri uri) {
        String origalPath = MediaPathResolver.resolvePath(rootView.getContext(), uri);
        if (TextUtils.isEmpty(origalPath) || !FileIoUtils.fileExists(origalPath)) {
            return;
        }
        // Hashing the URI string means the same picked item always maps to the same cache file, so
        // picking it again reuses an earlier scaled copy.
        String fileKey = Md5Utils.md5(uri.toString());

        if (TextUtils.isEmpty(canvasDir)) {
            canvasDir = dataProvider.getRecordSession().getRootFolder() + "videocanvas/";
        }

        String cachePath = canvasDir + fileKey + ".jpg";

        //判断缓存是否存在
        String drawPath = origalPath;
        // A cached copy is preferred over the original when one exists.
        if (FileIoUtils.fileExists(cachePath)) {
            drawPath = cachePath;
        }
        // If the canvas already shows this path, nothing is posted and the preview stays as it is.
        if (!drawPath.equals(cloneCanvas.imagePath)) {
            int[] widthHeight = BitmapUtil.getImageSize(drawPath);
            boolean rotated = false;
            int width = widthHeight[0];
            int height = widthHeight[1];
            // For 90 or 270 degree orientation the size is swapped so the bounds test uses the
            // upright size; a 1280x720 file rotated 90 counts as 720x1280.
            int orientation = BitmapUtil.getRotateDegree(drawPath);
            if (orientation == 90.0 || orientation == 270.0) {
                width = widthHeight[1];
                height = widthHeight[0];
                rotated = true;
            }


            // Images within 720x1280 are used as they are, except that rotated ones go through
            // BitmapUtil.compressImage at quality 60 into cachePath and that copy is used.
            if (width <= 720 && height <= 1280) {
                if (rotated) {
                    BitmapUtil.compressImage(drawPath, cachePath, 60);
                    cloneCanvas.imagePath = cachePath;
                } else {
                    cloneCanvas.imagePath = drawPath;
                }

                // Presenter and adapter touch views, so the apply is posted to the UI thread;
                // currentCanvas changes only after the apply.
                panelView.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.applyCanvas(cloneCanvas);
                        canvasAdapter.refresh();
                        currentCanvas = cloneCanvas;
                    }
                });
            } else {

                // Larger images get target sizes from computerParamsRatio within 720x1280, are
                // decoded from the original file rather than the cache, and are saved as JPEG at
                // quality 60; if decoding returns null nothing is applied.
                TranscodeParams params = TransformUtils.computerParamsRatio(width, height, 720, 1280);
                Bitmap bitmap = decodeSampledBitmap(origalPath, params.totalWidth, params.totalHeight);
                if (bitmap != null) {
                    BitmapUtil.saveBitmap(bitmap, cachePath, Bitmap.CompressFormat.JPEG, 60);
                    cloneCanvas.imagePath = cachePath;
                    panelView.post(new Runnable() {
                        @Override
                        public void run() {
                            presenter.applyCanvas(cloneCanvas);
                            canvasAdapter.refresh();
                            currentCanvas = cloneCanvas;
                        }
                    });

                }
            }

        }

    }

    /**
     * Decodes in two passes: bounds only first to pick a sample size, then the real decode, which
     * is rotated upright for 90 or 270 degree orientation. OutOfMemoryError gives null.
     */
    private Bitmap decodeSampledBitmap(String filename, int reqWidth,
                                       int reqHeight) {
        Bitmap bitmap = null;
        // 获得图片的宽高，并不把图片加载到内存中。
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);

        opts.inSampleSize = calculateInSampleSize(opts, reqWidth,
                reqHeight);
        // 设置好缩放比例后，加载图片进内存
        opts.inJustDecodeBounds = false;

        try {
            bitmap = BitmapFactory.decodeFile(filename, opts);
            int o = BitmapUtil.getRotateDegree(filename);
            // Only 90 and 270 degree orientations are rotated here; any other value keeps the
            // decoded bitmap.
            if (o == 90 || o == 270) {
                Matrix mtx = new Matrix();
                mtx.postRotate(o);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                bitmap = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, true);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Returns a power of two. w holds outHeight and h holds outWidth. Starting from half of each,
     * it doubles while both halves divided by the sample stay above the request. With outWidth
     * 4000, outHeight 3000 and a 720x1280 request: halves 2000 and 1500; 1500 > 1280 and 2000 >
     * 720 gives 2; 750 is not > 1280, so the result is 2.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options opts, int reqWidth, int reqHeight) {

        int w = opts.outHeight;
        int h = opts.outWidth;
        int inSampleSize = 1;

        if (w > reqHeight || h > reqWidth) {
            int heightRatio = w / 2;
            int widthRatio = h / 2;
            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;

    }

    /**
     * Builds the sheet on the first call only; later calls just show it again.
     */
    private void showCanvasPanel() {
        if (picDialog == null) {
            createCanvasDialog();
        }
        picDialog.show();

    }

    private void createCanvasDialog() {

        final View view = View.inflate(getContext(), R.layout.sv_video_edit_canvas_panel_layout, null);

        View changePic = view.findViewById(R.id.sv_video_edit_canvas_change_pic_tv);
        changePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no picker the click does nothing and the sheet stays open; otherwise the
                // sheet closes right after the picker launches, before any selection returns.
                if (SvHelperProvider.getHelpers().materialPicker != null) {
                    SvHelperProvider.getHelpers().materialPicker.pickMaterial(rootView.getContext(), new MaterialListenerAdapter() {
                        @Override
                        public void onSelected(List<MaterialItem> materialItems, Context context) {
                            if (materialItems.size() > 0) {
                                //选择完成选择图片，然后更新画面
                                final VideoCanvasEntity videoCanvas = dataProvider.getCanvases().get(0);
                                //应用;
                                final Uri uri = materialItems.get(0).getContentUri();
                                if (uri != null) {
                                    ThreadExecutor.ASYNC.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            applyImageCanvas(videoCanvas, uri);
                                        }
                                    });
                                }
                            }

                        }
                    });
                    picDialog.dismiss();
                }

            }
        });
        View delPic = view.findViewById(R.id.sv_video_edit_canvas_del_pic_tv);
        delPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除图片
                VideoCanvasEntity familyEntity = dataProvider.getCanvases().get(0);
                deletedImagePath = familyEntity.imagePath;
                familyEntity.imagePath = "";
                //选中下标为1的画布;
                currentCanvas = dataProvider.getCanvases().get(1);
                //应用;
                presenter.applyCanvas(currentCanvas);
                canvasAdapter.setSelectedPosition(1);
                canvasAdapter.refresh();
                picDialog.dismiss();
            }
        });
        View cancel = view.findViewById(R.id.sv_video_edit_canvas_cancel_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });

        // The sheet spans the full screen width, wraps its content height, sits at the bottom and
        // closes on a touch outside.
        int screenWidth = ScreenUtils.getScreenWidth(AppGlobal.getApplication());
        int dialogWidth = screenWidth;
        picDialog = new BaseDialog(getContext(), R.style.Fx_Sv_Sense_Ar_Dialog);
        picDialog.setCanceledOnTouchOutside(true);
        Window window = picDialog.getWindow();
        int height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            View decorView = window.getDecorView();
            // Zero decor padding lets the content reach both screen edges.
            decorView.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = dialogWidth;
            params.height = height;
            params.dimAmount = 0.4f;
            window.setAttributes(params);
        }

        picDialog.setContentView(view);
    }

    /**
     * Needs panelView inflated, so it must follow at least one showPanel.
     */
    public void hidePanel() {
        isPanelShown = false;
        panelView.setVisibility(View.GONE);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isViewInvalid() {
        return isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (VideoCanvasPresenter) presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm clears entry 0's image unless getCanvasCount() returns 0, stores the entry at
        // that returned index in the RecordSession, then tells the presenter.
        if (id == R.id.sv_video_edit_paint_confirm) {
            hidePanel();

            if (dataProvider.getCanvasCount() != 0) {
                dataProvider.getCanvases().get(0).imagePath = "";
            }

            RecordSession recordSession = dataProvider.getRecordSession();
            VideoCanvasEntity canvasEntity = dataProvider.getCanvases().get(dataProvider.getCanvasCount());
            recordSession.setCanvasEntity(canvasEntity);

            presenter.confirm();
        } else if (id == R.id.sv_video_edit_paint_cancel) {
            hidePanel();
            VideoCanvasEntity oldUsedCanvas = dataProvider.getCanvases().get(selectedIndex);

            //回退之后将图片的路径取出
            if (selectedIndex != 0) {
                dataProvider.getCanvases().get(0).imagePath = "";
            } else {
                if (!TextUtils.isEmpty(deletedImagePath)) {
                    oldUsedCanvas.imagePath = deletedImagePath;
                }
            }
            if (backupCanvas != null) {
                // Copies the clone's fields into the live entry, undoing in-place changes, before
                // it is re-applied and handed back to the data provider.
                oldUsedCanvas.update(backupCanvas);
            }
            presenter.applyCanvas(oldUsedCanvas);
            presenter.cancel();
            dataProvider.setCanvas(oldUsedCanvas);
        } else if (id == R.id.sv_video_canvas_info) {
            showGuideDialog();
        }

    }

    /**
     * Copies the bundled guide video only when the target file is missing, streaming it in
     * 1024-byte chunks; errors are printed and do not stop construction.
     */
    public void copyGuideVideoFromAssets() {
        InputStream myInput = null;
        java.io.OutputStream myOutput = null;
        try {
            if (!FileIoUtils.fileExists(guideVideoPath)) {
                FileIoUtils.prepareFile(guideVideoPath, 0);
                myInput = getContext().getAssets().open("canvas_guide.mp4");
                myOutput = new FileOutputStream(new File(guideVideoPath));


                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myInput.close();
                myOutput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes both streams again on any exit, covering failures partway through the copy.
            try {
                if (myInput != null) {
                    myInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One queue shared by every recommended download; its events go to downloadListener.
     */
    private FileDownloadQueueSet downloadQueue;
    // 通过key保存画布配置的推荐画布路径信息.
    private final String canvasConfigKey = "pref_canvas_config_paths";
    /**
     * Entities from the latest non-empty fetch; the listener fills in their targetPath, and the
     * whole list is published and cached.
     */
    private List<com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas> recommendCanvases =
            new ArrayList<com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas>();

    /**
     * Completed tasks copy their file path into the entity with the matching tag; failed tasks
     * still count as finished, so one failure never blocks publishing and the failed entity keeps
     * its earlier targetPath.
     */
    private FileDownloadListener downloadListener = new LoggingDownloadListener() {
        @Override
        protected void completed(BaseDownloadTask task) {
            super.completed(task);
            for (RecommentCanvas entity : recommendCanvases) {
                // Tags are MD5 hashes of links, so the first entity with a matching link gets the
                // path.
                if (entity.downloadTag.equals(task.getTag())) {
                    entity.targetPath = task.getTargetFilePath();
                    break;
                }
            }

            finishPending(task.getTag());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            super.error(task, e);
            finishPending(task.getTag());
        }

        /** Drops the tag; once none is pending, the list is published and cached. */
        private void finishPending(Object tag) {
            // remove drops one matching entry per callback; the list goes out only after the last
            // tag is removed.
            pendingTags.remove(tag);

            if (pendingTags.isEmpty()) {
                dataProvider.setRecommendedCanvases(recommendCanvases);
                // The adapter exists only after the panel was first shown; before that, only the
                // data provider is updated.
                if (canvasAdapter != null) {
                    canvasAdapter.setItems(dataProvider.getCanvases());
                }

                Gson gson = new Gson();
                String json = gson.toJson(recommendCanvases);
                SpUtils.put(getContext(), canvasConfigKey, json);
            }
        }
    };

    /**
     * Tags of downloads still pending; each non-empty fetch clears and refills it.
     */
    private List<String> pendingTags = new ArrayList<String>();

    /**
     * Downloads go to svcanvas under the sdcard root, progress callbacks are turned off and failed
     * tasks are retried 2 times.
     */
    private void initDownloader() {
        downloadQueue = new FileDownloadQueueSet(downloadListener);
        final String picCanvasDirPath = AppPaths.sdcardRoot + "svcanvas";
        downloadQueue.setDirectory(picCanvasDirPath);
        downloadQueue.disableCallbackProgressTimes();
        downloadQueue.setAutoRetryTimes(2);
    }

    /**
     * 加载推荐画布列表.
     */
    @Override
    public void loadRecommendCanvases() {
        HuafuListRequest recommendCanvasProtocol = new HuafuListRequest(getContext());
        recommendCanvasProtocol.fetchList(new BaseProtocol.ListHandler<com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas>() {

            @Override
            public void onList(List<com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas> list) {
                // Results that arrive after the view became invalid are dropped.
                if (isViewInvalid()) {
                    return;
                }
                // An empty or null list changes nothing, and the cache is not loaded either.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Entries with no link or id are removed before any download.
                for (Iterator<com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas> iterator = list.iterator();
                     iterator.hasNext(); ) {
                    com.zaltatro.shortvideoapp.module.videoedit.entity.RecommentCanvas entity = iterator.next();
                    if (TextUtils.isEmpty(entity.link) || TextUtils.isEmpty(entity.id)) {
                        iterator.remove();
                    }
                }
                // If filtering leaves nothing, both lists are cleared but nothing is published or
                // cached, since finishPending never runs.
                recommendCanvases.clear();
                pendingTags.clear();
                List<BaseDownloadTask> downloadTasks =
                        new ArrayList<BaseDownloadTask>();
                for (int i = 0; i < list.size(); i++) {
                    RecommentCanvas entity = list.get(i);
                    String tag = Md5Utils.md5(entity.link);
                    entity.downloadTag = tag;
                    pendingTags.add(tag);
                    // The MD5 of the link is the tag that ties each task back to its entity in the
                    // listener.
                    BaseDownloadTask task = FileDownloader.getImpl().create(entity.link).setTag((Object) tag);
                    downloadTasks.add(task);

                }
                // The queue starts only when there is at least one task.
                if (downloadTasks.size() > 0) {
                    downloadQueue.downloadTogether(downloadTasks);
                    downloadQueue.start();
                }
                recommendCanvases.addAll(list);

            }

            @Override
            public void onNetworkError() {
                if (isViewInvalid()) {
                    return;
                }
                loadCachedCanvases();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (isViewInvalid()) {
                    return;
                }
                loadCachedCanvases();
            }
        });
    }

    /**
     * 加载缓存的推荐画布列表.
     */
    private void loadCachedCanvases() {
        // A missing preference returns the empty default, in which case nothing is published;
        // otherwise the JSON saved by finishPending is parsed back into entities.
        String json = (String) SpUtils.get(getContext(), canvasConfigKey, "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            List<RecommentCanvas> list = gson.fromJson(json,
                    new TypeToken<List<RecommentCanvas>>() {
                    }.getType());
            dataProvider.setRecommendedCanvases(list);
            if (canvasAdapter != null) {
                canvasAdapter.setItems(dataProvider.getCanvases());
            }

        }
    }
}
