/*
 * Collects feedback or complaint text, a required contact string and optional photos, and sends
 * them through one of three protocol calls chosen by the feedback type from the intent. The photos
 * sit in one shared list. The adapter displays it, and the picker, remove and upload callbacks
 * edit it by index. The flow runs from submit to uploadPhotos. When uploads start, each upload
 * callback decrements uploadingCount, and onUploadFinished submits once the count reaches zero,
 * joining the photo urls with commas. One lazily created loading dialog covers the whole process
 * and is dismissed on failures and in onDestroy.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.zaltatro.fanxing.modul.setting.entity.FeedbackPhotoInfo;
import com.zaltatro.fanxing.modul.setting.helper.PhotoUploader;
import com.zaltatro.fanxing.modul.setting.protocol.FeedbackProtocol;
import com.zaltatro.fanxing.modul.setting.protocol.FeedbackSubmitter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.BaseUIActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.media.MediaPathResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈界面
 */
public class DKFeedBackActivity extends BaseUIActivity implements View.OnClickListener {
    private EditText contentEdit;
    private TextView contentCountText;
    private ImageView contactClearIv;
    private EditText contactEdit;
    private Button submitBtn;
    private TextView photoCountText;
    private RecyclerView photoRecyclerView;
    private FeedbackPhotoAdapter photoAdapter;
    private int fromSource;// 反馈来源
    private int feedbackType;// 反馈类型
    /**
     * Shown as the "/200" denominator next to the live character count. readIntentExtras sets it
     * back to 200 before initViews reads it.
     */
    private int maxContentLength = 200;// 意见反馈限制字数
    /**
     * The single source of truth for the photo strip. refreshPhotos pushes it to the adapter, and
     * upload callbacks address entries by their position in it.
     */
    private List<FeedbackPhotoInfo> photos = new ArrayList<FeedbackPhotoInfo>();
    /**
     * Carries the tapped slot from the adapter click to the asynchronous picker result. An index
     * inside the list replaces that photo, and any larger index appends a new one.
     */
    private int pickIndex = 0;// 正准备选取图片的index
    private PhotoPicker photoPicker;
    private Dialog loadingDialog;
    /**
     * Counts the uploads actually started in the current uploadPhotos round. Every upload callback
     * decrements it, and reaching zero is the signal for onUploadFinished to build and submit the
     * url list.
     */
    private int uploadingCount = 0;// 还未上传图片的图片数量
    /**
     * Computed once in initViews from the screen width and used as the fixed height of the photo
     * RecyclerView.
     */
    private int photoItemHeight = 0;
    private TextView tipText;
    private TextView photoTipText;
    private ViewStub successViewStub;
    /**
     * Stays null until the first showSuccessView call inflates the stub. A ViewStub can be
     * inflated only once, so later calls reuse this view.
     */
    private View successView;
    private String videoId;// 举报的视频ID
    private String originVideoId;// 举报的原创ID

