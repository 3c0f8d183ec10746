/*
 * Keeps a config-driven map from hosts to backup hosts and checks pages that JavaScript reports
 * for host or content tampering. loadHosts parses a JSON array into a fresh ConcurrentHashMap and
 * publishes it with one volatile write, so a reader sees either the old map or the complete new
 * one. Each HijackChecker, built with a manager and an int id, handles check calls. If the URL
 * starts with a mapped host, it verifies the page's begin and end marker comments. When they are
 * missing, it posts a UrlMapping event with the rewritten URL and remembers the backup host, so
 * the next page served from that host is verified too.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaltatro.fanxing.core.common.base.config.ConfigHelper;
import com.zaltatro.fanxing.core.modul.browser.entity.UrlMapping;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HijackDefender {
	public static volatile HijackDefender instance;

	/**
	 * Double-checked locking: the volatile field keeps a half-built instance from being seen by
	 * other threads.
	 */
	public static HijackDefender getInstance() {
		if (instance == null) {
			synchronized (HijackDefender.class) {
				if (instance == null) {
					instance = new HijackDefender();
				}
			}
		}
		return instance;
	}

	/**
	 * This stays null until loadHosts first runs, and check() triggers that load lazily.
	 */
	public volatile Map<String, String> hostMappings;

	/**
	 * 
	* <p>
	* 标准的json格式：
	* </p>
	 * <code>
	 * [
	 *   {"host1":"...", "host2":"..."},
	 * 	 ...
	 * ]
	 * 		</code>
	 */
	public synchronized void loadHosts() {
		Map<String, String> mappings = new ConcurrentHashMap<String, String>();

		String hostJsonStirng = ConfigHelper.getString("fx_web_hijackingDefender", "");
		try {
			JSONArray hostArray = new JSONArray(hostJsonStirng);

			for (int i = 0; i < hostArray.length(); i++) {
				// A non-object element throws and ends the loop, but mappings already put are
				// still published below. Missing or unparseable config yields an empty map that is
				// still non-null, so check() never reloads it.
				JSONObject entry = hostArray.getJSONObject(i);
				if (entry != null) {
					String host1 = entry.optString("host1", "");
					String host2 = entry.optString("host2", "");

					if (!TextUtils.isEmpty(host1)) {
						// A duplicate host1 overwrites the earlier entry. An empty host2 is
						// stored, but check() skips it.
						mappings.put(host1, host2);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		hostMappings = mappings;
	}

	public Map<String, String> getHostMappings() {
		return hostMappings;
	}

	private static void reportResult(boolean success, String originUrl, String frontSection, String backSection, int tab) {
	}

	public static final class HijackChecker {
		private HijackDefender manager;
		/**
		 * Copied into every UrlMapping event this checker posts.
		 */
		private int hashCode;

		public HijackChecker(HijackDefender manager, int hashCode) {
			this.manager = manager;
			this.hashCode = hashCode;
		}

		/**
		 * Set when a redirect event is posted, and cleared after the next page on that host has
		 * been checked.
		 */
		private String lastRedirectHost;

		/**
		 * 
		* @param url 用来判断是否遭受域名劫持，如果url中包含指定host则替换
		* @param htmlSourceCode 用来判断是否遭受页面劫持，如果html中中的内容不全，则判定为劫持
		 */
		@JavascriptInterface
		public void check(String url, String htmlSourceCode) {
			if (TextUtils.isEmpty(htmlSourceCode))
				return;

			if (TextUtils.isEmpty(url))
				return;

			// Lazy load on the first check across all checkers sharing this manager.
			if (manager.getHostMappings() == null) {
				manager.loadHosts();
			}

			Map<String, String> hostMap = manager.getHostMappings();

			String newUrl = null;
			String backupHost = null;
			boolean containHost = false;
			// ConcurrentHashMap iteration order is unspecified, so if several hosts match,
			// whichever comes first with a non-empty host2 wins.
			for (String host1 : hostMap.keySet()) {
				// host不合法
				if (TextUtils.isEmpty(host1)) {
					continue;
				}

				// 不属于当前url
				if (!((url.startsWith("http://") && url.indexOf(host1) == "http://".length())
						|| (url.startsWith("https://") && url.indexOf(host1) == "https://".length()) || url.startsWith(host1))) {
					continue;
				}

				String host2 = hostMap.get(host1);
				if (!TextUtils.isEmpty(host2)) {
					newUrl = url.replaceFirst(host1, host2);
					containHost = true;
					backupHost = host2;
					break;
				}
			}

			// Tab 1 is a mapped-host match. Tab 2 covers a page on the backup host from the last
			// redirect, and is only considered when no mapping matched.
			if (containHost) {
				/**
				 * 域名劫持
				 */
				reportHijack(url, newUrl, htmlSourceCode, 1, backupHost);
			} else if ((!TextUtils.isEmpty(lastRedirectHost) && url.startsWith("http://") && url.indexOf(lastRedirectHost) == "http://".length())
					|| (url.startsWith("https://") && !TextUtils.isEmpty(lastRedirectHost) && url.indexOf(lastRedirectHost) == "https://".length())
					|| (!TextUtils.isEmpty(lastRedirectHost) && url.startsWith(lastRedirectHost))) {
				/**
				 * 页面劫持
				 */
				reportHijack(url, "", htmlSourceCode, 2, "");
				// Only the first page loaded on the backup host gets this second check.
				lastRedirectHost = "";
			}
		}

		private void reportHijack(final String originalUrl, String newUrl, final String htmlSourceCode, int tab, final String changeHost) {
			boolean containBegin = false;
			boolean containEnd = false;
			String frontSection = "";
			String backSection = "";
			int length = htmlSourceCode.length();
			// For a 3000-char page, the front is chars 0–1023 and the back is 1976–2999. A page of
			// 1024 chars or fewer uses the whole text for both.
			if (length > 1024) {
				frontSection = htmlSourceCode.substring(0, 1024);
				backSection = htmlSourceCode.substring(length - 1024, length);
			} else if (length > 0) {
				frontSection = htmlSourceCode.substring(0, length);
				backSection = htmlSourceCode.substring(0, length);
			}
			if (frontSection.contains("<!--kugoubegin-->")) {
				containBegin = true;
			}
			if (backSection.contains("<!--kugouend-->")) {
				containEnd = true;
			}

			// An intact page is never redirected, even when its host is mapped.
			if (containBegin && containEnd) {
				reportResult(true, originalUrl, "", "", 0);
			} else {
				// For tab 2, newUrl is empty, so no redirect event is posted and lastRedirectHost
				// keeps the value check() cleared.
				if (!TextUtils.isEmpty(newUrl) && !originalUrl.equals(newUrl)) {
					lastRedirectHost = changeHost;
					EventBus.getDefault().post(new UrlMapping(hashCode, originalUrl, newUrl));
				}

				reportResult(false, originalUrl, frontSection, backSection, tab);
			}

		}
	}

}
