/*
 * Shows a list of photos full screen in a ViewPager, titled "position/total", with a bottom tool
 * area for saving the image and opening comments, and a top-right button that deletes the photo if
 * it is the user's own or opens the report page if not. start() hands the list over through the
 * static photoList field. onCreate copies it into the photos snapshot, which the adapter, title,
 * delete and comment code all index by the pager's current item. Comment counts are fetched lazily
 * per photo and cached on each PhotoInfo. Comment-count events arriving on the EventBus update the
 * same cache. The tool area and top bar hide after two seconds, and a tap on the pager or a page
 * toggles them.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.utils.BitmapUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.modul.photo.event.PhotoMessage;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoFullScreenAdapter;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.photo.DelPhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 照片全屏预览界面
 * 
 */
public class PhotoFullScreenActivity extends BaseUIActivity implements View.OnClickListener {

    /** 静态变量，暂存预览图片列表 */
    private static List<PhotoInfo> photoList;
    /** 图片预览控件 */
    private ViewPager viewPager;
    /** 对话框实例 */
    private Dialog dialog = null;
    /** 底部工具区域控件 */
    private View bottomTool;
    /** 讨论数控件 */
    private TextView discussCountView;
    /** 是否是用户自己的照片 */
    private boolean isOwnPhoto = true;
    /** 若非用户自己的照片，用户id */
    private long userId = -1;

    private PhotoFullScreenAdapter adapter;
    /** 底部工具区域是否正在显示/隐藏动画中 */
    private boolean toolsAnimating = false;
    /** 用户操作中标识，操作中暂不予隐藏底部工具区域 */
    private boolean userInteracting = false;
    /** 预览照片列表快照 */
    private List<PhotoInfo> photos = new ArrayList<PhotoInfo>();

    /**
     * 启动页面
     * 
     * @param ctx
     *            上下文
     * @param userId
     *            若非用户自己的照片，则表示用户id
     * @param idx
     *            选择照片位置
     * @param data
     *            照片列表
     */
    public static void start(Context ctx, long userId, int idx, List<PhotoInfo> data) {
        // The list travels through a static field rather than the Intent, so onCreate must run
        // while that field is still set; onDestroy of any instance clears it.
        Intent it = new Intent(ctx, PhotoFullScreenActivity.class);
        it.putExtra("idx", idx);
        it.putExtra("UserId", userId);
        PhotoFullScreenActivity.photoList = data;
        ctx.startActivity(it);
    }

    /**
     * The order of steps matters: photos must be filled before initViewPager hands it to the
     * adapter, and the views must exist before selectPage writes the title and count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is reached when the static hand-off is gone, for example when the activity is
        // recreated after photoList was cleared or never set.
        if (photoList == null) {
            // 预览照片列表为空，直接退出该页面
            finish();
            return;
        }

        setFullScreen(true);

        setContentView(R.layout.fx_photo_fullscreen_activity);

        Intent intent = getIntent();
        int idx = intent.getIntExtra("idx", 0);
        // A missing extra keeps -1, and -1 is the marker for the user's own photo, which switches
        // the top-right button and the comment request to "own" mode.
        if (intent.hasExtra("UserId")) {
            userId = intent.getLongExtra("UserId", -1);
        }
        isOwnPhoto = userId == -1;

        // 复制预览照片列表
        photos.addAll(photoList);

        // 初始化界面
        initViews();
        initViewPager();
        selectPage(idx);

        // 定时隐藏工具区域
        bottomTool.postDelayed(hideToolsRunnable, 2000);

        // The tool area starts visible and is toggled off once, unless a tap has set
        // userInteracting first.
        setSlideBackEnabled(false);
    }

    /**
     * 初始化内容区域控件
     */
    private void initViews() {
        bottomTool = findViewById(R.id.fx_photo_fullscreen_bottom_tool);
        viewPager = (ViewPager) findView(R.id.fx_photo_fullscreen_imgs);
        findViewAndSetClick(R.id.fx_photo_fullscreen_download, this);
        discussCountView = (TextView) findViewAndSetClick(R.id.fx_photo_fullscreen_comment, this);

        initTopBar();
        initTopRightButton();
        setTopLeftIcon(R.drawable.fx_nav_back);
    }

    /**
     * 初始化标题工具条
     */
    private void initTopBar() {
        CustomTopBar topBar = (CustomTopBar) findView(R.id.top_bar_layout);
        topBar.setBackgroundColor(getResources()
                .getColor(R.color.fx3_navigation_background));
    }