    /**
     * Only builds the intent, with type 1 meaning general feedback, so the caller must start it.
     * Type 1 falls into the last branch of sendFeedback.
     */
    public static Intent start(Context context, int fref) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);
        intent.putExtra("KEY_FROM_SOURCE", fref);
        intent.putExtra("KEY_FEEDBACK_TYPE", 1);
        return intent;
    }

    /**
     * Launches immediately with type 4, which sendFeedback routes to the video complaint call
     * along with both video ids. A non-Activity context needs FEWER_TASK... see next sentence: a
     * non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because Android refuses to start an
     * activity from such a context without it.
     */
    public static void startWithVideo(Context context, int fref, String videoId, String ovideoId) {
        Intent intent = new Intent(context, DKFeedBackActivity.class);
        intent.putExtra("KEY_FROM_SOURCE", fref);
        intent.putExtra("KEY_FEEDBACK_TYPE", 4);
        intent.putExtra("KEY_FEEDBACK_VIDEOID", videoId);
        intent.putExtra("KEY_FEEDBACK_ORIGIN_VIDEOID", ovideoId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_feedback_activity);
        setHomeAsUpEnabled(true);
        // Order matters here: the extras must be read before initViews uses feedbackType and
        // maxContentLength. refreshPhotos must come after initViews, because it touches
        // photoCountText and photoAdapter.
        readIntentExtras();
        initViews();
        refreshPhotos();
        photoPicker = new PhotoPicker(this);
        photoPicker.setListener(new PhotoPicker.PhotoPickListener() {
            @Override
            public void onPhotoPicked(Bitmap bm, Uri uri) {
                hideKeyboard();
                // A pick is rejected only when the bitmap is unusable and the uri is also null.
                // Either one alone is enough, because uploadPhotos tries the bitmap first and
                // falls back to the uri.
                if ((bm == null || bm.isRecycled()) && uri == null) {
                    ToastUtils2.makeTextToast(self(), "选择图片失败");
                } else {
                    // With two photos in the list, tapping slot 1 replaces that photo, and tapping
                    // slot 2 appends a third. A negative index drops the pick, but the strip is
                    // still refreshed.
                    if (pickIndex >= 0) {
                        if (pickIndex >= 0 && pickIndex < photos.size()) {
                            photos.set(pickIndex, new FeedbackPhotoInfo(uri, bm));
                        } else {
                            photos.add(new FeedbackPhotoInfo(uri, bm));
                        }
                    }
                    refreshPhotos();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        ScreenUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    @Override
    protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        // Only the magnitude of the offset counts, so the keyboard hides on a swipe in either
        // direction. It fires only for callbacks whose offset falls between 0.5 and 0.6: 0.55
        // hides it, while 0.3 or 0.8 do not.
        float offset = Math.abs(positionOffset);
        if (offset > 0.5f && offset < 0.6f) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // 清除焦点 关闭软键盘
        if (contentEdit != null) {
            // The null check covers a call made before initViews. Both fields are assigned in
            // initViews, so contactEdit is expected to be set whenever contentEdit is.
            contentEdit.clearFocus();
            contactEdit.clearFocus();
        }
        ScreenUtils.hideSoftInput(self());
    }

    private void readIntentExtras() {
        // If the extras are absent, the type defaults to 1 (general feedback) and the source to
        // -1. The video ids stay null for every type except 4.
        feedbackType = getIntent().getIntExtra("KEY_FEEDBACK_TYPE", 1);
        fromSource = getIntent().getIntExtra("KEY_FROM_SOURCE", -1);

        originVideoId = getIntent().getStringExtra("KEY_FEEDBACK_ORIGIN_VIDEOID");
        videoId = getIntent().getStringExtra("KEY_FEEDBACK_VIDEOID");
        maxContentLength = 200;
    }

    private void initViews() {
        InterceptLayout resizeLinearLayout = (InterceptLayout) findView(R.id.root_layout);
        // The listener returns false so that touches still reach the children. On ACTION_DOWN it
        // hides the keyboard only when the touch lands outside both edit fields, comparing raw
        // screen coordinates with each view's on-screen location.
        resizeLinearLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {

            @Override
            public boolean onIntercept(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isTouchInsideView(event.getRawX(), event.getRawY(), contentEdit) && !isTouchInsideView(event.getRawX(), event.getRawY(), contactEdit)) {
                        ScreenUtils.hideSoftInput(self());
                    }
                }
                return false;
            }
        });

        // 意见反馈部分
        contentEdit = (EditText) findView(R.id.dk_feedback_content_edit);
        contentCountText = (TextView) findView(R.id.dk_feedback_count_text);
        TextView contentMaxLength = (TextView) findView(R.id.dk_feedback_max_count_text);
        contentMaxLength.setText("/" + maxContentLength);

        contactClearIv = (ImageView) findView(R.id.dk_feedback_contact_clear_iv);
        contactEdit = (EditText) findView(R.id.dk_feedback_contact_edit);

        // 图片部分
        photoCountText = (TextView) findView(R.id.dk_feedback_count_photo);
        submitBtn = (Button) findView(R.id.dk_feedback_submit_btn);
        submitBtn.setOnClickListener(this);
        photoRecyclerView = (RecyclerView) findView(R.id.dk_feedback_photo_rv);
        // Screen width minus three 8dp gaps and two 15dp margins. On a 1080px screen at density 3
        // that is 1080 - 72 - 90 = 918. A quarter of that, truncated, is 229px, which becomes the
        // strip height.
        int imgHeight = ScreenUtils.getScreenWidth(self()) - ScreenUtils.dip2px(self(), 8.0f) * 3 - ScreenUtils.dip2px(self(), 15.0f) * 2;
        photoItemHeight = (int) (imgHeight / 4.0f);
        photoRecyclerView.getLayoutParams().height = photoItemHeight;
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.setLayoutManager(new HorizontalLayoutManager(self(), LinearLayoutManager.HORIZONTAL, false));
        photoAdapter = new FeedbackPhotoAdapter(self());
        photoRecyclerView.setAdapter(photoAdapter);
        photoAdapter.setListener(new FeedbackPhotoAdapter.PhotoItemListener() {

            @Override
            public void onPhotoClicked(FeedbackPhotoInfo photo, int index) {
                hideKeyboard();
                // A photo flagged for retry re-runs uploadPhotos for every photo not yet at status
                // 1 instead of opening the picker. The method returns here, so the photo is never
                // replaced.
                if (photo != null && photo.isRetry()) {
                    showLoading("正在上传图片");
                    boolean allUploaded = uploadPhotos();
                    if (!allUploaded) {
                        // When uploadPhotos returns false and no upload is in flight, no pending
                        // photo could even start (no bitmap and no resolvable path), so the
                        // failure is reported at once.
                        if (uploadingCount == 0) {
                            dismissLoading();
                            ToastUtils2.makeTextToast(self(), "有图片上传失败了");
                        } else {
                            showLoading("正在上传图片");
                        }
                    }
                    return;
                }
                pickIndex = index;// 点击位置
                // Request code 16 must match the check in onActivityResult, which forwards the
                // result to photoPicker and so to onPhotoPicked.
                PageRouter.openPhotoSelect(self(), 16, TakingUserImageUtil.buildImagePath());
            }

            @Override
            public void onPhotoRemoved(FeedbackPhotoInfo photo, int index) {
                // The removed index is also stored in pickIndex. The bounds check makes a stale
                // index a no-op apart from the refresh.
                pickIndex = index;
                if (pickIndex >= 0 && pickIndex < photos.size()) {
                    photos.remove(pickIndex);
                }
                refreshPhotos();
            }
        });
        addTextWatchers();
        contentEdit.setFocusable(true);
        contentEdit.requestFocus();

        tipText = (TextView) findViewById(R.id.dk_feedback_tip_tv);
        photoTipText = (TextView) findViewById(R.id.dk_feedback_photo_tip);
        // Types 3 and 4 are the complaint variants: they show the extra tip, an optional-evidence
        // photo hint and a complaint title. Every other type uses the general feedback texts.
        if (feedbackType == 3 || feedbackType == 4) {
            tipText.setVisibility(View.VISIBLE);
            photoTipText.setText("上传图片（证明截图，可不填）");
            setTitle("问题反馈");
        } else {
            tipText.setVisibility(View.GONE);
            photoTipText.setText(R.string.dk_feedback_photo_hint_text);
            setTitle("意见反馈");
        }
        successViewStub = (ViewStub) findViewById(R.id.dk_feedback_success_vs);
        // Opens the keyboard on the content field as soon as the page is built, right after it has
        // requested focus.
        ScreenUtils.showSoftInput(self(), contentEdit);
    }

    private boolean isTouchInsideView(float rawX, float rawY, View targetView) {
        boolean inside = false;
        if (targetView != null) {
            int[] location = new int[2];
            targetView.getLocationOnScreen(location);
            // The bounds are inclusive on both edges. For a view at (100, 200) sized 300x80, rawX
            // 400 counts as inside and 401 as outside.
            if (rawX >= location[0] && rawX <= location[0] + targetView.getWidth() && rawY >= location[1] && rawY <= location[1] + targetView.getHeight()) {
                inside = true;
            }
        }

        return inside;
    }

    private void addTextWatchers() {
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses trimmed text, so "  ab " shows 2. The counter uses the basic
                // widget color at zero and the highlight color otherwise.
                String content = s.toString().trim();
                int txtCount = content.length();
                if (txtCount == 0) {
                    contentCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));
                } else {
                    contentCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
                }
                contentCountText.setText(String.valueOf(txtCount));
            }
        });
        photoCountText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text here is always the number written by refreshPhotos. Anything unparsable
                // falls back to 0, so the counter shows the zero-state color.
                String content = s.toString().trim();
                int count = 0;
                try {
                    count = Integer.valueOf(content);
                } catch (NumberFormatException e) {
                }
                if (count == 0) {
                    photoCountText.setTextColor(getResources().getColor(R.color.skin_basic_widget));
                } else {
                    photoCountText.setTextColor(getResources().getColor(R.color.dk_hint_highlight_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles both the submit button and the success view's button; the latter is registered
        // in showSuccessView only after the stub is inflated.
        int i = v.getId();
        if (i == R.id.dk_feedback_submit_btn) {
            submit();
        } else if (i == R.id.dk_feedback_success_btn) {
            finish();// 关闭界面
        }
    }

    private void refreshPhotos() {
        // Updates the counter, whose watcher recolors it, and hands the same list instance to the
        // adapter.
        int size = photos.size();// 总共个数
        photoCountText.setText(String.valueOf(size));
        photoAdapter.setPhotos(photos);
    }

    private void submit() {
        // Both texts are validated before any upload starts. submitFeedback checks them again,
        // because it can also run later from onUploadFinished.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils2.makeResToast(this, R.string.fx_report_advise);
            return;
        }
        // 联系方式
        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            ToastUtils2.makeTextToast(this, "请输入您的手机/QQ/邮箱");
            return;
        }
        // 上传图片
        showLoading("");
        // There are three outcomes. True means every photo already has a url, so the code submits
        // now. False with uploads in flight means the code waits for onUploadFinished. False with
        // nothing in flight means an immediate failure toast.
        boolean allUploaded = uploadPhotos();
        if (!allUploaded) {
            if (uploadingCount == 0) {
                dismissLoading();
                ToastUtils2.makeTextToast(self(), "有图片上传失败了");
            } else {
                showLoading("正在上传图片");
            }
            return;
        }

        // 全部上传成功 提交反馈
        StringBuilder imgs = new StringBuilder();
        // Joins the urls with commas and skips null entries. For example, two photos give "u1,u2",
        // and an empty list gives "" for the image parameter.
        for (int i = 0; i < photos.size(); i++) {
            FeedbackPhotoInfo photo = photos.get(i);
            if (photo == null) {
                continue;
            }
            if (!TextUtils.isEmpty(imgs.toString())) {
                imgs.append(",");
            }
            imgs.append(photo.getPhotoUrl());
        }
        submitFeedback(imgs.toString());
    }

    /** 上传图片 **/
    private boolean uploadPhotos() {
        // Returns true only when the list is empty or every non-null photo already has status 1.
        // Otherwise it starts an upload for each photo not at status 1 and returns false. Status 0
        // marks a photo that could not be uploaded.
        boolean allUploaded = true;// 是否全部上传完成
        // Reset for every round, because only uploads started in this call should be waited for.
        uploadingCount = 0;
        int size = photos.size();
        if (size == 0) {
            return allUploaded;
        }
        for (int i = 0; i < size; i++) {
            FeedbackPhotoInfo photo = photos.get(i);
            if (photo == null) {
                continue;
            }

            if (photo.getUploadStatus() != 1) {
                allUploaded = false;
            } else {
                continue;
            }
            // The loop index is passed in and comes back as position in the callbacks, which is
            // how each result finds its slot in the list.
            PhotoUploader uploadHelper = new PhotoUploader(i, self(), new PhotoUploader.UploadCallback() {

                @Override
                public void onUploadSuccess(int position, String key, String url, long size) {
                    // The decrement comes before onUploadFinished, so the last callback of the
                    // round sees zero and triggers submission.
                    uploadingCount--;
                    if (position >= 0 && position < photos.size()) {
                        FeedbackPhotoInfo photo = photos.get(position);
                        photo.setUploadStatus(1);
                        photo.setPhotoUrl(url);
                    }
                    onUploadFinished();
                }

                @Override
                public void onUploadFail(int position, Integer errorCode, String errorMessage) {
                    uploadingCount--;
                    if (position >= 0 && position < photos.size()) {
                        FeedbackPhotoInfo photo = photos.get(position);
                        // A failed photo goes back to status 0. It stays in the list, so a later
                        // submit or retry tap tries it again.
                        photo.setUploadStatus(0);
                    }
                    onUploadFinished();
                }
            });
            // A live bitmap is preferred. Otherwise the uri is resolved to a file path, and a
            // photo without a usable path is marked failed without being counted as uploading.
            if (photo.getBitmap() != null && !photo.getBitmap().isRecycled()) {
                uploadingCount++;
                uploadHelper.uploadBitmap(photo.getBitmap());
            } else if (photo.getLocalUri() != null) {
                String path = MediaPathResolver.getPath(self(), photo.getLocalUri());
                if (TextUtils.isEmpty(path)) {
                    photo.setUploadStatus(0);
                    continue;
                }
                uploadingCount++;
                uploadHelper.uploadFile(path);
            } else {
                photo.setUploadStatus(0);
            }
        }
        if (allUploaded == false) {
            // The refresh makes the adapter show the statuses just changed by the local failures
            // above.
            refreshPhotos();
        }
        return allUploaded;
    }

    /** 全部上传完毕 **/
    private void onUploadFinished() {
        // Late upload callbacks arriving after the page has closed are ignored, so nothing is
        // shown or submitted.
        if (isFinishingOrDetached()) {
            return;
        }
        final StringBuilder imgs = new StringBuilder();
        // Earlier callbacks in a round only decrement the count. Only the last one does the work
        // below.
        if (uploadingCount == 0) {
            refreshPhotos();
            for (int i = 0; i < photos.size(); i++) {
                FeedbackPhotoInfo photo = photos.get(i);
                if (photo == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(imgs.toString())) {
                    imgs.append(",");
                }
                // A single photo not at status 1 clears the builder and stops the loop. For
                // example, [uploaded, failed] yields "", which the check below reports as a
                // failure, so nothing is submitted with partial images.
                if (photo.getUploadStatus() != 1) {
                    imgs.setLength(0);
                    break;
                }
                imgs.append(photo.getPhotoUrl());
            }
            if (TextUtils.isEmpty(imgs.toString())) {
                hideKeyboard();
                dismissLoading();
                ToastUtils2.makeTextToast(self(), "有图片上传失败了");
                return;
            }

            // 提交反馈
            submitFeedback(imgs.toString());
        }
    }

    /** 提交反馈 **/
    private void submitFeedback(String imgs) {
        showLoading("正在提交...");
        hideKeyboard();
        // Zero is sent as the user id when nobody is logged in; otherwise the session's user id is
        // sent.
        long repUserId = 0;
        if (UserSession.isLoggedIn()) {// 已经登录的话 提交用户ID
            repUserId = UserSession.getKugouId();
        }
        // 告诉我们
        String content = contentEdit.getText().toString().trim();
        // Repeats the checks from submit, because this can run after asynchronous uploads. An
        // empty field at that point closes the dialog and stops the submission.
        if (TextUtils.isEmpty(content)) {
            dismissLoading();
            ToastUtils2.makeResToast(this, R.string.fx_report_advise);
            return;
        }
        // 联系方式
        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            dismissLoading();
            ToastUtils2.makeTextToast(this, "请输入您的手机/QQ/邮箱");
            return;
        }

        sendFeedback(repUserId, content, contact, imgs);
    }

    /**
     * Type 4 sends a video complaint with both video ids. Type 3 sends a plain complaint. Any
     * other type sends general feedback. Each callback first checks isFinishingOrDetached, so a
     * closed page gets no dialog or toast updates.
     */
    private void sendFeedback(final long repUserId, final String content, final String contact, final String image) {
        if (feedbackType == 4) {// 提交视频投诉
            FeedbackSubmitter submitter = new FeedbackSubmitter(self());
            submitter.submitVideoComplaint(repUserId, 2, content, contact, image, videoId, originVideoId, new BaseProtocol.ProtocolCallback() {

                @Override
                public void onSuccess(String response) {
                    // On success a complaint swaps to the inflated success view instead of closing
                    // the page.
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        showSuccessView();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        ToastUtils2.makeResToast(self(), R.string.no_network_tip_toast);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        // A server message, when present, is shown as is; only an empty one falls
                        // back to the generic retry text.
                        String msg = TextUtils.isEmpty(errorMessage) ? "提交失败,请重试!" : errorMessage;
                        ToastUtils2.makeTextToast(self(), msg);
                    }
                }
            });
        } else if (feedbackType == 3) {
            FeedbackSubmitter submitter = new FeedbackSubmitter(self());
            submitter.submitComplaint(repUserId, content, contact, image, new BaseProtocol.ProtocolCallback() {

                @Override
                public void onSuccess(String response) {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        showSuccessView();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        ToastUtils2.makeResToast(self(), R.string.no_network_tip_toast);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        String msg = TextUtils.isEmpty(errorMessage) ? "提交失败,请重试!" : errorMessage;
                        ToastUtils2.makeTextToast(self(), msg);
                    }
                }
            });
        } else {
            FeedbackProtocol feedbackProtocol = new FeedbackProtocol(self());
            feedbackProtocol.submit(repUserId, content, contact, image, 2, new BaseProtocol.ProtocolCallback() {

                @Override
                public void onSuccess(String response) {
                    if (!isFinishingOrDetached()) {
                        // Unlike the complaint branches, general feedback reports a statistics
                        // event, shows a toast and closes the page.
                        StatisticsReporter.onEvent("dk_setting_report_click_success");
                        dismissLoading();
                        ToastUtils2.makeTextToast(self(), "发送反馈成功");
                        self().finish();
                    }
                }

                @Override
                public void onNetworkError() {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        ToastUtils2.makeResToast(self(), R.string.no_network_tip_toast);
                    }
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (!isFinishingOrDetached()) {
                        dismissLoading();
                        String msg = TextUtils.isEmpty(errorMessage) ? "发送反馈失败，请重试！" : errorMessage;
                        Context self = self();
                        ToastUtils2.makeTextToast(self, msg);
                    }
                }
            });
        }
    }

    private void showSuccessView() {
        // The null check stops the stub from being inflated twice. Clicks on the success button
        // are routed to onClick, which finishes the page.
        if (successView == null) {
            successView = successViewStub.inflate();
            successView.findViewById(R.id.dk_feedback_success_btn).setOnClickListener(this);
        }
        successView.setVisibility(View.VISIBLE);
        setTitle("提交成功");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 反馈图片
        if (requestCode == 16 && photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showLoading(String tip) {
        // The dialog is created once and reused. The null check below covers the case where
        // DialogUtils returns no dialog.
        if (loadingDialog == null) {
            Context self = self();
            loadingDialog = DialogUtils.createLoadingDialog(self);
        }
        if (loadingDialog != null) {
            TextView titleTxtv = (TextView) loadingDialog.findViewById(R.id.tvLoad);
            // An empty tip keeps whatever text the dialog already shows. So submit's
            // showLoading("") does not overwrite an earlier message, and a dialog that is already
            // showing only has its text updated.
            if (!TextUtils.isEmpty(tip)) {
                titleTxtv.setText(tip);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    private void dismissLoading() {
        // Also called from onDestroy, so a dialog still showing is closed together with the page.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
