/*
 * Posts page, size and the session pid for recommended users and hands the callback straight to
 * requestPost, with no timing or wrapping.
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

public class RecommendUserRequest extends BaseProtocol implements PagedRequest{

	public RecommendUserRequest(Context context) {
		super(context);
	}

	@Override
	public void requestPage(boolean isLoadMore, int startPage, int pageSize,
			ProtocolCallback callback) {
		JSONObject postParams = new JSONObject();
		try {
			postParams.put("page", startPage);
			postParams.put("size", pageSize);
			// Unlike LbsVideoRequest, pid is sent even when the session id is 0 or negative.
			postParams.put("pid", UserSession.getKugouId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setNeedBaseUrl(false);
		super.requestPost("http://api.example/mfx-shortvideo/user/recommend", postParams, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.USER_RECOMMEND;
	}
	
}
