/*
 * Loads the catalog list for a named module with one GET, and lets the caller choose whether a
 * cached reply may be used.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONObject;

public class ModuleCatalogRequest extends BaseProtocol {

	public ModuleCatalogRequest(Context context) {
		super(context);
	}

	public void loadCatalogs(boolean useCache, String module, ProtocolCallback protocolCallback) {
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObj.putOpt("module", module);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setNeedBaseUrl(false);
		// useCache is inverted before it reaches requestGet, so passing true hands false to the
		// base call and passing false hands it true.
		super.requestGet(!useCache, "http://shortvideo.example/mfx-shortvideo/kadian/catalogs", paramsObj, protocolCallback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.CATALOGS;
	}
}
