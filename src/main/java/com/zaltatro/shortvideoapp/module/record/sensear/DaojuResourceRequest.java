/*
 * Fetches the prop resource list with a GET to a fixed absolute URL. setNeedBaseUrl(false) is set
 * in the constructor, and the config key is SV_DAOJU_RESOURCE.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.ConfigKeys;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.cache.CacheRequest;

public class DaojuResourceRequest extends BaseProtocol {

  private static final String HOST = "http://api.example";
  private static final String URL = HOST + "/mfx-shortvideo/record/daoju/resource";

  public DaojuResourceRequest(Context context) {
    super(context);
    setNeedBaseUrl(false);
  }

  public void requestResourceList(ProtocolCallback callback) {
    // The caller's callback is wrapped in a CacheRequest under the key "sv_daoju_list_release",
    // with the true flag passed as given.
    super.requestGet(URL, null, new CacheRequest(callback, "sv_daoju_list_release", true));
  }

  @Override
  protected FxConfigKey getConfigKey() {
    return ConfigKeys.SV_DAOJU_RESOURCE;
  }
}
