/*
 * Shared base for the points service requests. Each request collects its parameters in one
 * JSONObject, fills in the common identity and client fields through addCommonParams, and sends
 * them to the URL that its subclass supplies. Subclasses choose the URL and choose GET or POST,
 * and sendRequest then picks the async or the blocking call from BaseProtocol. toObservable wraps
 * a blocking send in an RxJava Observable that runs on the io scheduler.
 */
package com.zaltatro.shortvideoapp.module.points.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.fingerprint.DeviceFingerprint;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.schedulers.Schedulers;

public abstract class PointsBaseProtocol extends BaseProtocol {
	/**
	 * One mutable parameter object: subclasses write into it and getParams hands the same object
	 * to each request call.
	 */
	protected JSONObject params;
	/**
	 * Used only by the blocking request calls.
	 */
	private boolean fromCache;

	public PointsBaseProtocol(Context context) {
		this(context, false);
	}

	public PointsBaseProtocol(Context context, boolean fromCache) {
		super(context);
		this.fromCache = fromCache;
		setNeedBaseUrl(false);
		params = new JSONObject();
	}

	public JSONObject getParams() {
		return params;
	}

	/**
	 * Returns this so that calls can be chained. A JSONException stops filling at the failing key
	 * and is only printed.
	 */
	public PointsBaseProtocol addCommonParams(long kugouId) {
		try {
			params.putOpt("kugouId", kugouId);
			params.putOpt("version", getVersion());
			params.putOpt("device", getDeviceId());
			params.put("appid", String.valueOf(2881));
			// Client time is sent in whole seconds; for example, 5999 ms becomes 5.
			params.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
			params.put("clientver", String.valueOf(AppGlobal.getVersionCode()));
			String dfid = DeviceFingerprint.getCachedFingerprint();
			// An empty or null cached fingerprint is sent as a dash, so the key is still present.
			if (TextUtils.isEmpty(dfid)) {
				dfid = "-";
			}
			params.put("dfid", dfid);
			params.put("mid", ScreenUtils.getMachineId(AppGlobal.getApplication()));
			params.put("platid", "1");
			params.put("pid", UserSession.getKugouId());
			params.put("tfid", AppGlobal.getDeviceId());
			params.put("uuid", AppGlobal.getDeviceUuid());
			params.put("businessid", "1049");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this;
	}


	public abstract String getUrl();

	public abstract boolean isGetRequest();


	/**
	 * When async is false the blocking variants are used and receive fromCache; the async variants
	 * take no cache flag.
	 */
	public void sendRequest(boolean async, ProtocolCallback callback) {
		if (async) {
			if (isGetRequest()) {
				requestGet(getUrl(), getParams(), callback);
			} else {
				requestPost(getUrl(), getParams(), callback);
			}
		} else {
			if (isGetRequest()) {
				requestGetSync(fromCache, getUrl(), getParams(), callback);
			} else {
				requestPostSync(fromCache, getUrl(), getParams(), callback);
			}
		}

	}

	/**
	 * A null protocol is filtered out, so the Observable completes without emitting anything.
	 */
	public static <T> rx.Observable<T> toObservable(PointsBaseProtocol prot, final Class<T> cls) {
		return rx.Observable.just(prot)
				.filter(new rx.functions.Func1<PointsBaseProtocol, Boolean>() {
					@Override
					public Boolean call(PointsBaseProtocol protocol) {
						return protocol != null;
					}
				})
				.map(new rx.functions.Func1<PointsBaseProtocol, T>() {
					@Override
					public T call(PointsBaseProtocol protocol) {
						ResultCallback callback = new ResultCallback();
						protocol.sendRequest(false,
								callback);
						T t = null;
						// A failed request emits null, so subscribers must handle a null value.
						if (callback.isSuccess()) {
							t = callback.parse(cls);
						}
						return t;
					}
				})
				.subscribeOn(Schedulers.io());
	}
}
