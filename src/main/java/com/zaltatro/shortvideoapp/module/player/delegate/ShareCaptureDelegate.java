/*
 * Shows a share dialog for a screenshot of the visible video. An SVCaptureStartEvent whose id
 * matches the bound opus starts a capture through SVCaptureHelper, passing the preloaded cover or
 * one found in the image memory cache. A matching CaptureResultEvent then calls showCapture, which
 * sizes the image container to fit the screen, fills the share list, shows the dialog and plays a
 * hint animation. The capture bitmap belongs to this class and is recycled on close, on a status-0
 * ShareEvent, on a new different capture, on losing visibility and on reset. bindViews must run
 * before showCapture for the hint stub to exist, and bindOpusInfo must supply opusInfo before
 * events or cover loads arrive.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.share.ShareTemplates;
import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.fanxing.modul.mobilelive.dialog.BaseDialogView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.imageloader.uil.cache.memory.MemoryCache;
import com.zaltatro.shortvideo.common.imageloader.uil.core.assist.ImageSize;
import com.zaltatro.shortvideo.common.imageloader.uil.utils.MemoryCacheUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.share.ActivityListener;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.CaptureResultEvent;
import com.zaltatro.shortvideoapp.module.player.entity.CaptureShareClickEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.entity.SVCaptureEntity;
import com.zaltatro.shortvideoapp.module.player.entity.SVCaptureStartEvent;
import com.zaltatro.shortvideoapp.module.player.report.SVCaptureHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShareCaptureDelegate extends BaseDialogView implements
        View.OnClickListener, PlayerCallback {

    /**
     * Inflated lazily by initCaptureViews and reused; createContentView hands it to the dialog
     * base class.
     */
    private View captureView;

    private View mainContentView;
    private ImageView screenImage;
    /**
     * Stub for the hint banner; it is inflated once into hintView.
     */
    private ViewStub captureStub;
    private View hintView;
    private SvHorizontalListView shareList;

    private AnimatorSet animatorSet;
    /**
     * Preloaded cover passed to the capture as an owned bitmap (shouldRecycleCover true).
     */
    private Bitmap coverBitmap;

    /**
     * Capture on display; releaseCapture recycles its bitmap and clears the field.
     */
    private CaptureResult captureResult;

    /**
     * Volatile, and both event handlers ignore events while it is false.
     */
    protected volatile boolean visibleToUser = false;

    protected OpusInfo opusInfo;

    /**
     * Blocks a second loadCoverImage request while one is still in flight.
     */
    private boolean loadingCover = false;

    public ShareCaptureDelegate( Activity activity ) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        // Returns null until initCaptureViews runs, and showCapture calls that before showing the
        // dialog.
        return captureView;
    }

    @Override
    public void bindViews( View rootView ) {
        attachView(rootView);
        captureStub = (ViewStub) rootView.findViewById(R.id.fx_sv_capture_viewstub);
    }

    @Override
    public void bindOpusInfo( OpusInfo opusInfo, boolean isFastScrolling, boolean isInitState ) {
        // Only stores the opus; no view is touched here.
        this.opusInfo = opusInfo;
    }

    @Override
    public void onVisibilityChanged( boolean visibleToUser, boolean isFastScrolling ) {
        this.visibleToUser = visibleToUser;
        // Leaving the screen closes the dialog and recycles the capture.
        if( !visibleToUser ) {
            dismissDialog();
            releaseCapture();
        }
    }

    @Override
    public void onReset() {
        dismissDialog();
        releaseCapture();
    }

    @Override
    public void onConnectionChanged( boolean isConnection ) {
        // do nothing
    }

    @Override
    public void onStatusChanged( int status ) {
        // do nothing
    }

    public void showCapture(CaptureResult captureResult){
        // The old capture is recycled only when the new result is a different object and does not
        // share its bitmap. With a null new result and an old one present, the old one is
        // recycled.
        if( this.captureResult != null && this.captureResult != captureResult
                && (captureResult == null || this.captureResult.bitmap != captureResult.bitmap) ){
            releaseCapture();
        }
        this.captureResult = captureResult;
        // A null result or a result without a bitmap closes the dialog and clears state instead of
        // showing.
        if( this.captureResult == null || this.captureResult.bitmap == null){
            dismissDialog();
            releaseCapture();
            return;
        }
        Resources res = getActivity().getResources();
        int bWidth = this.captureResult.bitmap.getWidth();
        int bHeight = this.captureResult.bitmap.getHeight();

        // Width is the screen width less 80 dp, and height scales the image to that width plus the
        // bottom bar. At density 3 on a 1080 px screen the width is 1080-240=840, and a 1080x1920
        // bitmap gives 840/1080*1920=1493 plus the bar.
        int width = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dp2px(activity, 80.0F);
        int height = (int) (width * 1.0 / bWidth * bHeight + res.getDimension(R.dimen.dk_capture_btm_bar_height));

        // Room left after the status bar, the hint height, the bottom margin and a further 120 px.
        int maxHeight = (int) (ScreenUtils.getScreenHeight(getActivity()) - ScreenUtils.getStatusBarHeight(getActivity()) - res.getDimension(R.dimen.dk_capture_hint_height) - res.getDimension(R.dimen.dk_capture_btm_margin) - 120.0F);
        // When too tall, the height is clamped and the width is recomputed from the image part
        // (height minus bar), which keeps the bitmap's aspect ratio.
        if( height > maxHeight ){
            height = maxHeight;
            width = (int)((height - res.getDimension(R.dimen.dk_capture_btm_bar_height)) * 1.0 /  bHeight * bWidth);
        }
        initCaptureViews();
        setupShareList(width);
        screenImage.setImageBitmap(this.captureResult.bitmap);
        //使容器自适应图片的宽高；
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mainContentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;

        Dialog dialog = showDialogWithGravity(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, true, true);
        // Touching outside does not close it; only the close button, events or visibility changes
        // do.
        dialog.setCanceledOnTouchOutside(false);


        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.Fanxing_ImgShare_Anim_Style);
        dialog.show();
        // hintView exists only if bindViews found the stub; otherwise a centred toast with fixed
        // text is shown.
        if( hintView != null){
            hintView.setVisibility(View.VISIBLE);
            startHintAnimation(hintView);
        }else{
            ToastUtils2.showTextToastWithGravity(getActivity(), "截屏已保存到手机相册", Gravity.CENTER);
        }
    }

    /**
     * The hint slides down 32 dp over 800 ms, stays 3000 ms, then slides back up over 800 ms; the
     * set is kept so dismissDialog can cancel it.
     */
    private void startHintAnimation(final View view){
        animatorSet = new AnimatorSet();

        ValueAnimator move0 = ObjectAnimator.ofFloat(view, "translationY",
                -ScreenUtils.dp2px(activity, 32.0F), 0);
        move0.setDuration(800);
        ValueAnimator move1 = ObjectAnimator.ofFloat(view, "translationY",
                0, -ScreenUtils.dp2px(activity, 32.0F));
        move1.setDuration(800);
        move1.setStartDelay(3000);
        animatorSet.playSequentially(move0, move1);
        animatorSet.start();
    }

    private void initCaptureViews(){
        if( captureView == null){
            captureView = activity.getLayoutInflater().inflate(R.layout.fx_sv_capture_layout, null);
        }
        if( captureStub != null && hintView == null){
            hintView = captureStub.inflate();
        }
        // Lookups repeat on each call but resolve against the same reused captureView.
        screenImage = (ImageView) captureView.findViewById(R.id.fx_sv_screen_image);
        mainContentView = captureView.findViewById(R.id.fx_sv_capture_main_content);
        captureView.findViewById(R.id.fx_sv_close_btn).setOnClickListener(this);
        shareList = (SvHorizontalListView) captureView.findViewById(R.id.fx_sv_capture_share_lv);
    }

    private void setupShareList(int width){
        // Each share item is a quarter of the content width but at least 50 dp; for example 840 px
        // gives 210, which beats 150 px at density 3.
        int listWidth = ScreenUtils.dp2px(activity, 50.0F);
        if( width / 4 > listWidth ){
            listWidth = width / 4;
        }
        final ShareAdapter adapter = new ShareAdapter(listWidth);
        shareList.setAdapter(adapter);
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click after the capture was released does nothing; otherwise it posts the opus
                // id, the chosen item and the capture.
                if( captureResult != null ){
                    EventBus.getDefault().post(new CaptureShareClickEvent(opusInfo.id, (ShareItem) adapter.getItem(position), captureResult));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if( view.getId() == R.id.fx_sv_close_btn ){
            dismissDialog();
            releaseCapture();
        }
    }

    @Override
    public void dismissDialog(){
        // Stops the hint animation and hides the hint before the base class dismisses the dialog.
        if( animatorSet != null)
            animatorSet.cancel();
        if( hintView != null ){
            hintView.setVisibility(View.GONE);
        }
        super.dismissDialog();
    }

    public void loadCoverImage(){
        // Skipped while a load is running or while a cover that has not been recycled is already
        // held.
        if( loadingCover || (coverBitmap != null && !coverBitmap.isRecycled()) ){
            return;
        }
        loadingCover = true;
        AppGlobal.getImageLoader().loadImage(opusInfo.getListShowCover(), new ImageLoadListener(){

            @Override
            public void onLoadingStarted(String key, View view) {

            }

            @Override
            public void onLoadingFailed(String key, View view, String errorMsg) {
                loadingCover = false;
            }

            @Override
            public void onLoadingComplete(String key, View view, Bitmap coverBitmap) {
                loadingCover = false;
                ShareCaptureDelegate.this.coverBitmap = coverBitmap;
            }
        });
    }

    /**
     * Always loads, without the loadingCover guard, and keeps the result only if its key still
     * equals the current cover address, so a load for an earlier opus is dropped.
     */
    public void refreshCoverImage(){
        AppGlobal.getImageLoader().loadImage(opusInfo.getListShowCover(), new ImageLoadListener(){

            @Override
            public void onLoadingStarted(String key, View view) {

            }

            @Override
            public void onLoadingFailed(String key, View view, String errorMsg) {

            }

            @Override
            public void onLoadingComplete(String key, View view, Bitmap loadedImage) {
                if(key.equals(opusInfo.getListShowCover())){
                    coverBitmap = loadedImage;
                }
            }
        });
    }

    private void releaseCapture(){
        if(captureResult != null && captureResult.bitmap != null ){
            // After this the bitmap must not be drawn; showCapture and the close paths call it
            // only after dismissing or replacing the image.
            captureResult.bitmap.recycle();
        }
        captureResult = null;
    }

    /**
     * 开始截屏分享
     */
    public void onEventMainThread(SVCaptureStartEvent event) {
        Logger.debug("svcapture", "SVCaptureStart");
        // Handled only when not paused, visible, bound to an opus with an id, and the event's
        // video id equals that id.
        if (paused || !visibleToUser || opusInfo == null
                || TextUtils.isEmpty(opusInfo.getId())
                || event == null || TextUtils.isEmpty(event.videoId)
                || !event.videoId.equals(opusInfo.getId())) {
            return;
        }

        Logger.debug("svcapture", "SVCaptureStart videoId: " + opusInfo.getId());
        SVCaptureEntity ce = new SVCaptureEntity();
        ce.shareUrl = event.shareUrl;
        // Without a preloaded cover, the memory cache is looked up with a key from the gif address
        // and a half-screen size. A hit is marked not to be recycled because the cache still holds
        // it, and a miss or a missing cache leaves the cover null.
        if( coverBitmap == null ){
            ImageSize imageSize = new ImageSize(ScreenUtils.getScreenWidth(activity) / 2,
                    ScreenUtils.getScreenHeight(activity) / 2);
            String imageKey = MemoryCacheUtils.generateKey(opusInfo.getGif(),
                    imageSize);
            MemoryCache memCache = AppGlobal
                    .getImageLoader().getMemoryCache();
            if (memCache != null) {
                ce.coverBitmap = memCache.get(imageKey);
                ce.shouldRecycleCover = false;
                Logger.debug("svcapture", "cover from cache");
            }
        }else{
            ce.coverBitmap = coverBitmap;
            ce.shouldRecycleCover = true;
        }
        SVCaptureHelper.startCapture(ce, opusInfo);
    }

    /**
     * 收到状态为 0 的分享事件时取消当前的截屏效果
     */
    public void onEventMainThread(ShareEvent event) {
        if( event != null && event.status == 0){
            dismissDialog();
            releaseCapture();
        }
    }

    /**
     * 截屏成功后显示视图
     */
    public void onEventMainThread(CaptureResultEvent event){
        // Same gate as the start event: paused, hidden, unbound or mismatched results are ignored.
        if( paused || !visibleToUser || opusInfo == null
                || TextUtils.isEmpty(opusInfo.getId())
                || event == null || event.captureResult == null
                || !opusInfo.getId().equals(event.videoId) ){
            return;
        }

        showCapture(event.captureResult);
    }


    /**
     * Adapter for the share row whose items are fetched once in the constructor from
     * ShareTemplates with the arguments 3, 4, 1, 5, in the order returned.
     */
    class ShareAdapter extends BaseAdapter {

        private ActivityListener shareSource;
        private List<ShareItem> shareItems;
        private int itemWidth;

        public ShareAdapter( int width ) {
            itemWidth = width;
            shareSource = new ShareTemplates(getActivity());
            shareItems = shareSource.getShareItems(3, 4, 1, 5);
        }

        @Override
        public int getCount() {
            // A null item list shows as an empty row.
            return shareItems == null ? 0 : shareItems.size();
        }

        @Override
        public Object getItem( int position ) {
            return shareItems == null ? null : shareItems.get(position);
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            ShareItemHolder holder;
            // New rows get a fixed item width, a 75 dp height, a 40 dp icon and a single-line, 10
            // sp ellipsized label, and the holder is stored in the tag. Recycled rows only get new
            // text and icon.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.fx_common_share_item_layout, null, false);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,ScreenUtils.dp2px(activity, 75.0F));
                convertView.setLayoutParams(params);

                holder = new ShareItemHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
                LinearLayout.LayoutParams iparam = (LinearLayout.LayoutParams)holder.icon.getLayoutParams();
                iparam.width = ScreenUtils.dp2px(activity, 40.0F);
                iparam.height = ScreenUtils.dp2px(activity, 40.0F);
                iparam.topMargin = ScreenUtils.dp2px(activity, 5.0F);

                holder.label = (TextView) convertView.findViewById(R.id.share_text);
                LinearLayout.LayoutParams tparam = (LinearLayout.LayoutParams)holder.label.getLayoutParams();

                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                holder.label.setSingleLine();
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setTextColor(activity.getResources().getColor(R.color.dk_c_666666));
                tparam.topMargin = ScreenUtils.dp2px(activity, 5.0F);
                tparam.bottomMargin = ScreenUtils.dp2px(activity, 5.0F);

                convertView.setTag(holder);
            } else {
                holder = (ShareItemHolder) convertView.getTag();
            }

            ShareItem item = (ShareItem) getItem(position);

            holder.label.setText(item.getTitle());
            holder.icon.setImageResource(item.getIcon());
            return convertView;
        }

        class ShareItemHolder {
            public ImageView icon;
            public TextView label;
        }
    }
}
