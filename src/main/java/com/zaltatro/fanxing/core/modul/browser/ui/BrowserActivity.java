/*
 * Shows a web page inside a WebView and connects it to native features. The URL comes from the
 * intent, and the activity sets up the WebView's settings, its WebViewClient and WebChromeClient,
 * a JavaScript interface, a download listener and an optional "more" menu. Page requests reach
 * native code in two ways: prompt() messages and custom-scheme URLs. Both are turned into Message
 * objects on a weak-referenced Handler, which sends them to the JavaScript helper, the share
 * helper, the title or the progress bar. It also handles file-chooser uploads, fullscreen video,
 * screenshot and remote-image sharing, and the risk-control verification result that is posted
 * when the activity finishes.
 */
package com.zaltatro.fanxing.core.modul.browser.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.common.verify.event.H5WashedStatusEvent;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.liveroom.FxCoreLiveActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.browser.entity.UrlMapping;
import com.zaltatro.fanxing.core.modul.browser.helper.BrowserController;
import com.zaltatro.fanxing.core.modul.browser.helper.DownloadHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.HijackDefender;
import com.zaltatro.fanxing.core.modul.browser.helper.JavascriptMessageHelper;
import com.zaltatro.fanxing.core.modul.browser.helper.ShareHelper;
import com.zaltatro.fanxing.core.widget.crop.BitmapCropper;
import com.zaltatro.fanxing.modul.capture.ScreenCapture;
import com.zaltatro.fanxing.modul.mainframe.util.PackageUtils;
import com.zaltatro.fanxing.shortvideo.event.VideoEvent;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideo.common.util.FileUriUtils;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.IoUtils;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.MainThreadExecutor;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * web进来的activity
 *
 */
public class BrowserActivity extends BaseUIActivity implements BrowserController {
	/**
	 * Handler code whose msg.obj is a JavaScript call string; the handler passes it to
	 * runJsCallback.
	 */
	private static final int START_ACTIVITY_WITH_RESULT = 4;

	@Override
	public Activity getActivity() {
		return super.getHostActivity();
	}
	
