/*
 * Runs a report form where the user types a description, optionally picks a report type and
 * attaches photos, then uploads the photos and sends the report. The launch extras choose the
 * mode: when "key.from" is 100, the report targets a numeric videoId and the type grid is hidden;
 * otherwise it targets the OpusInfo parcel and a type must be chosen. Photos picked through
 * PhotoPicker go into photoList at currentPhotoIndex, and updatePhotoList pushes that list to the
 * adapter and the count label. Submitting uploads any photo not yet marked uploaded. Each upload
 * callback lowers uploadingCount, and when it reaches zero the uploaded URLs are joined and the
 * report is sent.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.common.widget.InterceptLayout;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.TakingUserImageUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.comment.PhotoPicker;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.adapter.FeedbackPhotoAdapter;
import com.zaltatro.fanxing.modul.setting.adapter.ReportTypeAdapter;
import com.zaltatro.fanxing.modul.setting.upload.PhotoUploader;
import com.zaltatro.fanxing.modul.setting.protocol.ReportProtocol;
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;

import java.util.ArrayList;
import java.util.List;

public class DKUserReportActivity extends BaseUIActivity implements View.OnClickListener
{
	private EditText feedbackContentEdit;
	private TextView feedbackCountText;
	private TextView photoCountText;
	private Button submitButton;
	private ReportTypeAdapter reportTypeAdapter;
	private RecyclerView photoRecyclerView;
	private FeedbackPhotoAdapter photoAdapter;
	
	/**
	 * maxLength is only shown as the "/200" label here; nothing in this class cuts the input to
	 * that length.
	 */
	private int from, maxLength = 200;
	private OpusInfo opusInfo;
	private long videoId;
	private PhotoPicker photoPicker;
	/**
	 * Shared by the picker callback, the adapter callbacks and the upload callbacks. Upload
	 * callbacks find their photo by its index in this list.
	 */
	private List<FeedbackPhotoInfo> photoList = new ArrayList<FeedbackPhotoInfo>();
	/**
	 * currentPhotoIndex is the slot that the next picked photo replaces. Any value at or past the
	 * end appends instead. uploadingCount is the number of uploads started and not yet answered.
	 */
	private int currentPhotoIndex = 0, uploadingCount = 0;
	private Dialog loadingDialog;
	private int photoHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dk_user_report_activity);
		setHomeAsUpEnabled(true);
		initData();
		initView();
		// updatePhotoList needs photoAdapter and photoCountText, so it must run after initView.
		updatePhotoList();
		
		photoPicker = new PhotoPicker(this);
		photoPicker.setListener(new PhotoPicker.PhotoPickListener()
		{
			
			@Override
			public void onPhotoPicked(Bitmap bm, Uri data)
			{
				hideKeyboard();
				// A pick counts if it has either a live bitmap or a URI. The && binds tighter than
				// ||, so a recycled bitmap with a URI is still accepted.
				if (bm != null && !bm.isRecycled() || data != null)
				{
					if (currentPhotoIndex >= 0)
					{
						// Example: with 2 photos and currentPhotoIndex 1, the second photo is
						// replaced. With currentPhotoIndex 2 (the empty slot after the last
						// photo), the new photo is appended.
						if (currentPhotoIndex >= 0 && currentPhotoIndex < photoList.size())
						{
							photoList.set(currentPhotoIndex, new FeedbackPhotoInfo(data, bm));
						} else
						{
							photoList.add(new FeedbackPhotoInfo(data, bm));
						}
					}
					updatePhotoList();
				} else
				{
					ToastUtils2.makeTextToast(getSelf(), "选择图片失败");
				}
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		ScreenUtils.hideSoftInput(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy()
	{
		hideLoading();
		super.onDestroy();
	}
	
	@Override
	protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
		// Hides the keyboard once, as the swipe offset passes through the 0.5–0.6 band, not on
		// every scroll step.
		float offset = Math.abs(positionOffset);
		if (offset > 0.5f && offset < 0.6f)
		{
			hideKeyboard();
		}
	}
	
	private void hideKeyboard()
	{
		if (feedbackContentEdit != null)
		{
			feedbackContentEdit.clearFocus();
		}
		ScreenUtils.hideSoftInput(getSelf());
	}

	private void initData()
	{
		// "key.from" defaults to -1. Any value other than 100 takes the OpusInfo path.
		from = getIntent().getIntExtra("key.from", -1);
		if (from == 100)
		{
			videoId = getIntent().getLongExtra("key.video.info", -1);
		} else
		{
			opusInfo = getIntent().getParcelableExtra("key.video.info");
		}
		maxLength = 200;
	}

	private void initView()
	{
		InterceptLayout resizeLinearLayout = (InterceptLayout) findView(R.id.root_layout);
		resizeLinearLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener()
		{
			
			@Override
			public boolean onIntercept(MotionEvent ev)
			{
				// Returning false lets every touch continue to the children. The layout only
				// listens so it can close the keyboard when a press lands outside the edit box.
				if (ev.getAction() == MotionEvent.ACTION_DOWN && !isTouchInsideView(ev.getRawX(), ev.getRawY(), feedbackContentEdit))
				{
					ScreenUtils.hideSoftInput(getSelf());
				}
				return false;
			}
		});
		feedbackContentEdit = (EditText) findView(R.id.dk_feedback_content_edit);
		feedbackCountText = (TextView) findView(R.id.dk_feedback_count_text);
		TextView contentMaxLength = (TextView) findView(R.id.dk_feedback_max_count_text);
		contentMaxLength.setText("/" + maxLength);
		photoCountText = (TextView) findView(R.id.dk_feedback_count_photo);
		submitButton = (Button) findView(R.id.dk_feedback_submit_btn);
		submitButton.setOnClickListener(this);
		RecyclerView reportTypeRV = (RecyclerView) findView(R.id.dk_user_report_type_rv);
		reportTypeAdapter = new ReportTypeAdapter();
		if (from == 100)
		{
			reportTypeRV.setVisibility(View.GONE);
		} else
		{
			reportTypeRV.setLayoutManager(new FanxingGridLayoutManager(getSelf(), 3));
			reportTypeRV.setHasFixedSize(true);
			reportTypeRV.setAdapter(reportTypeAdapter);
		}
		
		photoRecyclerView = (RecyclerView) findView(R.id.dk_feedback_photo_rv);
		// The four thumbnails share the screen width after three 8dp gaps and two 15dp margins.
		// Example: at 1080px wide and density 3, 1080 − 72 − 90 = 918, and 918 / 4 gives a height
		// of 229px.
		int imgHeight = ScreenUtils.getScreenWidth(getSelf()) - ScreenUtils.dip2px(getSelf(), 8) * 3
				- ScreenUtils.dip2px(getSelf(), 15) * 2;
		photoHeight = (int)((float)imgHeight / 4);
		photoRecyclerView.getLayoutParams().height = photoHeight;
		photoRecyclerView.setHasFixedSize(true);
		// 0 = horizontal orientation
		photoRecyclerView.setLayoutManager(new HorizontalLayoutManager(getSelf(), 0, false));
		photoAdapter = new FeedbackPhotoAdapter(getSelf());
		photoRecyclerView.setAdapter(photoAdapter);
		
		photoAdapter.setListener(new FeedbackPhotoAdapter.PhotoItemListener()
		{
			
			@Override
			public void onPhotoClicked(FeedbackPhotoInfo info, int position)
			{
				hideKeyboard();
				// A photo marked for retry restarts uploads for every photo not yet uploaded, not
				// just this one. Any other tap opens the picker to fill or replace this slot.
				if (info != null && info.isRetry())
				{
					showLoading("正在上传图片");
					boolean photoUploadFinish = uploadPhotos();
					if (!photoUploadFinish)
					{
						// uploadingCount is 0 here when no upload could be started, for example
						// when no bitmap or path was found. In that case no callback will ever
						// hide the dialog, so it is hidden now.
						if (uploadingCount == 0)
						{
							hideLoading();
							ToastUtils2.makeTextToast(getSelf(), "有图片上传失败了");
						} else
						{
							showLoading("正在上传图片");
						}
					}
				} else
				{
					currentPhotoIndex = position;
					// Request code 16 must match the check in onActivityResult, which hands the
					// result to photoPicker.
					PageRouter.openPhotoSelect(getSelf(), 16, TakingUserImageUtil.buildImagePath());
				}
			}
			
			@Override
			public void onPhotoRemoved(FeedbackPhotoInfo info, int position)
			{
				// An index outside the list still refreshes the view but removes nothing.
				currentPhotoIndex = position;
				if (currentPhotoIndex >= 0 && currentPhotoIndex < photoList.size())
				{
					photoList.remove(currentPhotoIndex);
				}
				updatePhotoList();
			}
		});
		addTextWatchers();

		feedbackContentEdit.setFocusable(true);
		feedbackContentEdit.requestFocus();
		ScreenUtils.showSoftInput(getSelf(), feedbackContentEdit);
	}

	/**
	 * Compares raw screen coordinates against the view's on-screen rectangle, edges included. A
	 * null view counts as outside.
	 */
	private boolean isTouchInsideView(float evX, float evY, View childView)
	{
		boolean touchInside = false;
		if (childView != null)
		{
			final int[] location = new int[2];
			childView.getLocationOnScreen(location);
			touchInside = (evX >= location[0]) && (evX <= (location[0] + childView.getWidth())) && (evY >= location[1]) && (evY <= (location[1] + childView.getHeight()));
		}
		return touchInside;
	}
	
	private void addTextWatchers()
	{
		feedbackContentEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String content = s.toString().trim();
				int txtCount = content.length();
				if (txtCount == 0)
				{
					// The count shown is the trimmed length, so text made only of spaces shows 0
					// with the idle color.
					feedbackCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));
				} else
				{
					feedbackCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
				}
				feedbackCountText.setText(String.valueOf(txtCount));
			}
		});
		
		photoCountText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String content = s.toString().trim();
				int count = 0;
				try
				{
					// Text that does not parse, such as an empty string, leaves count at 0 and
					// gives the idle color.
					count = Integer.valueOf(content);
				} catch (NumberFormatException e)
				{
				}
				if (count == 0)
				{
					photoCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));
				}
				else
				{
					photoCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
				}
			}
		});
	}
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.dk_feedback_submit_btn)
		{
			submit();
		}
	}
	
	private void updatePhotoList()
	{
		int size = photoList.size();
		photoCountText.setText(String.valueOf(size));
		photoAdapter.setPhotos(photoList);
	}
	
	private void submit()
	{
		// Empty or whitespace-only text stops the submit before any upload starts.
		String content = feedbackContentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content))
		{
			ToastUtils2.makeResToast(this, R.string.fx_report_advise);
			return;
		}
		
		showLoading("");
		// A true result means every non-null photo is already uploaded, or the list is empty, so
		// the report can go out at once. A false result means uploads were started and
		// onUploadFinished will send the report later.
		boolean photoUploadFinish = uploadPhotos();
		if (!photoUploadFinish)
		{
			if (uploadingCount == 0)
			{
				hideLoading();
				ToastUtils2.makeTextToast(getSelf(), "有图片上传失败了");
			} else
			{
				showLoading("正在上传图片");
			}
		} else
		{
			// Joins the stored URLs with commas in list order. Example: two photos give
			// "url1,url2". No photos give "".
			StringBuilder imgs = new StringBuilder();
			for (int i = 0; i < photoList.size(); i++)
			{
				FeedbackPhotoInfo info = photoList.get(i);
				if (info != null)
				{
					if (!TextUtils.isEmpty(imgs.toString()))
					{
						imgs.append(",");
					}
					imgs.append(info.getPhotoUrl());
				}
			}
			
			submitReport(imgs.toString());
		}
	}
	
	private boolean uploadPhotos()
	{
		// Photos with status 1 are skipped, so a retry uploads only photos that are pending or
		// failed.
		boolean isUploadFinish = true;
		uploadingCount = 0;
		int size = photoList.size();
		if (size == 0)
			return isUploadFinish;
		
		for (int i = 0; i < size; i++)
		{
			FeedbackPhotoInfo photoInfo = photoList.get(i);
			if (photoInfo == null || photoInfo.getUploadStatus() == 1)
			{
				continue;
			}
			isUploadFinish = false;
			// The loop index i is passed as the upload id. Both callbacks use it to find the photo
			// in photoList again.
			PhotoUploader uploadHelper = new PhotoUploader(i, getSelf(), new PhotoUploader.UploadCallback()
			{
				
				@Override
				public void onUploadFailed(int id, Integer errorCode, String errorMessage)
				{
					uploadingCount--;
					if (id >= 0 && id < photoList.size())
					{
						FeedbackPhotoInfo info = photoList.get(id);
						// Status 0 marks the photo as failed. onUploadFinished then refuses to
						// send the report.
						info.setUploadStatus(0);
					}
					onUploadFinished();
				}
				
				@Override
				public void onUploadSuccess(int id, String name, String absPath, long fileSize)
				{
					uploadingCount--;
					if (id >= 0 && id < photoList.size())
					{
						FeedbackPhotoInfo info = photoList.get(id);
						info.setUploadStatus(1);
						info.setPhotoUrl(absPath);
					}
					onUploadFinished();
				}
			});
		
			if (photoInfo.getBitmap() != null && !photoInfo.getBitmap().isRecycled())
			{
				// The counter is raised only when an upload really starts. Photos with no bitmap
				// and no resolvable path are marked failed at once and do not count.
				uploadingCount++;
				uploadHelper.uploadBitmap(photoInfo.getBitmap());
			} else if (photoInfo.getLocalUri() != null )
			{
				String path = MediaPathResolver.getPath(getSelf(), photoInfo.getLocalUri());
				if (TextUtils.isEmpty(path))
				{
					photoInfo.setUploadStatus(0);
				} else
				{
					uploadingCount++;
					uploadHelper.uploadFile(path);
				}
			} else
			{
				photoInfo.setUploadStatus(0);
			}
		}
		
		if (!isUploadFinish)
		{
			// Refreshes the adapter so it can show the status changes made above.
			updatePhotoList();
		}
		return isUploadFinish;
	}
	
	private void onUploadFinished()
	{
		// Upload callbacks can arrive after the page is closed. This stops UI work and sending on
		// a dead activity.
		if (isFinishingOrDetached())
		{
			return;
		}
		StringBuffer imgs = new StringBuffer();
		// Runs only after the last pending upload has answered, so the report is sent at most once
		// per upload round.
		if (uploadingCount == 0)
		{
			updatePhotoList();
			for (int i = 0; i < photoList.size(); i++)
			{
				FeedbackPhotoInfo info = photoList.get(i);
				if (info != null)
				{
					if (!TextUtils.isEmpty(imgs.toString()))
					{
						imgs.append(",");
					}
					// One photo that is not uploaded empties the whole list of URLs. The empty
					// result below then shows the failure toast instead of sending.
					if (info.getUploadStatus() != 1)
					{
						imgs.setLength(0);
						break;
					}
					imgs.append(info.getPhotoUrl());
				}
			}
			
			if (TextUtils.isEmpty(imgs.toString()))
			{
				hideKeyboard();
				hideLoading();
				ToastUtils2.makeTextToast(getSelf(), "有图片上传失败了");
			} else
			{
				submitReport(imgs.toString());
			}
		}
	}
	private void submitReport(String imgs)
	{
		showLoading("正在提交...");
		hideKeyboard();
		long repUserId = 0;
		// A logged-out user reports with id 0.
		if (UserSession.isLoggedIn())
		{
			repUserId = UserSession.getKugouId();
		}
		String content = feedbackContentEdit.getText().toString().trim();
		// Checked again because this is also reached from upload callbacks, after the text may
		// have changed.
		if (TextUtils.isEmpty(content))
		{
			hideLoading();
			ToastUtils2.makeResToast(this, R.string.fx_report_advise);
			return;
		}
		
		// -1 means no type is selected. That is allowed only when from is 100, where the type grid
		// is hidden.
		int reportType = reportTypeAdapter.getSelectedType();
		if (reportType == -1 && from != 100)
		{
			hideLoading();
			ToastUtils2.makeTextToast(this, "请选择举报类型");
			return;
		}

		sendReport(repUserId, content, imgs, reportType);
	}
	
	private void sendReport(long kugouId, String content, String imgs, int reportType)
	{
		ReportProtocol reportProtocol = new ReportProtocol(getSelf());
		if (from == 100)
		{
			// This mode sends videoId as a string and a fixed type of 6 instead of the adapter's
			// selection.
			reportProtocol.report(kugouId, videoId + "", content, imgs, 6, new BaseProtocol.ProtocolCallback()
			{
				
				@Override
				public void onSuccess(String data)
				{
					// Every callback checks the activity state first, because the response may
					// come back after the page is gone.
					if (!isFinishingOrDetached()) {
						hideLoading();
						ToastUtils2.makeTextToast(getSelf(), "举报成功");
						StatisticsReporter.onEvent("dk_user_report_success", UserSession.getKugouId() + "", videoId + "", "");
						getSelf().finish();
					}
				}
				
				@Override
				public void onNetworkError()
				{
					if (!isFinishingOrDetached()) {
						hideLoading();
						ToastUtils2.makeResToast(getSelf(), R.string.no_network_tip_toast);
					}
				}
				
				@Override
				public void onFail(Integer errorCode, String errorMessage)
				{
					if (!isFinishingOrDetached()) {
						hideLoading();
						ToastUtils2.makeTextToast(getSelf(), TextUtils.isEmpty(errorMessage) ? "发送举报信息失败，请重试！" : errorMessage);
					}
				}
			});
		} else
		{
			// This mode reads the report type from the adapter again rather than using the
			// reportType argument. Both come from the same getSelectedType call.
			reportProtocol.report(kugouId, opusInfo.id, content, imgs, reportTypeAdapter.getSelectedType(), new BaseProtocol.ProtocolCallback()
			{
				
				@Override
				public void onSuccess(String data)
				{
					if (!isFinishingOrDetached()) {
						hideLoading();
						ToastUtils2.makeTextToast(getSelf(), "举报成功");
						StatisticsReporter.onEvent("dk_video_play_share_report_success", opusInfo.id, reportTypeAdapter.getSelectedType() + "", StatsReporter.buildOpusParams(opusInfo));
						getSelf().finish();
					}
				}
				
				@Override
				public void onNetworkError()
				{
					if (!isFinishingOrDetached()) {
						hideLoading();
						ToastUtils2.makeResToast(getSelf(), R.string.no_network_tip_toast);
					}
				}
				
				@Override
				public void onFail(Integer errorCode, String errorMessage)
				{
					if (!isFinishingOrDetached()) {
						hideLoading();
						ToastUtils2.makeTextToast(getSelf(), TextUtils.isEmpty(errorMessage) ? "发送举报信息失败，请重试！" : errorMessage);
					}
				}
			});
		}
		
	}
	
	private void showLoading(String tips)
	{
		// The dialog is created once and reused. An empty tips string keeps whatever text it
		// showed before.
		if (loadingDialog == null)
		{
			loadingDialog = DialogUtils.createLoadingDialog(getSelf());
		}
		
		if (loadingDialog != null)
		{
			TextView titleTxtv = (TextView) loadingDialog.findViewById(R.id.tvLoad);
			if (!TextUtils.isEmpty(tips))
			{
				titleTxtv.setText(tips);
			}
			if (!loadingDialog.isShowing())
				loadingDialog.show();
		}
	}
	
	private void hideLoading()
	{
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code 16, the code used when opening the photo picker, is handed to
        // photoPicker.
        if (requestCode == 16 && photoPicker != null)
        {
        	photoPicker.onActivityResult(requestCode, resultCode, data);
        }
	}
}
