/*
 * Shows share sheets for the page in a browser controller's web view and passes the chosen channel
 * a share bundle. requestShareConfig injects JavaScript that reports the page's share config
 * through the fxshare bridge with a one-time token. Whichever comes first, a matching callback or
 * a 300 ms timeout, opens showShareDialog, with the callback's JSON or with null for the default
 * channels. A channel click goes through performShare, which either sends message 14 to the
 * controller for type 11 or finds a thumbnail and calls buildAndShare. shareBitmap and
 * shareImageUrl switch the flow into image-share mode, and shareDone tells each dialog's dismiss
 * listener whether to send message 9.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.share.ShareParamsBuilder;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.share.ActivityListener;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
	
	/**
	 * Index-aligned with SHARE_TYPES: the key at position n maps to the type at position n, so
	 * both arrays must keep the same length and order. These keys are also the names looked up in
	 * the page's JSON.
	 */
	private static final String[] SHARE_METHOD_NAMES = {"onShareWechat", "onShareTimeline", "onShareQQ", "onShareQzone", "onShareSina", "onShareImage"};
	/**
	 * Type 11 pairs with onShareImage and is the type that performShare hands to the controller
	 * instead of sharing.
	 */
	private static final int[] SHARE_TYPES = {3, 4, 1, 2, 5, 11};
	private BrowserController controller;
	private Activity activity;
	private ActivityListener shareManager;
	/**
	 * When non-null, sharing runs in image mode: showShareDialog leaves type 2 out of the default
	 * list, and buildAndShare forces builder type 2 with shareImageUrl as the image path.
	 * requestShareConfig clears it.
	 */
	private Bitmap shareBitmap;
	private String shareImageUrl;

	private Dialog loadingDialog = null;
	/**
	 * Token of the latest config request. Whichever of the JavaScript callback or the timeout runs
	 * first clears it, under this object's lock.
	 */
	private String pendingShareToken = null;
	private Handler handler = new Handler();
	/**
	 * Set just before a dialog is dismissed after a share, so the dismiss listener can tell a
	 * share from a cancel.
	 */
	private boolean shareDone = false;
	
	/**
	 * The bridge is registered once, here, under the name the injected JavaScript calls as
	 * window.fxshare; a web view the controller returns later gets no bridge from this helper.
	 */
	public ShareHelper(BrowserController controller) {
		this.controller = controller;
		this.activity = controller.getActivity();
		this.shareManager = AppGlobal.getActivityListener(activity);
		
		WebView webView = this.controller.getWebView();
		if(webView != null) {
			webView.addJavascriptInterface(new JavaWebShare(), "fxshare");
		}
	}
	
	/**
	 * Each call makes a new random token, so a callback from an earlier request no longer matches
	 * and is dropped. If the page never calls back, for example on a script error or with no
	 * fxShareConfig defined, the timeout opens the default dialog after 300 ms.
	 */
	public void requestShareConfig() {
		if(shareManager == null || !shareManager.isAvailable())
			return;
		
		WebView webView = controller.getWebView();
		if(webView == null)
			return;

		// Leaves image mode, so a page share made after an image share is not sent as an image.
		shareBitmap = null;
		
		String url = webView.getUrl();
		if(TextUtils.isEmpty(url))
			return;
		
		pendingShareToken = UUID.randomUUID().toString();
		// On this host the config is built from the page's own globals and goes through
		// callbackmp, which wraps it for every channel. All other pages must define fxShareConfig
		// and go through callbackshare.
		if(url.startsWith("http://mp.weixin.qq.com") || url.startsWith("https://mp.weixin.qq.com")) {
			webView.loadUrl("javascript:window.fxshare.callbackmp(JSON.stringify({"
			+"\"title\":msg_title.toString(),"
			+"\"desc\":msg_desc.toString(),"
			+"\"link\":msg_link.toString(),"
			+"\"image\":msg_cdn_url.toString()"
			+"}),\"" + pendingShareToken + "\")");
		}else {
			webView.loadUrl("javascript:window.fxshare.callbackshare(JSON.stringify(fxShareConfig),\"" + pendingShareToken + "\")");
		}
		
		// Removing the old timeout first keeps only one pending when requests repeat.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 300);
	}
	
	/**
	 * Taking the token under the same lock as consumeShareToken means that only one of the
	 * callback and this timeout goes on. If a callback has already won, the token is null here and
	 * nothing is shown.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			synchronized (ShareHelper.this) {
				if(pendingShareToken == null)
					return;
				pendingShareToken = null;
			}
			// Null JSON makes showShareDialog list the default channels.
			showShareDialog((JSONObject)null);
		}
	};
	
	/**
	 * Runs on the handler thread after a callback has taken the token. A string that is not a JSON
	 * object leaves json null, which shows the default channels.
	 */
	private void handleCallbackJson(String jsonStr) {
		handler.removeCallbacks(timeoutRunnable);
		JSONObject json = null;
		try {
			json = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showShareDialog(json);
	}
	
	/**
	 * Linear lookup of a share key; a key not in SHARE_METHOD_NAMES gives null. For example,
	 * onShareQQ is at index 2 and maps to type 1.
	 */
	private ShareItem findShareItem(String shareKey) {
	    ShareItem item = null;
		for(int n=0;n<SHARE_METHOD_NAMES.length;n++) {
			String key = SHARE_METHOD_NAMES[n];
			if(key.equals(shareKey)) {
			    item = shareManager.getShareItem(SHARE_TYPES[n]);
				break;
			}
		}
		return item;
	}
	
    /**
     * Image mode stays set after this call; the availability check and the shareDone reset happen
     * inside showShareDialog.
     */
    public void shareImageDirectly(Bitmap bitmap, String imageUrl) {
        shareBitmap = bitmap;
        shareImageUrl = imageUrl;
        showShareDialog((JSONObject)null);
    }
	
    /**
     * Shows a centered preview of the bitmap above a horizontal row of the adapter's four
     * channels, and any pick goes through performShare with shareJson. The bitmap must be
     * non-null, because its size is read without a check.
     */
    public void showImageShareDialog(final Bitmap bitmap,String localPath,final JSONObject shareJson) {
        if (shareManager == null || !shareManager.isAvailable())
            return;
        shareDone = false;
        shareBitmap = bitmap;
        shareImageUrl = localPath;

		final Dialog dialog = new BaseDialog(activity,
				R.style.Fanxing_LiveRoom_Dialog);
        Resources res = activity.getResources();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// The dialog is 80 dp narrower than the screen and tall enough for the scaled bitmap plus
		// the bottom bar. For example, a 500x1000 bitmap at width 800 with a 100 px bar gives
		// 800/500*1000+100 = 1700.
		int defaultWidth = ScreenUtils.getScreenWidth(activity) - ScreenUtils.dip2px(activity, 80);
		int defaultHeight = (int) ((defaultWidth * 1.0 / bitmapWidth) * bitmapHeight + res.getDimension(R.dimen.dk_capture_btm_bar_height));
		int maxHeight = (int) (ScreenUtils.getScreenHeight(activity) - ScreenUtils.getStatusBarHeight(activity)
				- res.getDimension(R.dimen.dk_capture_hint_height) - res
				.getDimension(R.dimen.dk_capture_btm_margin) - 120);
		// If that exceeds the space left below the status bar, hint, margin and a further 120 px,
		// the height is clamped and the width recomputed to keep the aspect ratio. With maxHeight
		// 1300 the width becomes (1300-100)/1000*500 = 600.
		if (defaultHeight > maxHeight) {
			defaultHeight = maxHeight;
			defaultWidth = (int) ((maxHeight - res.getDimension(R.dimen.dk_capture_btm_bar_height)) * 1.0 / bitmapHeight * bitmapWidth);
		}

        View shareLayout = activity.getLayoutInflater().inflate(R.layout.fx_sv_capture_layout,null);
		ImageView mScreenImage = (ImageView)shareLayout.findViewById(R.id.fx_sv_screen_image);
		mScreenImage.setImageBitmap(bitmap);
		shareLayout.findViewById(R.id.fx_sv_close_btn).setOnClickListener(
				new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		SvHorizontalListView mShareListView = (SvHorizontalListView)shareLayout.findViewById(R.id.fx_sv_capture_share_lv);

        // Each channel cell takes a quarter of the dialog width but is never narrower than 50 dp;
        // 800 px gives 200.
        int defaultItemWidth = ScreenUtils.dip2px(activity, 50);

        if (defaultWidth / 4 > defaultItemWidth) {
            defaultItemWidth = defaultWidth / 4;
        }

		final ShareItemAdapter adapter = new ShareItemAdapter(defaultItemWidth);

		mShareListView.setAdapter(adapter);

		mShareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	            performShare(dialog, shareJson, (ShareItem) adapter.getItem(position));
			}
		});
		
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(shareLayout);
        // Message 9 goes to the controller whenever the dialog closes without a share, such as by
        // the close button or a touch outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!shareDone) {
                    Message msg=Message.obtain();
                    msg.what=9;
                    controller.sendMessage(msg);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = defaultWidth;
        lp.height = defaultHeight;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }
    
	/**
	 * Channels come from shareJson's shareList, in its order. A key is kept only if it also has
	 * its own JSON object and maps to a known share item. If none qualifies, or shareJson is null,
	 * the manager's five default types are shown instead.
	 */
	public void showShareDialog(JSONObject shareJson) {
		if (shareManager == null || !shareManager.isAvailable())
			return;
        shareDone = false;
		int width = ScreenUtils.getScreenWidth(activity);
		final Dialog dialog = new BaseDialog(activity,
				R.style.Fanxing_LiveRoom_Dialog);

		View shareLayout = activity.getLayoutInflater().inflate(
				R.layout.fx_liveroom_share_layout, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(shareLayout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(!shareDone) {
                    Message msg=Message.obtain();
                    msg.what=9;
                    controller.sendMessage(msg);
                }
            }
        });
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = width;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		shareLayout.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		GridLayout gridLayout = (GridLayout) shareLayout
				.findViewById(R.id.gridlayout);
        // Cells divide the screen width evenly across the layout's columns; 1080 px over 4 columns
        // gives 270 px each.
        int item_width = width / gridLayout.getColumnCount();

        boolean isshow = false;
        
	    if(shareJson != null) {
            JSONArray array = shareJson.optJSONArray("shareList");
            if(array != null) {
                for(int i=0;i<array.length();i++) {
                    String shareKey = array.optString(i);
                    if(!TextUtils.isEmpty(shareKey)) {
                        // This per-channel object is what gets shared when its cell is clicked.
                        JSONObject json = shareJson.optJSONObject(shareKey);
                        if(json != null) {
                            ShareItem item = findShareItem(shareKey);
                            if(item != null) {
                                isshow = true;
                                addShareOption(dialog, gridLayout, item_width, item, json);
                            }
                        }
                    }
                }
            }
	    }
	    
        // This is the fallback when nothing from the page qualified. Default cells share with null
        // JSON, so buildAndShare takes the web view's URL and title.
        if (!isshow) {
            List<ShareItem> list = shareManager.getShareItems(
                    3, 4,
                    1, 2,
                    5);
            for (ShareItem item : list) {
                if(shareBitmap != null && item.getType() == 2) continue;//分享图片时不显示QQ空间
                addShareOption(dialog, gridLayout, item_width, item, null);
            }
        }
		
		dialog.show();
	}
	
	/**
	 * A click shares only when the user is logged in; otherwise it does nothing and the dialog
	 * stays open.
	 */
	private void addShareOption(final Dialog dialog, GridLayout gridLayout, int width, 
	        final ShareItem item, final JSONObject json) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.fx_common_share_item_layout, gridLayout, false);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginChecker.isLoggedIn()) {
				    performShare(dialog, json, item);
				}
			}
		});
		ImageView icon = view.findViewById(R.id.share_icon);
		TextView text = view.findViewById(R.id.share_text);

		icon.setImageResource(item.getIconResId());
		text.setText(item.getName());
		int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources()
				.getDisplayMetrics());

		// A 12dp top margin.
		int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources()
				.getDisplayMetrics());
		// The cell width is fixed to the caller's per-column width so the cells fill the row.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		GridLayout.LayoutParams gl = new GridLayout.LayoutParams(lp);
		gl.topMargin = topMargin;
		gridLayout.addView(view, gl);
	}

	/**
	 * Link, title and desc are each read and HTML-unescaped separately, so a missing one does not
	 * stop the others. Missing or empty values fall back to the page URL, then the page title,
	 * then the title as the description. That order is needed because the description's fallback
	 * uses the resolved title.
	 */
	private void buildAndShare(ShareItem item, JSONObject json, String imageUrl, Bitmap logo) {
		WebView webView = controller.getWebView();
		if(webView == null)
			return;
		String title = null;
		String url = null;
		String desc = null;
		ShareParamsBuilder builder = ShareParamsBuilder.create();
		if(json != null) {
			try {
				url = json.getString("link");
				url = Html.fromHtml(url).toString();
			} catch (JSONException e) {
			}
			try {
				title = json.getString("title");
				title = Html.fromHtml(title).toString();
			} catch (JSONException e) {
			}
			try {
				desc = json.getString("desc");
				desc = Html.fromHtml(desc).toString();
			} catch (JSONException e) {
			}
            // Media URLs and type are passed on only when the page supplied them.
            if(json.has("musicLowBandUrl")) {
                try {
                    String musicLowBandUrl = json.getString("musicLowBandUrl");
                    builder.setMusicLowBandUrl(musicLowBandUrl);
                } catch (JSONException e) {
                }
            }
            if(json.has("videoLowBandUrl")) {
                try {
                    String videoLowBandUrl = json.getString("videoLowBandUrl");
                    builder.setVideoLowBandUrl(videoLowBandUrl);
                } catch (JSONException e) {
                }
            }
            if(json.has("type")) {
                builder.setType(json.optInt("type"));
            }
		}
		
		if(TextUtils.isEmpty(url)) {
			url = webView.getUrl();
		}

		if(TextUtils.isEmpty(title)) {
			title = webView.getTitle();
		}
		
		if(TextUtils.isEmpty(desc)) {
			desc = title;
		}
		
        builder.setUrl(url).setTitle(title)
                .setDesc(desc).setImage(logo).setImgUrl(imageUrl).toBundle();
		// Image mode overrides any type from the JSON and adds the local image path.
		if (shareBitmap != null) {
		    builder.setType(2).setImgPath(shareImageUrl);
		}
		item.share(builder.toBundle());
	}
	
	/**
	 * Shares directly, with no dialog. Only the first key present, in SHARE_METHOD_NAMES order, is
	 * used. If its value is not a JSON object or no item is found, nothing is shared, even when a
	 * later key would have worked.
	 */
	public void dispatchShare(JSONObject jsonObject) {
		if(jsonObject != null) {
		    ShareItem item = null;
		    JSONObject json = null;

			for(String key : SHARE_METHOD_NAMES) {
				
				if(jsonObject.has(key)) {

					item = findShareItem(key);
					json = jsonObject.optJSONObject(key);
				    
					break;
				}
			}
	        
            if (item != null && json != null) {
               performShare(null, json, item); 
            }
		}
	}

    /**
     * Type 11 goes to the controller as message 14 with the JSON. Other types get a thumbnail in
     * this order: the shared bitmap, the JSON image, the controller's default image, the web view
     * favicon, then the launcher icon. Every path that shares sets shareDone before dismissing,
     * which keeps the dismiss listener quiet. A null dialog, as from dispatchShare, skips both
     * steps.
     */
    private void performShare(final Dialog dialog, final JSONObject json, final ShareItem item) {
        if (item.getType() == 11) {
            if(dialog != null) {
                shareDone = true;
                dialog.dismiss();
            }
            Message msg=Message.obtain();
            msg.what=14;
            msg.obj=json;
            controller.sendMessage(msg);
        } else {
            String imageUrl = null;
            if (json != null) {
                try {
                    imageUrl = json.getString("image");
                    // Unescapes HTML entities in the URL. A missing key leaves imageUrl null, so
                    // the defaults below are used.
                    imageUrl = Html.fromHtml(imageUrl).toString();
                } catch (JSONException e) {
                	e.printStackTrace();
                }
            }

            // In image mode the bitmap is the thumbnail, and the JSON image URL is only passed
            // along as the image URL.
            if (shareBitmap != null) {
                buildAndShare(item, json, imageUrl,shareBitmap);
                if(dialog != null) {
                    shareDone = true;
                    dialog.dismiss();
                }
            } else {
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = controller.getDefaultImageUrl();
                }

                final String imgUrl = imageUrl;
                if (TextUtils.isEmpty(imageUrl)) {

                    WebView webView = controller.getWebView();
                    Bitmap logo = null;
                    if (webView != null) {
                        logo = webView.getFavicon();
                    }
                    
                    if (logo == null) {
                        logo = BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.sv_ic_launcher);
                    }

                    buildAndShare(item, json, null, logo);
                    if(dialog != null) {
                        shareDone = true;
                        dialog.dismiss();
                    }
                } else {
                    // For a remote image, a loading dialog covers the asynchronous load and the
                    // share happens in the listener, so the share dialog stays open until then.
                    showLoading();
                    AppGlobal.getImageLoader().loadImage(imageUrl,
                            new SimpleImageLoadListener() {

                                @Override
                                public void onLoadingFailed(String imageUri,
                                        View view, String failReason) {

                                    // On failure the page favicon, which may be null, stands in.
                                    // If the web view is gone, nothing is shared and the dialog
                                    // stays open, but loading is still hidden.
                                    WebView webView = controller.getWebView();
                                    if (webView != null) {
                                        Bitmap logo = webView.getFavicon();
                                        buildAndShare(item, json, imgUrl, logo);
                                        if(dialog != null) {
                                            shareDone = true;
                                            dialog.dismiss();
                                        }
                                    }
                                    hideLoading();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    buildAndShare(item, json, imgUrl, loadedImage);
                                    if(dialog != null) {
                                        shareDone = true;
                                        dialog.dismiss();
                                    }
                                    hideLoading();
                                }
                            });
                }
            }
        }
    }

	/**
	 * Each helper keeps one loading dialog: the first call creates it, and later calls show it
	 * again when it is hidden.
	 */
	private void showLoading() {
		if(loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}else if(loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(activity, R.string.fx_liveroom_share_loading);
		}
	}

	private void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Takes the token only when the key matches the pending one. A stale key, a repeated call or a
	 * call after the timeout returns false.
	 */
	private synchronized boolean consumeShareToken(String key) {
		if(pendingShareToken != null && pendingShareToken.equals(key)) {
			pendingShareToken = null;
			return true;
		}
		return false;
	}

	/**
	 * Both bridge methods drop calls whose key does not match the pending token, and they post the
	 * remaining work to the handler.
	 */
	@SuppressLint("JavascriptInterface")
	public class JavaWebShare implements Parcelable {

		/**
		 * Called from page JavaScript off the UI thread, so the work is posted to the handler.
		 * Wraps the single page config into the shareList shape, using the same config for all
		 * five channels except image sharing. Malformed JSON shows the default dialog.
		 */
		@JavascriptInterface
		public void callbackmp(final String json, String key) {
	        Logger.debug("BrowserShare","-->callbackmp:" + json);
			if(consumeShareToken(key)) {
				JSONObject temp;
				try {
					temp = new JSONObject();
					JSONArray shareList = new JSONArray();
					JSONObject pageConfig = null;
					pageConfig=new JSONObject(json);
					// Builds the shape that fxShareConfig has: shareList names the channels, and
					// each name keys the shared page config.
					shareList.put(0, "onShareWechat");
					shareList.put(1, "onShareTimeline");
					shareList.put(2, "onShareQQ");
					shareList.put(3, "onShareQzone");
					shareList.put(4, "onShareSina");
					temp.put("shareList", shareList);
					temp.put("onShareWechat", pageConfig);
					temp.put("onShareTimeline", pageConfig);
					temp.put("onShareQQ", pageConfig);
					temp.put("onShareQzone", pageConfig);
					temp.put("onShareSina", pageConfig);
					// The wrapper is serialized here and parsed again in handleCallbackJson, so
					// both bridge methods end on the same string path.
					final String result = temp.toString();
					handler.post(new Runnable() {

						@Override
						public void run() {
							handleCallbackJson(result);
						}
					});
				} catch (JSONException e) {
					// The token is taken, so the timeout shows nothing: the default dialog shows here.
					handler.post(new Runnable() {

						@Override
						public void run() {
							handleCallbackJson(json);
						}
					});
				}
			}
		}
		
		@JavascriptInterface
		public void callbackshare(final String json, String key) {
			Logger.debug("BrowserShare", "-->callbackshare:" + json);
			// Only a call with a matching token is posted, so a late call after the timeout is
			// ignored.
			if(consumeShareToken(key)) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						handleCallbackJson(json);
					}
				});
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}
	
    /**
     * Feeds the image dialog's horizontal list with a fixed set of four share types, read once
     * when the adapter is built. Each cell gets the width passed in.
     */
    class ShareItemAdapter extends BaseAdapter {

        private List<ShareItem> items = shareManager.getShareItems(
                3, 4,
                1,5);

        private int itemWidth;

        public ShareItemAdapter(int width) {
            itemWidth = width;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.fx_common_share_item_layout, null, false);
                android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        itemWidth, ScreenUtils.dip2px(activity, 75));
                convertView.setLayoutParams(params);

                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.share_icon);
                LinearLayout.LayoutParams ivParam = (LinearLayout.LayoutParams) holder.icon.getLayoutParams();
                ivParam.width = ScreenUtils.dip2px(activity, 40);
                ivParam.height = ScreenUtils.dip2px(activity, 40);
                ivParam.topMargin = ScreenUtils.dip2px(activity, 5);
                holder.label = convertView.findViewById(R.id.share_text);
                LinearLayout.LayoutParams tvParam = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
                holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                holder.label.setSingleLine();
                holder.label.setEllipsize(TextUtils.TruncateAt.END);
                holder.label.setTextColor(activity.getResources().getColor(R.color.dk_c_666666));
                tvParam.topMargin = ScreenUtils.dip2px(activity, 5);
                tvParam.bottomMargin = ScreenUtils.dip2px(activity, 5);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareItem iShareItem = (ShareItem) getItem(position);
            holder.label.setText(iShareItem.getName());
            holder.icon.setImageResource(iShareItem.getIconResId());
            return convertView;
        }

        class ViewHolder {

            public ImageView icon;
            public TextView label;
        }
    }
}
