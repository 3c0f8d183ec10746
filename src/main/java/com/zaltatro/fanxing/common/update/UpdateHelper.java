/*
 * Shows an app-update dialog and, when the user accepts, fetches the new package. An .apk URL goes
 * to the system DownloadManager on API 9 and up; any other URL, or a failed enqueue, opens a
 * browser. A receiver, registered on the application context before the download is queued, waits
 * for the completion broadcast and checks the download status. It compares an MD5 of the
 * downloaded package's first signing certificate with the installed app's, starts the install only
 * when they match, and then unregisters itself.
 */
package com.zaltatro.fanxing.common.update;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.prefs.PrefsStore;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;

import java.io.File;

public class UpdateHelper {
	
	
	/**
	 * Returns null without showing anything when ignore is set, the update is not forced, and the
	 * stored skipped version equals newVersion. Otherwise it builds, shows and returns the dialog.
	 * A forced update (forceUpdate == 1) hides the skip button and blocks cancelling by back key
	 * or outside touch.
	 */
	public static Dialog showUpdateDialog(final Context context, final boolean ignore, final AppUpdate updateInfo) {
		
		// This string is both the value compared against the stored skipped version and the value
		// the skip button stores.
		final String newVersion = String.valueOf(updateInfo.newVersion);
		if(ignore && updateInfo.forceUpdate != 1){
			String versionStr = PrefsStore.getValue(context, "KEY_UPDATE_VERSION");
			if(!TextUtils.isEmpty(versionStr) && versionStr.equals(newVersion)){
				return null;
			}
		}
		
		final Dialog dialog = new BaseDialog(context, R.style.Fanxing_Dialog);
		dialog.setContentView(R.layout.fx_app_update_dialog_layout);
		
		TextView messageTxt = (TextView) dialog.findViewById(R.id.update_message_txt);
		messageTxt.setText(updateInfo.description);
		
		View updateBtn = dialog.findViewById(R.id.update_btn);
		View ignoreBtn = dialog.findViewById(R.id.ignore_update_btn);
		if(updateInfo.forceUpdate == 1){
			ignoreBtn.setVisibility(View.GONE);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed first, then the download or browser fallback starts; the
				// toast and event follow whichever route openUpdateUrl took.
				openUpdateUrl(context, updateInfo.setupFile);
				ToastUtils2.makeTextToast(context,"正在后台下载");
				StatisticsReporter.onEvent("dk_upgrade_click_yes");
			}
		});
		ignoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The skipped version is saved only when the dialog was opened with ignore set, so
				// a dialog opened with ignore false shows again next time.
				if(ignore){
					PrefsStore.setValue(context, "KEY_UPDATE_VERSION", newVersion);
				}
				StatisticsReporter.onEvent("dk_upgrade_click_no");
			}
		});
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is 85% of the screen, e.g. 1080 px wide gives 918.
		int width = (int) (dm.widthPixels * 0.85f);
		int height = -2;// WRAP_CONTENT
		dialog.getWindow().setLayout(width, height);
		dialog.show();
		StatisticsReporter.onEvent("dk_upgrade_show");
		return dialog;
	}
	
	/**
	 * 
	 * 打开更新路径
	 */
	private static void openUpdateUrl(Context context, String setupFile){
		// Any exception from the DownloadManager path is swallowed so control drops to the browser
		// below; a non-.apk URL goes straight to the browser, and a null URL does nothing.
		if(setupFile != null && setupFile.endsWith(".apk") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			try {
				downloadApkWithManager(context, setupFile);
				return;
			} catch (Exception e) {
			}
		}
		if(setupFile != null){
			openInBrowser(context, setupFile);
		}
	}

	private static void openInBrowser(Context context, String setupFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri url=Uri.parse(setupFile);  
		intent.setData(url);
		try{
		    context.startActivity(intent); 
		}catch (ActivityNotFoundException ex) { 
			 intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			 try {
			    context.startActivity(intent); 
			} catch (Exception e) {
			}
		}
	}
	
	@TargetApi(9)
	private static void downloadApkWithManager(Context context, String setupFile) {
		String savePath;
		// The same URL always maps to the same file name; hashCode can be negative, giving names
		// like fanxing_-42.apk.
		String filename = "fanxing_" + setupFile.hashCode() + ".apk";
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		savePath = new File(dir, filename).getAbsolutePath();
		
		UpdateDownloadReceiver downloadReceiver = new UpdateDownloadReceiver(savePath);
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered before enqueue so a listener exists when completion arrives; the application
		// context keeps it alive after the dialog's context goes away.
		context.getApplicationContext().registerReceiver(downloadReceiver, intentFilter);
		
		try {
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(setupFile));
		request.setTitle("示例应用更新");
		request.setDescription("正在下载...");
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// On API 11 and up the notification setting is replaced so it also stays visible after
		// completion.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}
		
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		long downloadId = dm.enqueue(request);
		// Until this runs, onReceive falls back to the id carried by the broadcast.
		downloadReceiver.setDownloadId(downloadId);
		} catch (RuntimeException e) {
			try {
				context.getApplicationContext().unregisterReceiver(downloadReceiver);
			} catch (Exception ignored) {
			}
			throw e;
		}
	}


	/**
	 * Holds the expected save path and the queued download id for one download.
	 */
	public static class UpdateDownloadReceiver extends BroadcastReceiver {
		private String savePath = "";
		private long downloadId = -1;
		
		public UpdateDownloadReceiver(String savePath) {
			this.savePath = savePath;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(context == null || intent  == null){ 
				Logger.d("context == null || intent == null");
				return;
			}
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			      long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			      // If no id was set yet, the broadcast's id is adopted; it stays -1 only when the
			      // extra is missing, and then the install is tried straight from savePath after a
			      // signature check.
			      if(downloadId == -1){
			    	  downloadId = id;
			      }
			      if(downloadId == -1){
			    	  String remoteSignature = UpdateHelper.getArchiveSignature(context, savePath);
			    	  if(remoteSignature != null && remoteSignature.equals(UpdateHelper.getInstalledSignature(context, context.getPackageName()))){
			    		  installIfExists(context, savePath);
			    	  }
			      }else{
			    	  // With a known id, the stored id is queried whatever id the broadcast named.
			    	  handleDownloadStatus(context, downloadId);
			      }
		    }

			// Unregisters after every broadcast that passes the null check, so later completions
			// are not seen.
			try {
				context.getApplicationContext().unregisterReceiver(this);
			} catch (Exception e) {
			}
		}
		
		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}
		
		private void installIfExists(Context context, String saveUrl){
			File file = new File(saveUrl);
			if (file.exists()) {
				installApk(context, file);
			}
		}

		/**
		 * Stores the id as an int, then asks the permission helper to install the file. The
		 * version code is saved only when permission is granted, and a toast reports denial;
		 * errors are printed and swallowed.
		 */
		public void installApk(final Context context, File file) {
			try {
				SpUtils.put(context, "downloadId", (int) downloadId);
				PermissionRequest.with(context).install().file(file).onDenied(new PermissionCallback<File>() {
					@Override
					public void onAction(File data) {
						ToastUtils2.makeTextToast(context,"安装失败，请检查权限设置");
					}
				}).onGranted(new PermissionCallback<File>() {
					@Override
					public void onAction(File data) {
						SpUtils.put(context, "dk_version_num", AppGlobal.getVersionCode());
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@TargetApi(9)
	    private void handleDownloadStatus(Context context, long downId) {
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = null;
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			c = dm.query(query);
			if (c != null) {
				try {
					if(c.moveToFirst()){
						int country = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						String uri =  c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
				        switch (country){
				            // On failure the download record is removed and the original remote
				            // URI is opened in a browser instead.
				            case DownloadManager.STATUS_FAILED: //下载失败
					            ToastUtils2.showTextToast(context,"示例应用更新安装包下载失败,请重新下载!");
								dm.remove(downId);
								openInBrowser(context, uri);
				                break;
				            // Paused falls through to pending and running, so a paused download
				            // logs all three lines; none of these cases act further.
				            case DownloadManager.STATUS_PAUSED: //暂停下载
				                Logger.log("STATUS_PAUSED");
				            case DownloadManager.STATUS_PENDING: //准备下载
				                Logger.log("STATUS_PENDING");
				            case DownloadManager.STATUS_RUNNING: //正在下载
				                Logger.log("STATUS_RUNNING");
				                break;
				            case DownloadManager.STATUS_SUCCESSFUL: //下载成功!
					            Logger.log("下载完成");
					            
					            String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				                if(TextUtils.isEmpty(url)){
				                	url = savePath;
				                }else if(url.startsWith("file://")){
				                	url = url.substring("file://".length(), url.length());
				                }
				                String remoteSignature = UpdateHelper.getArchiveSignature(context, url);
				                // A package that cannot be parsed or has no signature is handled
				                // like a failed download.
				                if(remoteSignature == null){
				                	ToastUtils2.showTextToast(context,"示例应用更新安装包下载失败,请重新下载!");
									dm.remove(downId);
									openInBrowser(context, uri);
				                	break;
				                }
				                String localSignature = UpdateHelper.getInstalledSignature(context, context.getPackageName());
								// Installs only when the downloaded package's signature matches
								// the installed app's; a mismatch only shows a toast.
								if (remoteSignature.equals(localSignature)) {
									installIfExists(context, url);
								}else{
									ToastUtils2.showTextToast(context, "示例应用更新安装包与当前签名不一置!请卸载当前应用再安装。");
					                break;
								}
					            break;
				        }
					}
		        }finally {
		        	if(c != null){
		        		try {
							c.close();
						} catch (Exception e) {
						}
		        	}
		        }
			}
	    }
	}
	
	/**
	 * Returns the MD5 of the first signing certificate in the archive at filePath, or null if the
	 * archive cannot be parsed or lists no signatures.
	 */
	static String getArchiveSignature(Context context, String filePath){
		String receivedSignature = null;
		PackageInfo localPackageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
		if (localPackageInfo != null && localPackageInfo.signatures != null && localPackageInfo.signatures.length > 0) {
			receivedSignature = Md5Utils.md5(localPackageInfo.signatures[0].toByteArray());
		}
		return receivedSignature;
	}
	
	/**
	 * Computes the same MD5 for an installed package, or null when the package is not found or has
	 * no signatures. Callers check the archive signature for null first, so a null here never
	 * counts as a match.
	 */
	static String getInstalledSignature(Context context, String pn){
		String localSignature = null;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo localPackageInfo = pm.getPackageInfo(pn,  PackageManager.GET_SIGNATURES);
			if (localPackageInfo != null && localPackageInfo.signatures != null && localPackageInfo.signatures.length > 0) {
				localSignature = Md5Utils.md5(localPackageInfo.signatures[0].toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localSignature;
	}
}
