/*
 * Sends one GET for the material catalog that matches a song, using the AudioEntity's song id and
 * bpm type plus a minimum duration.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import org.json.JSONObject;

public class CatalogRequest extends BaseProtocol {
	public CatalogRequest(Context context) {
		super(context);
	}

	public void request(AudioEntity audioEntity, int minDuration,  ProtocolCallback callback){
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			if (UserSession.isLoggedIn()) {
				json.putOpt("kugouId", UserSession.getKugouId());
			}
			String albumAudioId = audioEntity.albumAudioId;
			if(TextUtils.isEmpty(albumAudioId)){
				// An empty or null id is sent as "0", so mixsongid is always present here, whereas
				// CatalogDetailRequest leaves a null id out.
				albumAudioId = "0";
			}
			json.putOpt("mixsongid", albumAudioId);
			json.putOpt("minDuration", minDuration);
			// bpm is taken from the entity's getBpm_type() rather than from a separate parameter.
			json.putOpt("bpm", audioEntity.getBpm_type());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/catalog";
		requestGet(url, json, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_CATALOG;
	}
}