	/**
	 * Captures the WebView, crops it on MainThreadExecutor, saves it, then returns to the UI
	 * thread to share it and close the progress dialog; nothing happens if the capture returns
	 * null.
	 */
	private void shareScreenshot() {
		if(webView != null && shareHelper != null) {
			// 获取WebView的截屏
			final Bitmap viewBitmap = ScreenCapture.capture(webView);
			if(viewBitmap != null) {
				//弹出一个进度窗
				progressDialog = DialogUtils.showProgressDialog(this);
				MainThreadExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						int w = viewBitmap.getWidth();
						int h = viewBitmap.getHeight();
						// The crop keeps a centred band whose height is 4/3 of the width. For
						// example, w=1080 and h=1920 give a band height of 1440 and an offset of
						// (1920-1440)/2=240, so rows 240 to 1679 are kept. A bitmap no taller than
						// 4/3 of its width is used whole.
						int offset = (h - w * 4 / 3) / 2;
						// 裁成长宽比为4:3的图片
						final Bitmap screeshotBitmap = h <= w * 4 / 3 ? viewBitmap : BitmapCropper.crop(viewBitmap, 0, offset, w, w *4/3);
						if (screeshotBitmap != null) {
							//保存截图到本地
							final String screenshotImageUrl = ScreenCapture.saveBitmap(screeshotBitmap);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									shareHelper.shareImageDirectly(screeshotBitmap, screenshotImageUrl);
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									ToastUtils2.makeTextToast(BrowserActivity.this, "截图失败，请重试");
								}
							});
						}
					}
				});
			}
		}
	}

	/**
	 * Loads the "image" URL from the page's JSON, saves it to the album directory and opens the
	 * image share dialog with the original JSON. It returns at once with a toast when there is no
	 * network, and does nothing when the field is empty or a share is already running.
	 */
	private void shareRemoteImage(final JSONObject jsonStr) {
		if(!NetworkUtils.isNetworkAvailable(this)){
			ToastUtils2.makeTextToast(this, getResources().getString(R.string.no_network_tips));
			return;
		}
		if(jsonStr != null) {
			final String imgUrl = jsonStr.optString("image");
			// shareInProgress blocks overlapping requests. It is cleared on load failure and after
			// the dialog is shown, so one request at a time walks the load, save and dialog path.
			if(!TextUtils.isEmpty(imgUrl) && !shareInProgress){
				shareInProgress = true;
				progressDialog = DialogUtils.showProgressDialog(this);
				AppGlobal.getImageLoader().loadImage(imgUrl, new ImageLoadListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri,
												View view, String failReason) {
						ToastUtils2.makeTextToast(BrowserActivity.this,"网络状态不佳，请重试");
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						shareInProgress = false;
					}

					@Override
					public void onLoadingComplete(String imageUri,
												  View view, final Bitmap loadedImage) {
						MainThreadExecutor.execute(new Runnable() {

							@Override
							public void run() {
								// 保存图片
								final String imagePath = saveImage(imgUrl, loadedImage);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										shareHelper.showImageShareDialog( loadedImage,imagePath, jsonStr);
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										shareInProgress = false;
									}
								});
							}
						});
					}
				});
			}

		}
	}
	// 保存远程图片
	private String saveImage(String remoteUrl, Bitmap bitmap) {
		// Writes the bitmap as a JPEG into the album directory and returns its absolute path, or
		// null if writing fails.
		File dir = new File(ServiceConfig.duankuAlbumDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file name is the MD5 of the remote URL, so the same URL always maps to the same
		// file; a second share of it reuses the file at the next check.
		String fileName = Md5Utils.md5(remoteUrl) + ".jpg";
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		String result;
		if (FileUtils2.isFileExist(file.getAbsolutePath())) {
			result = file.getAbsolutePath();
		} else {
			try {
				if(!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG quality, trading file size for no visible loss.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();

				// Broadcasts a media-scanner request for the new file so it shows up in the device
				// gallery; this runs only when the file was newly written.
				Intent local = new Intent();
				local.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
				local.setData(FileUriUtils.getUriForFile(AppGlobal.getApplication(), file));
				AppGlobal.getApplication().sendBroadcast(local);
			} catch (IOException e) {
				e.printStackTrace();
				// On failure the stream is closed and the partial file deleted before returning
				// null, so a broken file is never reused by the existence check above.
				IoUtils.closeQuietly(fos);
				file.delete();
				return null;
			} finally {
				IoUtils.closeQuietly(fos);
			}
			result = file.getAbsolutePath();
		}
		return result;
	}
	
	/**
	 * Reads an intent flag that defaults to false; onCreate checks the same extra to show the back
	 * arrow.
	 */
	protected boolean isGirlTeamPage() {
		return getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false);
	}
	
	private WebView webView;
	private ProgressBar progressBar;
	private FrameLayout customViewContainer; // 全屏视频容器
	private View customView = null; // 全屏视频view
	/**
	 * Kept so onStop and the back key can call onHideCustomView to leave fullscreen video.
	 */
	private BrowserChromeClient chromeClient;
	private ViewGroup rootLayout;
	private ImageView moreButton;
	private PopupWindow morePopupWindow;
	private WebSettings webSettings;
	private DownloadHelper downloadHelper;
	private JavascriptMessageHelper javascriptHelper;
	private ShareHelper shareHelper;
	/**
	 * True from onPageStarted until onPageFinished; shareUrl ignores taps while it is set.
	 */
	private boolean pageLoading = false;
	/**
	 * Only the first onPageStarted checks the URL against the custom schemes, so an initial custom
	 * URL can finish the activity right away.
	 */
	private boolean firstPage = true;
	private boolean canGoBack; // 返回键是否先在网页内后退

	/**
	 * First .png or .jpg resource of the current page, reset on each page start and exposed
	 * through getCurrentImageUrl.
	 */
	private String imageUrl = null;
	private Dialog progressDialog;
	/**
	 * From the intent, default true; when false, neither page titles nor UPDATE_TITLE messages
	 * change the title.
	 */
	private boolean canUpdateTitle = true;
	/**
	 * Holds the activity weakly, so messages posted by page callbacks cannot keep a destroyed
	 * activity in memory.
	 */
	private MessageHandler handler = new MessageHandler(this);
	/**
	 * Original URL of the last UrlMapping redirect; if that URL starts loading again, the activity
	 * finishes.
	 */
	private String lastRedirectUrl;
	/**
	 * Set by an UPDATE_TITLE message so later page titles from onReceivedTitle no longer overwrite
	 * the fixed title.
	 */
	private boolean titleFixed = false;
	/**
	 * The "key_from" extra; the risk-control values of it change how onStop and onBackPressed
	 * behave.
	 */
	private String from;
	private boolean shareInProgress = false;
	private android.widget.Toast currentToast;
	/** True between onResume and onPause: page callbacks run only then. */
	private boolean isActivityActive;
	/**
	 * On each connectivity broadcast the user agent is rebuilt, so its NetType part tracks the
	 * current network.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			appendUserAgent(webView);
		}
	};

	@Override
	protected void applyCloseAnimation() {
		overridePendingTransition(R.anim.fx_slide_bottom_in, R.anim.fx_slide_bottom_out);
	}

	/**
	 * Reads the URL and flags from the intent, builds the views and helpers, configures the
	 * WebView and then loads the page. If there is no URL, the activity finishes with no
	 * transition animation before any view is created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		canUpdateTitle = getIntent().getBooleanExtra("KEY_IS_CAN_UPDATE_TITLE", true);
		String urlIfNeed = getIntent().getStringExtra("key_url");
		if(Logger2.isDebugEnabled()){
			Logger2.log("urlIfNeed: "+urlIfNeed);
		}
		// The intent's data URI wins over the "key_url" extra when both are present.
		Uri uri = getIntent().getData();
		if (uri == null && TextUtils.isEmpty(urlIfNeed)) {
			Logger.warn("BROWSER", "uri is null!");
			finish();
			overridePendingTransition(0, 0);
			return;
		}
		String url = uri != null ? uri.toString(): urlIfNeed;
		if(TextUtils.isEmpty(url)){
			Logger.warn("BROWSER", "url is null!");
			finish();
			overridePendingTransition(0, 0);
			return;
		}
		
		from = getIntent().getStringExtra("key_from");
		enableTitleBar(true);
		setContentView(R.layout.fx_browser_activity);
		rootLayout = (ViewGroup) findView(R.id.root_layout);
		webView = (WebView) findView(R.id.webview);
		progressBar = (ProgressBar) findView(R.id.progress_bar);
		customViewContainer = (FrameLayout) findView(R.id.custom_view_container);
		webSettings = webView.getSettings();
		// Settings, clients, the JavaScript interface and the download listener are all set before
		// loadUrl, so they already apply to the first page.
		initWebSettings();
		downloadHelper = new DownloadHelper(this);
		shareHelper = new ShareHelper(this);
		javascriptHelper = new JavascriptMessageHelper(this, getIntent().getBooleanExtra("KEY_IS_CANCEL_ACCOUNT", false), from);
		registerNetworkReceiver();
		boolean isShowMoreBt = getIntent().getBooleanExtra("show_more_button", true);
		canGoBack = getIntent().getBooleanExtra("can_go_back", true);
		if (isShowMoreBt) {
			addMoreButton();
		}

		webView.setWebViewClient(new BrowserWebViewClient());
		// The name "hijeck_caller" must match the object called by the script injected in
		// onPageFinished. The activity's hashCode is the same value UrlMapping events are checked
		// against.
		webView.addJavascriptInterface(new HijackDefender.HijackChecker(HijackDefender.getInstance(), this.hashCode()), "hijeck_caller");
		chromeClient = new BrowserChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(downloadHelper.createDownloadListener());
		webView.loadUrl(url);
		if (getIntent().getBooleanExtra("KEY_IS_GIRL_TEAM_PAGE", false)) {
			showBackArrow();
		}
	}
	
	/**
	 * Listens for connectivity changes at priority 1000 so networkReceiver can refresh the user
	 * agent.
	 */
	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.setPriority(1000);
		registerReceiver(networkReceiver, filter);
	}
	
	/**
	 * Any exception is swallowed, for example the IllegalArgumentException Android throws when the
	 * receiver is not registered.
	 */
	private void unregisterNetworkReceiver() {
		try {
			unregisterReceiver(networkReceiver);
		}
		catch(Exception e) {}
	}

	/**
	 * Enables JavaScript, DOM storage, zoom and wide-viewport layout, then appends the app's
	 * user-agent tag.
	 */
	private void initWebSettings() {
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.requestFocus();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		// From API 17, media may autoplay without a user gesture.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.setMediaPlaybackRequiresUserGesture(false);
		}

		// From API 21, mixed HTTP content on HTTPS pages loads in compatibility mode instead of
		// being blocked outright.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		appendUserAgent(webView);
	}

	/**
	 * Strips any earlier app tag, then appends the tag with the version code, SDK signature and
	 * current network type. Because the old tag is cut first, repeated calls from networkReceiver
	 * replace it and never stack copies.
	 */
	public static void appendUserAgent(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		String ua = webSettings.getUserAgentString();
		// Cuts at the first " kgshortvideo" and drops everything after it, including the old
		// NetType part.
		int index = ua.indexOf(" kgshortvideo");
		if(index != -1) {
			ua = ua.substring(0, index);
		}
		ua += " kgshortvideo/6." + AppGlobal.getVersionCode()+ "." + AppGlobal.getSdkSignature() + " NetType/"
			+ getNetworkTypeName(webView.getContext());
		webSettings.setUserAgentString(ua);
	}
	
	/**
	 * Maps NetworkUtils codes -1 to 3 to NONE, WIFI, 2G, 3G and 4G; any other code gets the
	 * default label.
	 */
	private static String getNetworkTypeName(Context context) {
		int netType = NetworkUtils.getNetworkType(context);
		String netTypeName;
		switch (netType) {
		case -1: netTypeName = "NONE"; break;
		case 0: netTypeName = "WIFI"; break;
		case 1: netTypeName = "2G"; break;
		case 2: netTypeName = "3G"; break;
		case 3: netTypeName = "4G"; break;
		default: netTypeName = "UNKNWON"; break;
		}
		return netTypeName;
	}

	/**
	 * Handles fullscreen video, titles, progress, prompt-based messages from the page, geolocation
	 * and file chooser requests for the WebView.
	 */
	class BrowserChromeClient extends WebChromeClient {
		//自定义view
		private CustomViewCallback customViewCallback = null;

		// 指定全屏播放的View
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			Logger.info("BROWSER", "onShowCustomView");
			// Only one fullscreen view is allowed; a second request is answered as hidden at once.
			if (customView != null) {
				callback.onCustomViewHidden();
			} else {
				// Swaps the WebView for the video container and switches to fullscreen landscape
				// with no title bar; onHideCustomView undoes each step.
				customViewContainer.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
				customViewContainer.addView(view); // 将全屏视频view添加到容器里面播放
				customView = view;
				customViewCallback = callback;
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hideTitleBar();
			}
		}

		//退出全屏播放
		@Override
		public void onHideCustomView() {
			Logger.info("BROWSER", "onHideCustomView");
			// Does nothing when no video is fullscreen, which lets onStop and the back key call it
			// without a check.
			if (customView != null) {
				webView.setVisibility(View.VISIBLE);
				customViewContainer.removeView(customView); // 移除该视频
				customView.setVisibility(View.GONE);

				//退出全屏播放时，通过这里将退出全屏信号告诉HTML5播放器js
				if(null != customViewCallback) {
					try {
						customViewCallback.onCustomViewHidden();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Clearing customView lets the next onShowCustomView be accepted, and tells
				// handleKeyDown that fullscreen has ended.
				customView = null; // 置空
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				showTitleBar();
			}
		}

		@Deprecated
		@Override
		public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the required size; for example, 5 MB required gives a 10 MB quota.
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Page titles are applied only while updates are allowed and no UPDATE_TITLE has fixed
			// the title.
			if (canUpdateTitle && !titleFixed) {
				setTitle(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress 0 to 100 travels in arg1 to the handler, which sets the progress bar.
			handler.obtainMessage(MSG_UPDATE_SEEKBAR, newProgress, 0).sendToTarget();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if(!TextUtils.isEmpty(message) && !message.startsWith("kugouurl://start.music/?")) {
				int index = message.indexOf("fanxing2://send.message/?");
				if(index != -1) {
					message = message.substring(index + "fanxing2://send.message/?".length());
				}

				Logger.debug("BROWSER", "收到网页调用信息message:" + message);
				Message msg = Message.obtain();
				msg.what = JAVASCRIPT_MESSAGE;
				msg.obj = message;
				sendMessage(msg);
				// confirm("true") makes the page's prompt() call return "true", and returning true
				// keeps the WebView from showing its own prompt dialog.
				result.confirm("true");
			}
			else {
				result.confirm("true");
			}
			return true;
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// The user decides for this page each time; nothing is remembered.
			DialogUtils.showDialog(BrowserActivity.this, null, origin + " 想获取你的位置信息", "允许", "拒绝", new DialogUtils.DialogCallback() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					callback.invoke(origin, true, false);
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
		}

		//处理上传文件
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
			// The callback is stored until handleFileChooserResult or cancelPendingUpload answers
			// it.
			uploadMessages = uploadMsg;
			ArrayList<String> acceptTypeList = null;
			boolean isMultiple = false;
			if (fileChooserParams != null) {
				String[] acceptTypes = fileChooserParams.getAcceptTypes();
				if (acceptTypes != null && acceptTypes.length > 0) {
					acceptTypeList = parseAcceptTypes(acceptTypes);
				}
				isMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE ? true : false;
			}
			String acceptType = "*/*";
			if (acceptTypeList != null && acceptTypeList.size() == 1 && !TextUtils.isEmpty(acceptTypeList.get(0))) {
				acceptType = acceptTypeList.get(0);
			}
			if (Logger.debug) {
				Logger.logError("xinshenweb", "onShowFileChooser : type = " + acceptType);
			}
			// isSingle is false, so the chooser uses request code 500 and its result goes to
			// handleFileChooserResult.
			BrowserActivity.this.openFileChooser(false, acceptType, isMultiple);
			return true;
		}

	}

	/**
	 * Runs on the main thread and dispatches on msg.what: local codes 1 to 6,
	 * JavascriptMessageHelper commands and literal codes 9 and 209.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<BrowserActivity> activityRef;

		MessageHandler(BrowserActivity activity) {
			this.activityRef = new WeakReference<BrowserActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BrowserActivity activity = activityRef.get();
			// Messages that arrive after the activity is collected or finishing are dropped, so no
			// view is touched after teardown starts.
			if(activity == null || activity.isFinishing()) return;

			if (msg.what == START_LOAD_PAGE) {
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.progressBar.setProgress(0);
			} else if (msg.what == FINISH_LOAD_PAGE) {
				activity.progressBar.setVisibility(View.GONE);
			} else if (msg.what == MSG_UPDATE_SEEKBAR) {
				activity.progressBar.setProgress(msg.arg1);
			} else if(msg.what == START_ACTIVITY_WITH_RESULT) {
				activity.runJsCallback((String) msg.obj);
			} else if(msg.what == JAVASCRIPT_MESSAGE) {
				activity.javascriptHelper.handleMessage((String) msg.obj);
			} else if(msg.what == UPDATE_TITLE) {
				// A title pushed this way sets titleFixed before setting the text, so page titles
				// that arrive later cannot replace it.
				if (activity.canUpdateTitle) {
					activity.titleFixed = true;
					activity.setTitle(String.valueOf(msg.obj));
				}
			} else if(msg.what == JavascriptMessageHelper.CMD_SHARE_DIALOG) {
				// 显示分享框
				activity.shareHelper.showShareDialog((JSONObject)msg.obj);
			} else if(msg.what == JavascriptMessageHelper.CMD_SHARE_IMAGE) {//分享url图片
				activity.shareRemoteImage((JSONObject)msg.obj);
			} else if(msg.what == JavascriptMessageHelper.CMD_SHARE) {
				activity.shareHelper.dispatchShare((JSONObject) msg.obj);
			} else if(msg.what == 9) {
				activity.javascriptHelper.sendCallbackResultCode(-1);
			} else if(msg.what == 209) {
				if(msg.obj != null){
					activity.handleJsonMessage((JSONObject)msg.obj);
				}
			} else if(msg.what == JavascriptMessageHelper.CMD_SHARE_SCREENSHOT) {
				activity.shareScreenshot();
			} else if(msg.what == 210) {
			}
		}
	}

	/**
	 * Runs "javascript:window.<callback>" only while resumed. For example, "done(1)" loads
	 * "javascript:window.done(1)". Null or empty callbacks are ignored.
	 */
	private void runJsCallback(String callback) {
		if (isActivityActive && callback != null && !TextUtils.isEmpty(callback)) {
			String js = "window." + callback;
			webView.loadUrl("javascript:" + js);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// rootLayout is null when onCreate finished early, so teardown is skipped for views and a
		// receiver that were never created.
		if(rootLayout != null) {
			unregisterNetworkReceiver();
			// The WebView is detached from its parent before destroy(); the helper's sockets are
			// closed afterwards.
			rootLayout.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			javascriptHelper.closeAllSockets();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag stops runJsCallback from injecting script while paused; onResume sets
		// it again.
		isActivityActive = false;
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityActive = true;
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(chromeClient != null) {
			// Leaves fullscreen video whenever the activity stops.
			chromeClient.onHideCustomView();
		}

		// The verification result is posted only when the activity is really finishing and was
		// opened by one of the two risk-control flows.
		if(javascriptHelper != null && isFinishing() && ("risk_control_verify".equals(from) || "risk_control_use_old_mid".equals(from))) {
			EventBus.getDefault().post(new H5WashedStatusEvent(javascriptHelper.isVerified(), javascriptHelper.getVerifyData(), from));
			if(Logger2.isDebugEnabled()){
				Logger2.log("BrowserActivity onStop: verifyData: "+javascriptHelper.getVerifyData());
			}
		}
	}
	
	@Override
    public void onBackPressed() {
		try {
			// After the normal back handling, a risk-control flow is told that verification is
			// over; if either step throws, the activity is finished directly.
			super.onBackPressed();
			if ("risk_control_verify".equals(from) || "risk_control_use_old_mid".equals(from)) {
				RiskControlVerifier.getInstance().finishVerify();
			}
		} catch (Exception e) {
			finish();
		}
    }

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		// For the back key, fullscreen video is closed first, then web history is used, and only
		// then does the activity's default handling run. Both steps apply only when canGoBackInWeb
		// allows it.
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBackInWeb()) {
			if (customView != null) {
				chromeClient.onHideCustomView();
				return true;
			} else if (webView.canGoBack()) {
				Logger.warn("BROWSER", "webview 返回上一页");
				webView.goBack();
				return true;
			}
		}
		return super.handleKeyDown(keyCode, event);
	}

	/**
	 * The renewal page path with back history always allows in-page back; other pages follow the
	 * "can_go_back" extra.
	 */
	private boolean canGoBackInWeb(){
		if(webView != null){
			String url = webView.getUrl();
					if(!TextUtils.isEmpty(url) && url.contains("rmobile/liveMall/views/renewal") && webView.canGoBack()){
						return true;
			}
		}
		return canGoBack;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 100 and 200 return straight to the JavaScript helper, without forwarding the
		// result or calling super.
		if (requestCode == 100) {
			javascriptHelper.resendLoginCallback();
		} else if (requestCode == 200) {
			javascriptHelper.launchPage(this);
		} else {
			// Code 400 answers the single-file callback with the picked URI, or with null when
			// cancelled or empty. The callback is then cleared so it is answered only once.
			if (requestCode == 400) {
				if (uploadMessage == null) {
					return;
				}
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			} else if (requestCode == 500) {
				handleFileChooserResult(requestCode, resultCode, data);
			}
			// Every other result is also forwarded to the JavaScript helper, including the upload
			// codes.
			if(javascriptHelper != null) {
				javascriptHelper.onActivityResultForward(requestCode, resultCode, data);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Answers the multi-file callback from code 500 with the picked URIs, or with null when
	 * cancelled, then clears the callback.
	 */
	@TargetApi(21)
	private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 500 || uploadMessages == null) {
			return;
		}
		Uri[] result = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();
			// A clip list fills the array item by item, but when the intent also has a data
			// string, the array is replaced by that single URI.
			if (clipData != null) {
				result = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					result[i] = item.getUri();
				}
			}
			if (dataString != null)
				result = new Uri[] { Uri.parse(dataString) };
		}
		uploadMessages.onReceiveValue(result);
		uploadMessages = null;
	}

	/**
	 * Adds the "more" icon to the right of the title bar with a 20 dp right margin; tapping it
	 * opens the menu popup.
	 */
	private void addMoreButton() {
		moreButton = new ImageView(this);
		moreButton.setImageResource(R.drawable.dk_pub_label_icon_more2_40x40);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.rightMargin = ScreenUtils.dipToPx(this, 20.0F);
		params.gravity = Gravity.CENTER_VERTICAL;
		addRightTitleView(moreButton, params);

		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMorePopup(v);
			}
		});
	}

	private void showMorePopup(View parentView) {
		// The popup is built once and reused on later taps.
		if (morePopupWindow == null) {
			View contentView = getLayoutInflater().inflate(R.layout.fx_browser_more_popupview_layout, null);
			int width = getResources().getDimensionPixelOffset(R.dimen.fx_browser_popupwindown_width);
			int height = ViewGroup.LayoutParams.WRAP_CONTENT;
			View shareButton = bindClick(contentView, R.id.share_layout, clickListener);
			bindClick(contentView, R.id.refresh_layout, clickListener);
			bindClick(contentView, R.id.copy_layout, clickListener);
			bindClick(contentView, R.id.browser_layout, clickListener);

			// In debug mode the share entry is hidden.
			if (AppGlobal.isDebugMode()) {
				shareButton.setVisibility(View.GONE);
			}

			morePopupWindow = new SafePopupWindow(contentView, width, height);
			morePopupWindow.setFocusable(true);
			morePopupWindow.setOutsideTouchable(true);
			morePopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		}
		int[] location = new int[2];
		rootLayout.getLocationOnScreen(location);
		// Aligns the popup's right edge with the root's right edge minus the margin, at the root's
		// top on screen. For example, a 1080 px root, a 400 px popup and a 30 px margin give
		// x=650.
		int x = (int) (rootLayout.getWidth() - morePopupWindow.getWidth() - getResources().getDimension(R.dimen.fx_popupWindow_margin));
		morePopupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, x, location[1]);
	}

	private void dismissMorePopup() {
		if (morePopupWindow != null && morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If the login check fails, no action runs and the popup stays open.
			if(!LoginChecker.check()) {
				return;
			}
			int id = v.getId();
			if (id == R.id.browser_layout) {
				openInBrowser();
			} else if (id == R.id.share_layout) {
				shareUrl();
			} else if (id == R.id.copy_layout) {
				copyUrl();
			} else if (id == R.id.refresh_layout) {
				reloadPage();
			}
			dismissMorePopup();
		}
	};

	private void reloadPage() {
		webView.reload();
	}

	private void copyUrl() {
		ClipboardUtil.copyToClipboard(BrowserActivity.this, webView.getUrl());
		currentToast = ToastUtils2.makeTextToast(BrowserActivity.this, getString(R.string.fx_share_copy_url_success));
	}

	/**
	 * Ignored while a page is loading, so the share config is requested only for a fully loaded
	 * page.
	 */
	private void shareUrl() {
		if(!pageLoading){
			shareHelper.requestShareConfig();
		}
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public void sendMessage(Message message) {
		handler.sendMessage(message);
	}

	@Override
	public String getCurrentImageUrl() {
		return imageUrl;
	}

	/**
	 * Both branches cancel, so any SSL error stops the load; exceptions are swallowed.
	 */
	public void handleSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
		try{
			String UA = webView.getSettings().getUserAgentString();
			if(!TextUtils.isEmpty(UA) && (UA.contains("Chrome/54.0.2840.68") || UA.contains("Chrome/54.0.2840.85"))) {
				handler.cancel();
			}else {
				handler.cancel();
			}
		} catch (Exception e) {
		}
	}

	private void handleJsonMessage(JSONObject jsonObject) {
	}

	/**
	 * Handler message codes; they must not clash with each other or with the
	 * JavascriptMessageHelper command values the handler also checks.
	 */
	private static final int UPDATE_TITLE = 6;
	private static final int JAVASCRIPT_MESSAGE = 5;
	private static final int START_LOAD_PAGE = 1;
	private static final int FINISH_LOAD_PAGE = 2;
	private static final int MSG_UPDATE_SEEKBAR = 3;
	/**
	 * Single-URI upload callback, answered under request code 400.
	 */
	private ValueCallback<Uri> uploadMessage;
	/**
	 * Multi-URI upload callback from onShowFileChooser, answered under request code 500.
	 */
	private ValueCallback<Uri[]> uploadMessages;

	private ArrayList<String> parseAcceptTypes(String[] types) {
		ArrayList<String> result = new ArrayList<String>();
		if (types == null || types.length <= 0)
			return result;
		for (String type : types) {
			if (TextUtils.isEmpty(type))
				continue;
			String[] split = type.split(",");
			if (split.length > 0) {
				for (int j = 0; j < split.length; j++) {
					if (TextUtils.isEmpty(split[j]))
						continue;
					result.add(split[j]);
				}
			}
		}
		return result;
	}

	/**
	 * Handles custom URLs, adds the Referer header, tracks loading state, injects the page-check
	 * script and records the page's first image.
	 */
	class BrowserWebViewClient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
			WebResourceResponse result;
			try {
				// Only on Android 4.4.3 and 4.4.4, and only for that payment-check URL, the page
				// is fetched natively with a Referer header and its stream is served as the
				// response.
				if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")
						&& ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE))) {
					URI uri = URI.create(url);
					URL netUrl = uri.toURL();
					HttpURLConnection connection = (HttpURLConnection)netUrl.openConnection();
					connection.setRequestProperty("Referer", "http://mfanxing.zaltatro.com/");
					connection.setRequestMethod("GET");
					InputStream dis = connection.getInputStream();
					result = new WebResourceResponse("html", "UTF-8", dis);
				} else {
					result = super.shouldInterceptRequest(webView, url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the native fetch falls back to the WebView's default loading.
				result = super.shouldInterceptRequest(webView, url);
			}
			return result;
		}

		/**
		 * Resets per-page state, handles a custom first URL and stops a redirect loop.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug("BROWSER", "onPageStarted: " + url);
			imageUrl = null;
			pageLoading = true;
			// If the first URL is a custom scheme handled by handleCustomUrl, the activity only
			// launches that target and then finishes.
			if (firstPage) {
				firstPage = false;
				if (handleCustomUrl(webView, url)) {
					view.stopLoading();
					finish();
				}
			}

			// The original URL of a UrlMapping redirect loading again, for example through
			// history, finishes the activity.
			if(!TextUtils.isEmpty(lastRedirectUrl) && lastRedirectUrl.equals(url)) {
				view.stopLoading();
				finish();
				return;
			}
		}

		/**
		 * Hides the progress bar, then sends the URL and the page's HTML to the hijeck_caller
		 * interface.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoading = false;
			handler.sendEmptyMessage(FINISH_LOAD_PAGE);
			Logger.info("BROWSER", "onPageFinished 加载完成：" + url);
			// A javascript: URL is percent-decoded before it runs, so an encoded quote (%22) would end the literal.
			String js = "javascript:window.hijeck_caller" + ".check(" + JSONObject.quote(Uri.decode(url)).replace("%", "%25") + "," + "'<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');";
			// The check script is skipped on the mclient.alipay.com host.
			if (!url.startsWith("https://mclient.alipay.com")) {
				view.loadUrl(js);
			}
		}

		/**
		 * Custom URLs are handled natively; other URLs are loaded again with a Referer header.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.info("BROWSER", "shouldOverrideUrlLoading 处理后的url：" + url);
			if (!handleCustomUrl(webView, url)) {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Referer", "http://mfanxing.zaltatro.com");
				webView.loadUrl(url, headers);
				handler.sendEmptyMessage(START_LOAD_PAGE);
			}
			// Always returning true means the WebView never loads the URL on its own; only the
			// explicit loadUrl above loads it.
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			Logger.verbose("BROWSER","doUpdateVisitedHistory:isReload:" + isReload +
					"  -->url" + url);
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Keeps the first resource URL that contains .png or .jpg; because it uses contains,
			// URLs with a query string after the extension also match.
			if(imageUrl == null && !TextUtils.isEmpty(url) && (url.contains(".png") || url.contains(".jpg"))) {
				imageUrl = url;
			}
		}

		/**
		 * Sends every certificate error to handleSslError.
		 */
		public void onReceivedSslError(WebView view, android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
			handleSslError(view, handler, error);
		}

	}

	/**
	 * Returns true when the URL was handled natively and must not load in the WebView. It is used
	 * both for the first page and for every navigation.
	 */
	public static boolean handleCustomUrl(WebView webView, String url) {
		Context context = webView.getContext();
		if (!TextUtils.isEmpty(url)) {
			// Live-room action URLs open an activity. If starting it throws, the method falls
			// through and returns false, so the URL loads normally.
			if(url.startsWith("fanxing://fanxing.zaltatro.com?action=") ||  url.startsWith("fanxing://fanxing.zaltatro.com/?action=")
					|| url.startsWith("http://fanxing.zaltatro.com/?action=")) {
				try{
					Intent intent = FxCoreLiveActivity.createUrlIntent(context, false, url);
					context.startActivity(intent);
					return true;
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if (url.startsWith("fanxing2://")) {
				// A fanxing2 URL without the send.message path is not handled and returns false.
				int index = url.indexOf("fanxing2://send.message/?");
				if(index != -1) {
					url = url.substring(index + "fanxing2://send.message/?".length());
					try {
						// The payload is URL-decoded before dispatch. For example,
						// "%7B%22a%22%3A1%7D" becomes {"a":1}. On a decoding failure, the raw text
						// is sent.
						url = URLDecoder.decode(url, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Logger.debug("BROWSER", "url message:" + url);
					JavascriptMessageHelper.handleUrlMessage(context, false, webView.getUrl(), url);
					return true;
				}
			} else if (url.startsWith("weixin://wap/pay?")) {
				// The payment scheme opens the installed app through ACTION_VIEW, or shows a toast
				// when the app is missing.
				if(PackageUtils.isAppInstalled(context, "com.tencent.mm")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else {
					ToastUtils2.makeTextToastWithDuration(context, "还没安装微信额", 1);
				}
				// Returns true whether or not the app is installed, so the WebView never tries to
				// load this scheme itself.
				return true;
			} else if (url.startsWith("alipays://")) {
				if(PackageUtils.isAppInstalled(context, "com.eg.android.AlipayGphone")) {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					context.startActivity(intent);
				} else {
					ToastUtils2.makeTextToastWithDuration(context, "还没安装支付宝额", 1);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the current URL in an external app with ACTION_VIEW. An empty URL does nothing. If
	 * starting the activity throws, for example because no app can handle it, a toast is shown.
	 */
	private void openInBrowser() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		try {
			String url = webView.getUrl();
			if (!TextUtils.isEmpty(url)) {
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			currentToast = ToastUtils2.makeTextToast(this, "当前设备没有安装浏览器");
		}
	}

	private void showBackArrow() {
		setTitleLeftIcon(R.drawable.fx_findpage_arrow_left);
	}

	/**
	 * Maps share status to the page callback code: 0 gives 1, 1 gives 0, and any other status
	 * gives -1.
	 */
	public void onEventMainThread(ShareEvent event) {
		if(event != null) {
			if(event.status == 0) { // 成功
				javascriptHelper.sendCallbackResultCode(1);
			} else if(event.status == 1) { // 失败
				javascriptHelper.sendCallbackResultCode(0);
			} else {
				javascriptHelper.sendCallbackResultCode(-1);
			}
		}
	}
	
	public void onEventMainThread(VideoEvent event) {
		if(event != null) {
			javascriptHelper.sendCommand800Result(event.data);
		}
	}

	/**
	 * Applies a URL replacement only if the event carries this activity's hashCode, matching the
	 * value given to HijackChecker in onCreate.
	 */
	public void onEventMainThread(UrlMapping event) {
		if(event != null && event.urlHash == hashCode() && webView != null && !isFinishing()) {
			try {
				// The current URL is decoded before it is compared with originalUrl. A null URL
				// makes decode throw, and the catch below skips the event.
				String url = URLDecoder.decode(webView.getUrl(), "UTF-8");
				if(!TextUtils.isEmpty(url) && url.equals(event.originalUrl)) {
					webView.loadUrl(event.newUrl);
					// Remembering the original URL lets onPageStarted finish the activity if that
					// page loads again.
					lastRedirectUrl = event.originalUrl;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts a GET_CONTENT picker with request code 400 when isSingle is true and 500 otherwise.
	 * If no app can take the intent, or starting it throws, the pending callbacks are answered
	 * with null.
	 */
	private void openFileChooser(boolean isSingle, String acceptType, boolean multiple) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType(acceptType);
		boolean canOpenFiles = ScreenUtils.canResolveIntent(getHostActivity(), intent);
		try {
			if (canOpenFiles) {
				if (isSingle) {
					startActivityForResult(intent, 400);
				} else {
					// Multiple selection is requested only on API 21 and later, and only for the
					// code-500 path.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && multiple) {
						intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
					}
					startActivityForResult(intent, 500);
				}
			} else {
				cancelPendingUpload();
			}
		} catch (Exception e) {
			cancelPendingUpload();
		}
	}

	/**
	 * Answers both pending upload callbacks with null and clears them, so the page's file request
	 * ends instead of waiting.
	 */
	private void cancelPendingUpload() {
		if (uploadMessages != null) {
			uploadMessages.onReceiveValue(null);
			uploadMessages = null;
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(null);
			uploadMessage = null;
		}
	}

	/**
	 * Returns the "key_from" extra read in onCreate; it is null if the extra was not set.
	 */
	public String getFrom() {
		return from;
	}
}