    /**
     * 初始化右侧按钮
     */
    private void initTopRightButton() {
        // The button's click is routed through onClick by its id, so the inflated layout's root id
        // must match the id onClick tests for delete/report.
        ImageView topRightBtn = (ImageView) getLayoutInflater().inflate(
                R.layout.fx_photo_fullscreen_top_right_layout, null);
        topRightBtn.setOnClickListener(this);
        if (isOwnPhoto) {
            topRightBtn.setImageResource(R.drawable.fx_album_icon_bin_normal);
        } else {
            topRightBtn.setImageResource(R.drawable.fx_album_icon_report_normal);
        }

        setTopRightView(topRightBtn);
    }

    /**
     * 初始化ViewPager，以实现图片画廊效果
     */
    private void initViewPager() {
        // The adapter gets the same list object that deletePhoto later shrinks, and it is passed
        // again after each removal so the pages refresh.
        viewPager.setAdapter(adapter = new PhotoFullScreenAdapter(this));
        viewPager.setOnClickListener(this);
        adapter.setPhotos(photos);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 选择图片并显示
     * 
     * @param idx
     *            图片在列表中的位置
     */
    private void selectPage(int idx) {
        showPhoto(idx, false);
    }

    /**
     * 显示图片
     * 
     * @param idx
     *            图片在列表中的位置
     * @param force
     *            是否强制刷新讨论数
     */
    private void showPhoto(int idx, boolean force) {
        // Out-of-range indexes are ignored silently, which also covers an empty list after
        // deletions.
        if (photos == null || idx < 0 || idx >= photos.size()) {
            return;
        }

        updateTitle(idx);
        // The page changes without animation. When called from onPageSelected, the pager is
        // already on this index.
        viewPager.setCurrentItem(idx, false);
        PhotoInfo pInfo = photos.get(idx);
        updateCommentCount(pInfo.discussCount);
        // A discussCount of -1 means "not yet known", so each photo is fetched at most once unless
        // force is set. A failed fetch leaves -1, so the next visit retries.
        if (force || pInfo.discussCount == -1) {
            loadDiscussCount(pInfo);
        }
    }

    /**
     * 更新当前位置信息，显示到标题上
     * 
     * @param idx
     *            图片在列表中的位置
     */
    private void updateTitle(int idx) {
        // The index is zero-based and the title is one-based: index 0 of 5 photos shows "1/5".
        String title = (idx + 1) + "/" + photos.size();
        setTitle(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoList = null;
        dismissDialog();
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 切换底部工具区域显示/隐藏
     */
    private void toggleBottomTool() {
        // While an animation runs, further toggles are dropped, so rapid taps cannot start
        // overlapping show and hide animations. The flag is cleared only in onAnimationEnd.
        if (!toolsAnimating) {
            toolsAnimating = true;

            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toolsAnimating = false;
                }
            };
            int duration = 200;
            // The direction comes from the current visibility. Hiding also hides the top bar and
            // showing also shows it, so both stay in step.
            if (bottomTool.getVisibility() == View.VISIBLE) {
                Animation animal = AnimationUtils.loadAnimation(this,
                        R.anim.fx_hide_to_bottom);
                animal.setAnimationListener(listener);
                animal.setDuration(duration);

                bottomTool.setAnimation(animal);
                bottomTool.setVisibility(View.GONE);

                hideTopBar();
            } else {
                Animation animal = AnimationUtils.loadAnimation(this,
                        R.anim.fx_show_from_bottom);
                animal.setAnimationListener(listener);
                animal.setDuration(duration);

                bottomTool.setAnimation(animal);
                bottomTool.setVisibility(View.VISIBLE);

                showTopBar();
            }
        }
    }

    /**
     * 关闭工具区域Runnable
     */
    Runnable hideToolsRunnable = new Runnable() {

        @Override
        public void run() {
            // This runs once, two seconds after onCreate. It is skipped if the user has already
            // toggled the tools, because toggling again would undo their choice.
            if (!isFinishing()) {
                if (!userInteracting) {
                    toggleBottomTool();
                }
            }
        }
    };

    /**
     * 图片切换监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onClick(View v) {
        // Any view that is not one of the three known buttons, such as the pager or a page view
        // that registered this activity as its listener, toggles the tool area and marks the user
        // as interacting.
        int id = v.getId();
        if (id == R.id.fx_photo_fullscreen_op) {
            if (isOwnPhoto) {
                confirmDelete();
            } else {
                openReport();
            }
        } else if (id == R.id.fx_photo_fullscreen_download) {
            saveImage();
        } else if (id == R.id.fx_photo_fullscreen_comment) {
            openComments();
        } else {
            userInteracting = true;
            toggleBottomTool();
        }
    }

    /**
     * 打开评论列表
     */
    private void openComments() {
        int curIdx = viewPager.getCurrentItem();
        PhotoInfo pInfo = photos.get(curIdx);
        if (pInfo != null) {
            // The current index goes along with the photo id, which matches the (index, count)
            // pair that onEventMainThread later reads.
            PhotoCommentListActivity.start(this, userId, pInfo.photoId, curIdx);
        }
    }

    /**
     * 确认是否删除照片
     */
    private void confirmDelete() {
        // The confirm dialog is kept in the dialog field so dismissDialog and onDestroy can close
        // it. It is replaced by the loading dialog once deletion starts.
        dialog = DialogUtils.showConfirmDialog(this, "确定删除这张照片？", "确定", "取消",
                new DialogUtils.DialogCallback() {

                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dismissDialog();

                        // The photo is read when the user confirms, not when the dialog opens. In
                        // practice these are the same, since the dialog covers the pager.
                        int curIdx = viewPager.getCurrentItem();
                        PhotoInfo pInfo = photos.get(curIdx);
                        deletePhoto(curIdx, pInfo);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dismissDialog();
                    }
                });
    }

