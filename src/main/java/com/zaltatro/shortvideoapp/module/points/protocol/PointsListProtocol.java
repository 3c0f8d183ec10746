/*
 * Points list request: a GET to the URL stored under the points list config key, with parameters
 * added through PointsBaseProtocol before sending.
 */
package com.zaltatro.shortvideoapp.module.points.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.ConfigManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

public class PointsListProtocol extends PointsBaseProtocol {

	public PointsListProtocol(Context context) {
		super(context);
		setNeedBaseUrl(false);
	}

	@Override
	public String getUrl() {
		return ConfigManager.getInstance().getString(getConfigKey());
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.POINTS_LIST_URL;
	}

	@Override
	public boolean isGetRequest() {
		return true;
	}
}
