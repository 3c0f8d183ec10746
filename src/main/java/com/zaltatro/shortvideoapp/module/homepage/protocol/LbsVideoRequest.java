/*
 * Fetches one page of location-based videos with a GET whose parameters come from the setters plus
 * session and device data. Callers set area, city, longitude and latitude before requestPage.
 * Codes left unset are sent as empty strings, and unset coordinates as "0.0".
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.PagedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LbsVideoRequest extends BaseProtocol implements PagedRequest{

	public LbsVideoRequest(Context context) {
		super(context);
	}

	private String areaCode = "";
	private String cityCode = "";
	private double lon;
	private double lat;

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setLon(double lon){
		this.lon = lon;
	}

	public void setLat(double lat){
		this.lat = lat;
	}

	@Override
	public void requestPage(boolean isLoadMore, int startPage, int pageSize,
			ProtocolCallback callback) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("page", startPage);
			postParams.put("area_code", areaCode);
			postParams.put("city_code", cityCode);
			// Coordinates are sent as String.valueOf text rather than numbers; for example, 116.4
			// becomes "116.4".
			postParams.put("lon", String.valueOf(lon));
			postParams.put("lat", String.valueOf(lat));
			// The pid key is added only for a positive session id, so a value of 0 or less leaves
			// it out of the parameters.
			if(UserSession.getKugouId() > 0){
				postParams.put("pid", UserSession.getKugouId());
			}
			postParams.put("device", this.getDeviceId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setNeedBaseUrl(false);
		super.requestGet("http://api.example/mfx-shortvideo/video/lbs", postParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.VIDEO_LBS;
	}
	
}
