/*
 * Fetches the audios of one catalog page by page with an HTTP GET, turning a page index into an
 * item offset and tagging the call with the catalog-audios config key.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class CatalogAudioRequest extends BaseProtocol {

	public CatalogAudioRequest(Context context){
		super(context);
	}

	public void loadAudios(int catalogId, int offset, int size, ProtocolCallback callback) {
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.putOpt("id", catalogId);
			// The offset argument is a page index, so page 2 with size 20 sends offset 40.
			paramsObj.putOpt("offset", offset * size);
			paramsObj.putOpt("size", size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setNeedBaseUrl(false);
		super.requestGet("http://shortvideo.example/mfx-shortvideo/kadian/catalog/audios", paramsObj, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.CATALOG_AUDIOS;
	}
}
