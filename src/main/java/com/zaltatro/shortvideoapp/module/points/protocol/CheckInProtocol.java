/*
 * Builds the check-in request for the points service. The URL is read from the check-in config
 * entry and the request is sent as a POST. addCheckInParams stores the check-in date and then adds
 * the common parameters.
 */
package com.zaltatro.shortvideoapp.module.points.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;

public class CheckInProtocol extends PointsBaseProtocol {

	public CheckInProtocol(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString(getConfigKey());
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.POINTS_CHECK_IN_URL;
	}

	@Override
	public boolean isGetRequest() {
		return false;
	}

	/**
	 * A JSON failure on the date is only printed and the common parameters are still added. The
	 * result is this same protocol, so calls can be chained.
	 */
	public PointsBaseProtocol addCheckInParams(long kugouId, long checkInDate) {
		try {
			params.putOpt("checkInDate", checkInDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addCommonParams(kugouId);
	}
}
