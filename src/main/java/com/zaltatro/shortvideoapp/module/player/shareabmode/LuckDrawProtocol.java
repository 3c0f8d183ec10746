/*
 * Requests a luck-draw result for the share_excitation module; the caller's callback gets the
 * reply, which ShareRewardDialog.drawVipPrize parses as SvShareVipEntity.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取抽奖信息协议
 */
public class LuckDrawProtocol extends BaseProtocol {

	public LuckDrawProtocol(Context context) {
		super(context);
		setNeedBaseUrl(false);
	}

	/**
	 * Only the module name goes in the request body; no user or video argument is sent.
	 */
	public void requestLuckDraw(ProtocolCallback callback) {
		JSONObject args = new JSONObject();
		try {
			args.putOpt("module", "share_excitation");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.request("http://api.video.example/mfx-shortvideo/luckdraw/do", args, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.LUCK_DRAW_DO;
	}

}
