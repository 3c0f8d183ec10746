/*
 * Builds GET requests that look up several materials at once by video id. The ids come either from
 * a ready list or from selected segments, which requestBySegments turns into ids before delegating
 * to request.
 */
package com.zaltatro.svmontage.material.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BatchQueryRequest extends BaseProtocol {
	public BatchQueryRequest(Context context) {
		super(context);
	}

	public void request(List<String> ids, ProtocolCallback callback){
		setNeedBaseUrl(false);
		JSONObject json = new JSONObject();
		try {
			StringBuilder sb = new StringBuilder();
			for (String id : ids) {
				sb.append(id).append(",");
			}
			// Drops the trailing comma, so ids a and b become "a,b"; with an empty list this
			// throws, the catch absorbs it, and no videoIds value is set.
			sb.deleteCharAt(sb.length() - 1);
			json.putOpt("videoIds", sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = "http://api.example/shortvideo/chuanchuan/material/query/batch";
		requestGet(url, json, callback);
	}

	public void requestBySegments(List<AudioSegementEntity> selectedDatas, ProtocolCallback callback) {
		// A null list returns without sending anything, so the callback is never called.
		if(selectedDatas == null){
			return;
		}
		List<String> ids = new ArrayList<>();
		for (AudioSegementEntity selectedData : selectedDatas) {
			VideoMaterialEntity material = selectedData.mMaterial;
			// Segments with no material or an empty videoId are skipped instead of being sent as
			// blanks.
			if(material == null || TextUtils.isEmpty(material.videoId)){
				continue;
			}
			ids.add(material.videoId);
		}
		request(ids, callback);
	}

	@Override
	protected FxConfigKey getConfigKey() {
		return ConfigKeys.MATERIAL_QUERY_BATCH;
	}
}