    /**
     * 删除照片
     * 
     * @param curIdx
     *            照片位置
     * @param pInfo
     *            照片信息
     */
    private void deletePhoto(final int curIdx, final PhotoInfo pInfo) {
        // curIdx and pInfo are captured now, and the success callback removes by that index even
        // if the list has changed in between.
        if (pInfo != null) {
            dialog = DialogUtils.showLoadingDialog(this);

            DelPhotoProtocol protocol = new DelPhotoProtocol(this);
            protocol.delPhoto(pInfo.photoId, new BaseProtocol.ProtocolCallback() {

                @Override
                public void onSuccess(String data) {
                    // The reply is dropped once the activity is finishing, so it cannot touch
                    // views that are being torn down.
                    if (!isFinishing()) {
                        dismissDialog();
                        if (photos == null || photos.size() == 0) {
                            finish();
                            return;
                        }

                        // 删除图片
                        photos.remove(curIdx);
                        // 通知广播删除事件
                        EventBus.getDefault().post(
                                new PhotoMessage(PhotoMessage.WHAT_PHOTO_DELETED, pInfo.photoId));
                        adapter.setPhotos(photos);
                        if (photos.size() == 0) {
                            // 如果没有图片了，关闭界面
                            finish();
                        } else {
                            // 更新标题
                            updateTitle(curIdx);

                            // 跳转其他图片
                            if (curIdx > 0) {
                                // The pager moves back one photo. For example, deleting index 2 of
                                // 3 leaves 2 photos and shows index 1 titled "2/2". Deleting index
                                // 0 instead shows the new first photo through showPhoto, titled
                                // "1/2", and loads its count if it is unknown.
                                viewPager.setCurrentItem(curIdx - 1, false);
                                updateTitle(curIdx - 1);
                            } else {
                                showPhoto(0, false);
                            }
                        }
                    }
                }

                @Override
                public void onNetworkError() {
                    // On a network error the loading dialog closes, the photo stays, and no
                    // message is shown.
                    dismissDialog();
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    dismissDialog();
                    showErrorToast(errorMessage);
                }
            });
        }
    }

    /**
     * 加载讨论数量
     * 
     * @param pInfo
     *            照片信息
     */
    private void loadDiscussCount(final PhotoInfo pInfo) {
        PhotoCommentListProtocol protocol = new PhotoCommentListProtocol(this);
        // Only the total count from the callback is used and the returned list is ignored.
        // Failures are silent and leave discussCount unchanged.
        protocol.getCommentList(pInfo.photoId, 1, 1, isOwnPhoto,
                new BaseProtocol.CountListHandler<PhotoCommentInfo>() {

                    @Override
                    public void onNetworkError() {
                    }

                    @Override
                    public void onFail(Integer errorCode, String errorMessage) {
                    }

                    @Override
                    public void onCountList(int count, List<PhotoCommentInfo> list) {
                        // The count is cached on the shared PhotoInfo even when the user has paged
                        // away. The view is updated only if this photo is still on screen, matched
                        // by photoId because indexes can shift after a delete.
                        pInfo.discussCount = count;

                        int curIdx = viewPager.getCurrentItem();
                        PhotoInfo curPhotoInfo = photos.get(curIdx);
                        if (pInfo.photoId == curPhotoInfo.photoId) {
                            updateCommentCount(pInfo.discussCount);
                        }
                    }

                });
    }

