/*
 * Claims or gives up a luck-draw prize on the server. doAward sends the award id and a 1/0 cancel
 * flag in a JSON body through BaseProtocol, with a callback that only logs a successful reply.
 * getConfigKey supplies the key the base class uses for this request.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领奖
 */
public class DoAwardProtocol extends BaseProtocol {

	public DoAwardProtocol(Context context) {
		super(context);
		setNeedBaseUrl(false);
	}

	/**
	 * ShareRewardDialog passes isCancel true when the user confirms giving up the prize, and false
	 * once a PhoneCode event arrives on the bind-phone dialog.
	 */
	public void doAward(long prizeId, boolean isCancel) {
		JSONObject args = new JSONObject();
		try {
			args.putOpt("award_id", prizeId);
			args.putOpt("cancel", isCancel ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.request("http://api.video.example/mfx-shortvideo/luckdraw/do_award", args, new ProtocolCallback() {
			@Override
			public void onSuccess(String s) {
				if (Logger.LOG_ENABLED) {
					Logger.debug("onSuccess: " + s);
				}
			}

			@Override
			public void onNetworkError() {
				// A lost connection is routed into onFail with code 600001, so it is handled the
				// same way as a server failure.
				this.onFail(600001, "当前没有网络,请检查网络设置");
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {

			}
		});
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.LUCK_DRAW_DO_AWARD;
	}
}
