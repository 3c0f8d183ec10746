/*
 * Points query request: a GET to the URL read from the points query config key, with its
 * parameters filled through the PointsBaseProtocol helpers.
 */
package com.zaltatro.shortvideoapp.module.points.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class PointsQueryProtocol extends PointsBaseProtocol {
	public PointsQueryProtocol(Context context) {
		super(context);
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString(getConfigKey());
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.POINTS_QUERY_URL;
	}

	@Override
	public boolean isGetRequest() {
		return true;
	}
}
