/*
 * Sends the request that asks whether an album audio has beat data, under the HAS_BEATS config
 * key.
 */
package com.zaltatro.fanxing.core.common.base;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与音频卡点相关协议
 */
public class BeatsProtocol extends BaseProtocol
{

    public BeatsProtocol(Context context)
    {
        super(context);
    }

    /**
     * 查询音频是否有卡点数据
     */
    public void requestHasBeats(String albumAudioId, BaseProtocol.ProtocolCallback callback)
    {
        JSONObject params = new JSONObject();
        try
        {
            // putOpt skips a null id, so the request then carries no album_audio_id.
            params.putOpt("album_audio_id", albumAudioId);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Set before requestGet because the address passed below is already a complete one.
        setNeedBaseUrl(false);
        super.requestGet("http://acshow.service.example/mfx-shortvideo/audio/has-beats", params, callback);
    }

    @Override
    protected FxConfigKey getConfigKey()
    {
        return ConfigKeys.HAS_BEATS;
    }

}
