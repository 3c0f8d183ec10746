package com.zaltatro.fanxing.core.protocol.beat;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

import org.json.JSONObject;

/** The beat-sync (kadian) tabs: a list of BeatEntity. */
public class KadianTabProtocol extends BaseProtocol {

    public static final String URL = "http://acshow.service.example/mfx-shortvideo/kadian/tab/list";

    public KadianTabProtocol(Context context) {
        super(context);
    }

    public void requestKadianTab(ProtocolCallback callback) {
        setNeedBaseUrl(false);
        requestGet(URL, new JSONObject(), callback);
    }
}
