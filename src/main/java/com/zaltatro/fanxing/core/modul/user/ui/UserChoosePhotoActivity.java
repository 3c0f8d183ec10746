/*
 * Shows the device's JPEG and PNG images, newest first by modified date, in a three-column grid. A
 * background task walks the MediaStore cursor and posts each row as an ImageInfo through a
 * Handler, and on the main thread handleMessage appends it to the adapter, so the grid fills in
 * gradually. Position 0 opens the camera. Picking any other cell returns its file path in the
 * "imagePath" extra with RESULT_OK. The shared ImageLoader is paused while the list scrolls and
 * resumed when it stops, and again when the screen is destroyed.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.fanxing.common.widget.AppGridLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.modul.user.adapter.PhotoAdapter;
import com.zaltatro.fanxing.core.modul.user.entity.ImageInfo;
import com.zaltatro.shortvideo.common.imageloader.uil.core.ImageLoader;
import com.zaltatro.shortvideoapp.R;

public class UserChoosePhotoActivity extends BaseUIActivity implements Handler.Callback, PhotoAdapter.OnItemClickListener {
	private RecyclerView photoList;
	private PhotoAdapter adapter;
	private Handler handler;

	private static final String TAG = UserChoosePhotoActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fx_user_choose_photo_activity);
		setTitle("选择图片");
		photoList = (RecyclerView) findViewById(R.id.fx_rv_photo);
		adapter = new PhotoAdapter(this, getHost());

		adapter.setOnItemClickListener(this);
		photoList.setAdapter(adapter);
		AppGridLayoutManager gridLayoutManager = new AppGridLayoutManager(this, 3);
		gridLayoutManager.setTag("UserChoosePhotoActivity");
		photoList.setLayoutManager(gridLayoutManager);
		// 3 dp converted to pixels for the current screen density.
		SpacesItemDecoration decoration = new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
		photoList.addItemDecoration(decoration);
		// Created on the main thread with this activity as callback, so rows posted from the
		// background task reach the adapter on the UI thread.
		handler = new Handler(this);
		new LoadImagesTask().execute();
		photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Loading is paused while dragging or settling and resumed only when the list goes
				// idle.
				switch (newState) {
					case RecyclerView.SCROLL_STATE_IDLE:
						ImageLoader.getInstance().resume();
						break;
					case RecyclerView.SCROLL_STATE_DRAGGING:
						ImageLoader.getInstance().pause();
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						ImageLoader.getInstance().pause();
						break;
				}
				super.onScrollStateChanged(recyclerView, newState);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs once per cursor row, in query order.
		adapter.addImage((ImageInfo) msg.obj);
		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(View view, int position) {
		// Position 0 is the camera entry; the taken photo comes back through onActivityResult.
		if (position == 0) {
			TakingUserImageUtil.openCamera(getActivity(), true);
		} else {
			ImageInfo info = adapter.getItem(position);
			setResultPath(info.path);
			finish();
		}
	}

	private void setResultPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("imagePath", path);
		setResult(RESULT_OK, intent);
	}

	class LoadImagesTask extends AsyncTask<Void, ImageInfo, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = getContentResolver();
			// Two placeholders match either MIME type; the order clause puts the most recently
			// modified images first.
			Cursor mCursor = mContentResolver.query(mImageUri, null,
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			Logger.info(TAG, "" + mCursor.getCount());
			while (mCursor.moveToNext()) {
				String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String size = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
				ImageInfo info = new ImageInfo();
				info.path = path;
				info.imageName = name;
				info.size = size;
				// Each row is posted separately instead of as a batch, so cells appear while the
				// query is still being read.
				handler.obtainMessage(0, info).sendToTarget();
			}
			mCursor.close();
			return null;
		}
	}

	class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacesItemDecoration(int space) {
			this.spacing = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every cell except the first gets top spacing. Positions where (position + 2) % 3 ==
			// 0 also get left and right spacing; for example, 1 gives 3 % 3 = 0, so it does, while
			// 0 gives 2, so it does not.
			int position = parent.getChildAdapterPosition(view);
			if (position != 0) {
				outRect.top = spacing;
			}
			final int col = 3;
			if ((position + col - 1) % col == 0) {
				outRect.left = spacing;
				outRect.right = spacing;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader is a shared instance, so it is resumed here; a pause from an unfinished
		// scroll would otherwise outlive this screen.
		ImageLoader.getInstance().resume();
		if (handler != null) {
			// Drops queued rows so that none reach the adapter after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 is handled only when a photo was taken. The fixed temporary path is returned
		// as the picked image; after a cancelled camera the grid stays open.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			setResultPath(TakingUserImageUtil.TEMP_IMAGE_PATH);
			finish();
		}
	}
}
