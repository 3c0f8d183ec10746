/*
 * Points submit request: a POST to the URL read from the points submit config key, with its
 * parameters filled through the PointsBaseProtocol helpers before sending.
 */
package com.zaltatro.shortvideoapp.module.points.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class PointsSubmitProtocol extends PointsBaseProtocol {

	public PointsSubmitProtocol(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString(getConfigKey());
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.POINTS_SUBMIT_URL;
	}

	@Override
	public boolean isGetRequest() {
		return false;
	}
}
