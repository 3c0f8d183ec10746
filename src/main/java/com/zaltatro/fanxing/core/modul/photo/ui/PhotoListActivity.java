/*
 * Shows a paged three-column grid of album photos: the viewer's own album when no "user_id" extra
 * is given, otherwise that user's album. onCreate picks the adapter variant, builds
 * PhotoPageLoader around the pull-to-refresh layout and requests the first page. requestPage calls
 * PhotoListProtocol; the first page replaces the adapter's list and later pages are appended
 * without duplicates. For the own album, a picked image goes PhotoPicker → onPhotoPicked →
 * PhotoUploadHelper → onUploadSuccess → UploadPhotoProtocol, then the list reloads. Deletion goes
 * onItemRemove → confirm dialog → deletePhoto → DeletePhotoProtocol, and PhotoMessage delete
 * events received in onEventMainThread drop the matching photo.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.FxLog;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.paging.AbsPageDelegate;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoGridAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.CommentLayoutManager;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoPicker;
import com.zaltatro.fanxing.core.modul.photo.event.PhotoMessage;
import com.zaltatro.fanxing.core.modul.user.login2.PhotoUploadHelper;
import com.zaltatro.fanxing.core.modul.user.entity.PhotoInfo;
import com.zaltatro.fanxing.core.protocol.BaseProtocol.CountListHandler;
import com.zaltatro.fanxing.core.protocol.BaseProtocol.ProtocolCallback;
import com.zaltatro.fanxing.core.protocol.photo.DeletePhotoProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.UploadPhotoProtocol;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 个人相册界面
 */
public class PhotoListActivity extends BaseUIActivity implements PhotoGridAdapter.ItemRemoveCallback, PhotoPicker.PhotoPickListener, PhotoUploadHelper.UploadCallback {

    private static final String TAG = PhotoListActivity.class.getSimpleName();
    private PhotoGridAdapter adapter;
    private PhotoPageLoader pageLoader;
    private PhotoPicker presenter;
    private View uploadView;
    /**
     * True while the grid is in edit mode; only toggleEditMode flips it, and while it is true
     * hideEditButton and showEditButton leave the button alone so the user can still leave edit
     * mode.
     */
    private boolean editing;
    private TextView editButton;
    /**
     * Set just before the delete request is sent and cleared by the delete callbacks; while set,
     * onItemRemove refuses a second deletion.
     */
    private boolean deleting;// 标记是否正在执行删除操作
    private Dialog progressDialog;// 执行删除时的加载框
    private GridLayoutManager layoutManager;
    /**
     * -1 means no user was passed; any other value, e.g. an extra of 1024, makes ownPhotos false
     * and the list requests that user's photos.
     */
    private long userId = -1;
    /**
     * Decides whether the edit button, upload bar and picker are built; when false, editButton,
     * uploadView and presenter stay null.
     */
    private boolean ownPhotos = true;
    
    @Override
    protected void onDestroy() {
        // The picker exists only for the own album, hence the null check before releasing it.
        if (presenter != null){
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.fx_photo_album_activity);
        
        // The extra is read only when present, so a missing extra keeps -1; an explicit -1 also
        // counts as the own album.
        if(getIntent().hasExtra("user_id")) {
            userId = getIntent().getLongExtra("user_id", -1);
        }
        ownPhotos = userId == -1;

        // Only the own album gets the edit button, the upload bar and a picker wired back to this
        // activity.
        if (ownPhotos) {
            adapter = new PhotoGridAdapter(this);
            initEditButton();
            initUploadView();
            presenter = new PhotoPicker(this);
            presenter.setPhotoPickListener(this);
        } else {
            adapter = new PhotoGridAdapter(this, userId);
        }
        // The remove callback is attached in both modes, so onItemRemove guards its own input.
        adapter.setItemRemoveCallback(this);
        pageLoader = new PhotoPageLoader(this);
        // The same layout id serves as both the pull-refresh view and the normal view.
        pageLoader.setPullRefreshViewId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.setNormalViewId(R.id.fx_common_pulltorefresh_layout);
        pageLoader.setRootView(findViewById(R.id.fx_common_layout));

        // initRecyclerView takes its RecyclerView from pageLoader, so it must run after the
        // loader's views are set and before the first page is requested.
        initRecyclerView();
        pageLoader.refresh(ownPhotos);
    }
    