    /**
     * 更新讨论数
     * 
     * @param count
     *            讨论数
     */
    private void updateCommentCount(int count) {
        // Zero and the unknown marker -1 both show as empty text rather than a number.
        discussCountView.setText(count > 0 ? String.valueOf(count) : "");
    }

    /**
     * 打开举报窗口
     */
    private void openReport() {
        int curIdx = viewPager.getCurrentItem();
        PhotoInfo curPhotoInfo = photos.get(curIdx);
        PageRouter.openPhotoById(this, curPhotoInfo.photoId);
    }

    /**
     * 保存图片到相册
     */
    private void saveImage() {
        if (!ScreenUtils.isSdcardMounted()) {
            showToast("无法保存，未检测到SdCard");
            return;
        } else {
            int curIdx = viewPager.getCurrentItem();
            PhotoInfo pInfo = photos.get(curIdx);
            if (pInfo != null && !TextUtils.isEmpty(pInfo.url)) {
                // The image is fetched through the image loader, not read from the on-screen view,
                // so it is saved even if the page has not finished showing it. A failed load does
                // nothing.
                getImageLoader().loadImage(pInfo.url, new ImageLoadListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        saveBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });
            }
        }
    }

    /**
     * 保存图片到相册
     * 
     * @param bitmap
     *            图片
     */
    private void saveBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            String savePath = buildSavePath();
            // The image is written as JPEG at quality 100. The gallery is notified and the toast
            // shown only if the write reports success, so a failed write is silent.
            boolean flag = BitmapUtil.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG, 100);
            if (flag) {
                BitmapUtil.notifyGallery(this, savePath);
                showToast("成功保存到相册");
            }
        }
    }

    /**
     * 建立照片存储路径
     * 
     * @return 照片存储路径
     */
    private String buildSavePath() {
        String dir = ScreenUtils.getStorageDir(this);
        // The storage directory from ScreenUtils is preferred, and ServiceConfig's user image
        // directory is the fallback when it is empty.
        if (TextUtils.isEmpty(dir)) {
            dir = ServiceConfig.userImagesDir;
        }
        File saveFilePath = new File(dir);
        if (!saveFilePath.exists()) {
            saveFilePath.mkdirs();
        }
        // A path whose last "." comes after its last "/" is treated as a file, and its parent is
        // used. For "/sdcard/app/img.png" the last "/" is at 11 and the "." is at 15, so the
        // parent "/sdcard/app" becomes the folder.
        if (dir.lastIndexOf("/") < dir.lastIndexOf(".")) {
            saveFilePath = new File(saveFilePath.getParent());
        }
        String prefix = saveFilePath.getPath();
        if (!prefix.endsWith("/")) {
            prefix += "/";
        }
        // The file is named after the current time, as yyyy-MM-dd_HH-mm-ss.jpg inside that folder.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
                Locale.CHINA);
        String strDate = simpleDateFormat.format(new Date());
        String savePath = prefix + strDate + ".jpg";
        return savePath;
    }

    /**
     * 接收照片事件
     * 
     * @param event
     *            照片事件
     */
    public void onEventMainThread(PhotoMessage event) {
        if (event != null) {
            if (event.what == PhotoMessage.WHAT_COMMENT_COUNT) {
                // 讨论数更新
                IntPair<Integer, Integer> value = (IntPair<Integer, Integer>) event.args;
                updateDiscussCount(value.getFirst(), value.getSecond());
            }
        }
    }

    /**
     * 更新图片讨论数
     * 
     * @param photoIndex
     *            图片位置
     * @param count
     *            讨论数
     */
    private void updateDiscussCount(int photoIndex, int count) {
        // The cache is updated by index, but the visible count is overwritten even when that index
        // is not the current page.
        if (photos != null && photoIndex >= 0 && photoIndex < photos.size()) {
            PhotoInfo pInfo = photos.get(photoIndex);
            pInfo.discussCount = count;
            updateCommentCount(pInfo.discussCount);
        }
    }
}
