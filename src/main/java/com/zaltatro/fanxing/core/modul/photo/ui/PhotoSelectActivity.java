/*
 * Lets the user pick a JPEG or PNG image from the media store, or take one with the camera, and
 * returns it to the caller as an activity result. Callers build the start intent with
 * createCameraIntent or createPickIntent. onCreate checks read-storage permission, reads the
 * extras, sets up a three-column grid and starts a cursor loader whose rows become PhotoItem
 * entries in the adapter. The adapter calls onPhotoSelected or onTakePhoto. A selection either
 * goes to the crop screen (request 13) or returns at once, and onActivityResult chains the camera,
 * crop and request-15 results into finishWithResult with codes 17, 18 or 19.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.zaltatro.fanxing.common.widget.NamedGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoSelectAdapter;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoSelectAdapter.PhotoItem;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoSelectActivity extends BaseUIActivity implements LoaderManager.LoaderCallbacks, PhotoSelectAdapter.SelectCallback {

	/**
	 * Columns fetched for each image row; loadPhotoItems reads the id, size, width and height by
	 * column name.
	 */
	private static final String[] PROJECTION =
		{
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
		};
	
	/**
	 * Fill the two MIME_TYPE placeholders of the loader's selection, in this order.
	 */
	private static final String[] MIME_TYPES = {"image/jpeg", "image/png"};

	private PhotoSelectAdapter adapter;
	private RecyclerView recyclerView;
	private boolean multiChoose;
	private boolean needCrop;
	private TakingUserImageUtil.CropOptions cropOptions;
	private Button confirmButton;
	/**
	 * Null or empty means camera output goes to TakingUserImageUtil.TEMP_IMAGE_PATH instead.
	 */
	private String cameraSavePath = ""; //相机拍照保存路径

	/**
	 * Camera flow: single choice, no crop, plus a save path. The extra keys must match those read
	 * in readIntentExtras, including "need_corp" as spelled.
	 */
	public static Intent createCameraIntent(Context context, String cameraSavePath) {
		Intent intent = new Intent(context, PhotoSelectActivity.class);
		intent.putExtra("multi_choose", false);
        intent.putExtra("need_corp", false);
        intent.putExtra("camera_save_path", cameraSavePath);
		return intent;
	}

    /**
     * Pick flow always asks for cropping and carries no save path, so camera shots use the
     * temporary path.
     */
    public static Intent createPickIntent(Context context, boolean multiChoose, TakingUserImageUtil.CropOptions cropOptions) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("multi_choose", multiChoose);
        intent.putExtra("need_corp", true);
        intent.putExtra("crop_options", cropOptions);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableTitleBar(true);
        setContentView(R.layout.fx_photo_select_activity);

        // Without read-storage permission the activity finishes before any loader starts. The
        // toast uses the application context because this activity is already finishing.
        if (!ScreenUtils.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
            finish();
            ToastUtils2.makeTextToastWithDuration(AppGlobal.getContext(), "读写手机存储权限没有开启，请到系统设置开启权限", 0);
            return;
        }
        readIntentExtras();
        initViews();
        getSupportLoaderManager().initLoader(0, null, this);
    }

	private void readIntentExtras() {
	    Intent intent = getIntent();
        multiChoose = intent.getBooleanExtra("multi_choose", false);
        needCrop = intent.getBooleanExtra("need_corp", false);
        // Null for intents from createCameraIntent, which put no crop options.
        cropOptions = intent.getParcelableExtra("crop_options");
        cameraSavePath = intent.getStringExtra("camera_save_path");
    }

    private void initViews() {
		recyclerView = (RecyclerView) findView(R.id.photo_list);
        NamedGridLayoutManager layoutManager = new NamedGridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        layoutManager.setName("PhotoSelectActivity");
		recyclerView.setLayoutManager(layoutManager);
		// The adapter is told whether multiple choice and cropping apply, and it calls back
		// through SelectCallback.
		adapter = new PhotoSelectAdapter(this, multiChoose, needCrop);
        adapter.setCallback(this);
		// Three columns separated by 3dp, converted to pixels for this screen.
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dip2px(AppGlobal.getContext(), 3), false));
		recyclerView.setAdapter(adapter);
        if (multiChoose) {
            findViewById(R.id.select_confirm_layout).setVisibility(View.VISIBLE);
            confirmButton = findViewById(R.id.select_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                }
            });
        }
	}

	@Override
	public void onTakePhoto() {
		PermissionUtils.requestCameraPermission(this, getString(R.string.permission_denied_camera_sv_feedback),
			new Runnable() {
				@Override
				public void run() {
					try {
                        // Without a save path the shorter overload is used; otherwise the photo is
                        // written to cameraSavePath.
                        if (TextUtils.isEmpty(cameraSavePath)) {
                            TakingUserImageUtil.openCamera(PhotoSelectActivity.this, needCrop);
                        } else {
                            TakingUserImageUtil.openCamera(PhotoSelectActivity.this, needCrop, false, cameraSavePath);
                        }
                    } catch (ActivityNotFoundException e) {
						ToastUtils2.makeTextToast(PhotoSelectActivity.this, "相机启动失败，稍后重试，或检测SD卡是否可用");
					}
				}
			},new Runnable() {
				@Override
				public void run() {
				}
			});
	}

	@Override
	public void onPhotoSelected(Uri uri, long fileSize, int maxSide) {
		if (uri != null) {
			if (needCrop) {
				Intent intent = TakingUserImageUtil.createCropIntent(this, cropOptions);
				intent.setData(uri); //需要裁剪
				startActivityForResult(intent, 13);
			} else {
				Intent data = new Intent();
				data.setData(uri);
                data.putExtra("EXTRA_SELECTION_PATH", MediaPathResolver.getPath(AppGlobal.getContext(), uri));
				data.putExtra("key_select_size", fileSize);
				data.putExtra("key_select_max_side", maxSide);
				finishWithResult(data, 19);
			}
		}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and the activity stays open.
        if(Activity.RESULT_OK == resultCode) {
        	// The camera file is the caller's save path if one was given, otherwise the shared
        	// temporary path.
        	String cameraPath = TextUtils.isEmpty(cameraSavePath) ? TakingUserImageUtil.TEMP_IMAGE_PATH : cameraSavePath;
            switch(requestCode) {
                case 12://拍照结果
                    // A camera result goes on to cropping only when the camera flag is set and the
                    // file exists, whatever needCrop says. The flag is cleared after the crop
                    // screen starts.
                    if (TakingUserImageUtil.isCameraFlag(this) && FileUtils2.isFileExist(cameraPath)) {
                        Intent intent = TakingUserImageUtil.createCropIntent(self(), cropOptions);
                        String realPath = cameraPath;
                        intent.setData(Uri.fromFile(new File(cameraPath)));
                        intent.putExtra("EXTRA_SELECTION_PATH", realPath);
                        startActivityForResult(intent, 13);
                        TakingUserImageUtil.setCameraFlag(this, false);
                    }
                    break;
                case 13: //裁剪返回
                    // The crop screen's result intent is passed back unchanged with code 17.
                    finishWithResult(data, 17);
                    break;
	            case 15:
	            	// The incoming intent is replaced by one pointing at the camera file, both as
	            	// a file uri and as a path, returned with code 18.
	            	data = new Intent();
	            	data.setData(Uri.fromFile(new File(cameraPath)));
                    data.putExtra("EXTRA_SELECTION_PATH", cameraPath);
	            	finishWithResult(data, 18);
	                break;
            }
        }
    }
	
    /**
     * Returns a custom result code rather than RESULT_OK, so callers must check for 17, 18 or 19.
     */
    public void finishWithResult(Intent data, final int resultCode) {
		setResult(resultCode, data);
        finish();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return new CursorLoader(this, images, PROJECTION,
            "(" + MediaStore.Images.Media.MIME_TYPE + "=? OR "
            				+ MediaStore.Images.Media.MIME_TYPE + "=?) AND "
                            + MediaStore.Images.Media.WIDTH + " >= 200 AND "
                            + MediaStore.Images.Media.HEIGHT + " >= 200",
						MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // instanceof is already false for null; only a Cursor is turned into items.
        if (data != null && data instanceof Cursor) {
            loadPhotoItems((Cursor) data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Rewinds to before the first row so every row is read even if the cursor was used before. An
     * empty result leaves the adapter's previous list in place.
     */
    private void loadPhotoItems(Cursor cursor) {
    	if (cursor == null || cursor.isClosed()) return;
        List<PhotoItem> photos = new ArrayList<PhotoItem>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            PhotoItem photoItem = new PhotoItem();
            photoItem.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            photoItem.size = size;
            photoItem.width = width;
            photoItem.height = height;
            photos.add(photoItem);
        }
        if (adapter != null) {
        	if (!photos.isEmpty()) {
        		adapter.setPhotos(photos);
        	}
        }
    }
}