    private void initUploadView() {
        uploadView = findView(R.id.fx_photo_list_upload_view);
        uploadView.setVisibility(View.VISIBLE);
        // Tapping upload first requires a login; without one nothing opens.
        findView(R.id.fx_photo_list_upload_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginChecker.checkLogin()) {
                    return;
                }
                // The picked photo comes back through onActivityResult to the picker (request 16).
                PageRouter.openPhotoSelect(self(), 16, TakingUserImageUtil.buildImagePath());
            }
        });
    }
    
    
    /**
     * The edit button is a plain TextView placed at the top right of the title bar; its click
     * toggles edit mode only after a login check.
     */
    private void initEditButton() {
        editButton = new TextView(this);
        editButton.setTextColor(getResources().getColor(R.color.fx_white));
        editButton.setPadding(0, 0, ScreenUtils.dip2px(this, 10), 0);
        editButton.setTextSize(14);
        editButton.setText("编辑");
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginChecker.checkLogin()) {
                    toggleEditMode();
                }
            }
        });
        setTopRightView(editButton);
    }
    
    /**
     * Called from the first-page result when the total count is 0, and after the last photo is
     * deleted.
     */
    public void hideEditButton() {
        if (editButton != null && !editing) {
            editButton.setVisibility(View.GONE);
        }
    }
    
    public void showEditButton() {
        if (editButton != null && !editing) {
            editButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Uses editButton and uploadView without null checks, so it may only run on the own album,
     * where initEditButton and initUploadView have created them. Entering edit mode hides the
     * upload bar and switches the adapter into edit mode.
     */
    private void toggleEditMode() {
        editing = !editing;
        editButton.setText(editing ? "完成" : "编辑");
        uploadView.setVisibility(editing ? View.GONE : View.VISIBLE);
        if (adapter != null) {
            adapter.setEditMode(editing);
        }
    }
    
    /**
     * Asks for the next page when scrolling changes state and the last item is visible. Example:
     * 28 items with position 27 visible gives 27 >= 27, so a load starts; nothing happens when no
     * further page exists or there is only one item.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (layoutManager == null || !pageLoader.hasNextPage()) {
                return;
            }
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            if (totalItemCount > 1 && lastVisibleItem >= totalItemCount - 1) {
                pageLoader.loadNextPage(true);
            }
        };
    };

    private void initRecyclerView() {
        // Three columns; the span lookup gets the adapter and the same span count.
        layoutManager = new CommentLayoutManager(self(), 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new CommentLayoutManager.CommentSpanSizeLookup(adapter, 3));
        // The grid is the child view of the pull-to-refresh layout held by pageLoader.
        RecyclerView recyclerView = (RecyclerView) pageLoader.getRefreshChild();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        if (ownPhotos) {
        }
    }
    


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the own album has a picker, so other albums ignore activity results beyond the base
        // class.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * A usable bitmap is uploaded directly. If it is null or recycled, the file behind the uri is
     * uploaded instead, and if both are missing nothing is sent.
     */
    @Override
    public void onPhotoPicked(Bitmap bm, Uri uri) {
        PhotoUploadHelper uploadHelper = new PhotoUploadHelper(this);
        if (bm == null || bm.isRecycled()) {
            if (uri != null) {
                // The gallery hands a content uri: its file is found through the media store.
                uploadHelper.upload("fxuseralbum", new File(String.valueOf(MediaPathResolver.getPath(this, uri))), true, true, this);
            }
        } else {
            uploadHelper.upload("fxuseralbum", bm, true, true, this);
        }
    }
    
    /**
     * Second upload step: once the file is stored and has a URL, the photo is registered with
     * UploadPhotoProtocol under the file name taken from that URL. Success posts
     * WHAT_PHOTO_UPLOADED and reloads from the first page. An empty URL ends the flow with no
     * message.
     */
    @Override
    public void onUploadSuccess(final String imghash, final String imgUrl, final long size) {
        if (!TextUtils.isEmpty(imgUrl)) {
            String displayName = FileUtils2.getFileName(imgUrl);
            UploadPhotoProtocol protocol = new UploadPhotoProtocol(this);
            protocol.upload(displayName, imgUrl, (int) size, new ProtocolCallback() {
                
                @Override
                public void onSuccess(String msg) {
                    EventBus.getDefault().post(new PhotoMessage(PhotoMessage.WHAT_PHOTO_UPLOADED));
                    pageLoader.refresh(true);
                }
                
                @Override
                public void onNetworkError() {
                    showLongToast("网络好像有问题，上传失败");
                }
                
                @Override
                public void onFail(Integer code, String message) {
                    showLongToast("上传相片失败");
                }
            });
        }
    }
    
    @Override
    public void onUploadFail(Integer code, String message) {
        showToast("上传相片失败");
    }
    
    /**
     * Handles only WHAT_PHOTO_DELETED messages carrying args. args must be an Integer photo id,
     * because it is cast directly. Only the first matching photo is removed, and the grid is
     * redrawn even when none matched.
     */
    public void onEventMainThread(PhotoMessage message) {
        if (message == null || message.what != PhotoMessage.WHAT_PHOTO_DELETED || adapter == null || message.args == null) {
            return;
        }
        List<PhotoInfo> data = adapter.getPhotos();
        if (data == null) {
            return;
        }
        int photoId = (Integer) message.args;
        Iterator<PhotoInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            PhotoInfo info = iterator.next();
            if (info.photoId == photoId) {
                iterator.remove();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Paging delegate bound to this activity's adapter; 28 is passed to the base delegate as its
     * second argument.
     */
    private class PhotoPageLoader extends AbsPageDelegate {

        public PhotoPageLoader(BaseActivity activity) {
            super(activity, 28);
        }

        @Override
        protected boolean isContentEmpty() {
            // Content counts as empty when there is no adapter or it holds no photos.
            return adapter == null || adapter.getPhotoCount() == 0;
        }

        @Override
        public boolean canLoad() {
            return !isFinishing();
        }

        @Override
        protected void onNoMorePages(boolean firstPage) {
            // The end-of-list toast is shown only for later pages, so a short first page stays
            // silent.
            if (!isFinishing() && !firstPage) {
                showToast("最后一页了");
            }
        }

        @Override
        protected void requestPage(final PageRequest item) {
            CountListHandler<PhotoInfo> callback = new CountListHandler<PhotoInfo>() {
                // Drops results for a finishing activity or a request that a newer one has
                // superseded, so a late reply cannot overwrite newer data.
                private boolean isStale() {
                    return isFinishing() || item.isSuperseded();
                }

                @Override
                public void onCountList(int totalCount, final List<PhotoInfo> data) {
                    if (isStale()) {
                        return;
                    }
                    // Filtering works on a copy, and onPageLoaded still gets the raw data.size().
                    // Example: a page of 28 with 3 photos already shown adds 25 to the adapter but
                    // reports 28 to the paging state.
                    final List<PhotoInfo> _data = new ArrayList<PhotoInfo>(data);
                    if (item.isFirstPage()) {
                        if (!isFinishing()) {
                            PhotoListActivity activity = (PhotoListActivity) getActivity2();
                            // A total of 0 hides the edit button; any other total shows it. Both
                            // calls do nothing while in edit mode.
                            if (totalCount == 0) {
                                activity.hideEditButton();
                            } else {
                                activity.showEditButton();
                            }
                        }
                        adapter.setPhotos(_data);
                    } else {
                        if (_data.size() > 0) {
                            // Ids of the photos already shown, with null entries skipped, used to
                            // drop repeats that arrive when pages shift.
                            Map<Integer, PhotoInfo> dataMap = new HashMap<Integer, PhotoInfo>();
                            for (PhotoInfo entity : adapter.getPhotos()) {
                                if (entity != null) {
                                    dataMap.put(entity.photoId, entity);
                                }
                            }

                            // 去掉已在列表中的相片
                            Iterator<PhotoInfo> iterable = _data.iterator();
                            while (iterable.hasNext()) {
                                PhotoInfo entity = iterable.next();
                                if (entity != null && dataMap.containsKey(entity.photoId)) {
                                    iterable.remove();
                                }
                            }
                        }
                        adapter.addPhotos(_data);
                    }
                    onPageLoaded(data.size(), isFromCache(), getLastUpdateTime());
                }

                @Override
                public void onNetworkError() {
                    if (isStale()) {
                        return;
                    }
                    showToastRes(R.string.fx_common_no_network);
                    // A network error shows the no-network toast and only ends the loading state,
                    // without reporting a page failure.
                    finishLoadingState();
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (isStale()) {
                        return;
                    }
                    // Server messages are shown only for network responses, not cached ones; both
                    // kinds still reach onLoadFailed.
                    if (!isFromCache() && !TextUtils.isEmpty(message)) {
                        showToast(message);
                    }
                    onLoadFailed(isFromCache(), code, message);
                }
            };

            PhotoListProtocol protocol = new PhotoListProtocol(getActivity2());
            // The own album uses the overload without a user id.
            if (ownPhotos) {
                protocol.request(item.getPage(), item.getPageSize(), item.getCacheMode(), callback);
            } else {
                protocol.request(item.getPage(), userId, item.getPageSize(), item.getCacheMode(), callback);
            }
        }

    }

    @Override
    public void onItemRemove(final int position) {
        // Ignores positions outside the current list, so a stale tap after the list shrinks does
        // nothing.
        if (adapter == null || adapter.getPhotoCount() == 0 || position < 0 || position >= adapter.getPhotoCount()) {
            return;
        }
        if (deleting) {
            showToast("正在执行删除中,请稍候操作!");
            return;
        }
        FxLog.log(TAG, "删除 item -> %d", new Object[]{position});
        // The photo is looked up before the dialog opens; deletePhoto gets both this photo and the
        // position.
        final PhotoInfo photoInfo = adapter.getPhotos().get(position);
        DialogUtils.showConfirmDialog(this, "确定删除这张照片？", "确定", "取消", new DialogUtils.DialogCallback() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogInterface dialog) {
                dialog.dismiss();
                deletePhoto(position, photoInfo);
            }
        });
    }

    /**
     * A null photo does nothing and leaves deleting unset. Otherwise the loading dialog stays up
     * until a callback clears deleting and dismisses it.
     */
    private void deletePhoto(final int position, PhotoInfo pInfo) {
        if (pInfo != null) {
            deleting = true;
            progressDialog = DialogUtils.showLoadingDialog(this);
            ProtocolCallback callback = new ProtocolCallback() {

                @Override
                public void onSuccess(String msg) {
                    // If the activity is finishing, the callback returns without touching the list
                    // or the flags.
                    if (isFinishing()) {
                        return;
                    }
                    // The local list drops the entry at the position captured when the user
                    // tapped.
                    adapter.getPhotos().remove(position);
                    adapter.notifyDataSetChanged();
                    // toggleEditMode clears editing first, because hideEditButton does nothing
                    // while editing is true; in that order, deleting the last photo leaves edit
                    // mode and then hides the button.
                    if (adapter.getPhotoCount() == 0) {
                        toggleEditMode();
                        hideEditButton();
                    }
                    deleting = false;
                    if (adapter.getPhotoCount() == 0) {
                        // With no photos left, the loader's empty view is shown.
                        pageLoader.getLoadingView().showEmpty();
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onNetworkError() {
                    if (isFinishing()) {
                        return;
                    }
                    deleting = false;
                    dismissProgressDialog();
                    showToastRes(R.string.no_network_tip_toast);
                }

                @Override
                public void onFail(Integer code, String message) {
                    if (isFinishing()) {
                        return;
                    }
                    deleting = false;
                    dismissProgressDialog();
                    showToast(message);
                }
            };
            DeletePhotoProtocol protocol = new DeletePhotoProtocol(this);
            protocol.delete(pInfo.photoId, callback);
        }
    }
    
    private void dismissProgressDialog() {
        // Dismisses only a dialog that exists and is still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
