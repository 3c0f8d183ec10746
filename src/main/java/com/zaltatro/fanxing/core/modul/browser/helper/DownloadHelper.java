/*
 * Turns WebView download requests into system DownloadManager jobs saved under the public
 * Downloads directory, and otherwise hands the URL to whatever activity can view it. The listener
 * from createDownloadListener uses the Context given to the constructor. Before enqueuing, it
 * scans every DownloadManager entry and stops with a toast if one with the same URL is running.
 * Any exception on that path, or an SDK below Gingerbread, drops through to the ACTION_VIEW
 * fallback.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.DownloadListener;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.FileUtils2;

public class DownloadHelper {
	private Context context;

	public DownloadHelper(Context context) {
		this.context = context;
	}

	public DownloadListener createDownloadListener() {
		return new DownloadListenerImpl();
	}

	class DownloadListenerImpl implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				try {
					// If the helper yields an empty name or the whole URL, the URL's hashCode is
					// used as the name instead, so the name can be negative, for example
					// "-1234567".
					String name = FileUtils2.getFileName(url);
					if (TextUtils.isEmpty(name) || name.equals(url)) {
						name = String.valueOf(url.hashCode());
					}

					DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					// 检查当前文件是否正在下载
					DownloadManager.Query query = new DownloadManager.Query();
					// A Query with no filters returns every download DownloadManager knows about,
					// so each row's URI is compared with the requested URL.
					Cursor c = dm.query(query);
					try {
						if (c != null) {
							if (c.moveToFirst()) {
								while (c.isAfterLast() == false) {
									String downloadUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
									if (url.equals(downloadUri)) {
										int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
										if (status == DownloadManager.STATUS_RUNNING) {
											ToastUtils2.makeTextToast(context, "已经在下载中...");
											// Returning inside the try still runs the finally
											// block, so the cursor is closed. Only a running entry
											// blocks; pending, paused or finished entries with the
											// same URL let a new request be enqueued.
											return;
										}
									}
									c.moveToNext();
								}
							}
						}
					} finally {
						if (c != null) {
							c.close();
							c = null;
						}
					}

					// 开启下载
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setTitle(name);
					request.setDescription("正在下载...");
					// With no mimetype, none is set on the request and DownloadManager picks the
					// type itself.
					if (!TextUtils.isEmpty(mimetype)) {
						request.setMimeType(mimetype);
					}
					request.setVisibleInDownloadsUi(true);
					request.setShowRunningNotification(true);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}

					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
					dm.enqueue(request);
					ToastUtils2.makeTextToast(context, "正在下载中...");
					// This return skips the fallback, so the fallback runs only if enqueue or an
					// earlier step threw.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// 如果不是2.3以上版本或者异常，采用系统默认下载
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// If no activity can handle the URI, the exception is caught and the download is
				// silently dropped.
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
