/*
 * Sends JSON requests to the server and turns each response into a call on a ProtocolCallback
 * subclass. A public request entry point resolves the URL in a fixed order: first the configured
 * URL for getConfigKey(), then the given path, then the key's default. Paths containing "/cdn/" go
 * out as GET and all others as POST, with the work queued on sCacheExecutor unless a Sync variant
 * runs it on the caller's thread. Each request gets a ResponseHandler that reads the code/data
 * envelope, saves good data in the static diskCache and reports to the callback. Delivery runs
 * inline or is posted through sUiHandler, depending on the async flag. The nested handler classes
 * turn the data string into a JSON object, a typed list or a typed object before handing it to
 * subclass code.
 */
package com.zaltatro.fanxing.core.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.modul.user.model.ErrorInfo;
import com.zaltatro.fanxing.core.modul.user.session.UserCoinManager;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.ack.retry.AckRetryManager;
import com.zaltatro.fanxing.core.common.error.ErrorDispatcher;
import com.zaltatro.fanxing.core.protocol.config.StartConfigProtocol;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;
import cz.msebera.android.httpclient.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseProtocol extends AbstractProtocol {

    /**
     * Static, so every protocol instance reads and writes the same store. The first constructor
     * that gets a non-null context creates it. If opening fails it stays null, every cache read
     * then reports no data, and every save does nothing.
     */
    private static DiskCache diskCache = null;
    /**
     * When true, callbacks run directly on the thread that handles the response. When false, they
     * are posted through sUiHandler.
     */
    private boolean isAsyncResponse = false;
    /**
     * When true, good network responses are saved under getCacheKey(url, args) so that a later
     * fromCache request can read them back.
     */
    private boolean isEnableCacheData = false;
    private boolean isService;

    private String baseUrl;

    private String tag;
    /**
     * Read by ResponseHandler before it delivers success or failure. It does not stop onFinish.
     */
    private boolean canceled;

    /**
     * Copied into each ResponseHandler when the request is sent. When set, success means "status"
     * is 1 instead of "code" being 0.
     */
    private boolean useStatusForParse = false; //是否用status解析数据结构
    /**
     * Even when this is true, the base is not added to absolute http(s) URLs or to a path equal to
     * the configured URL (see getFinalUrl).
     */
    private boolean isNeedBaseUrl = true; //是否在url之前加上baseurl

    /**
     * No disk caching, and callbacks are posted through sUiHandler.
     */
    public BaseProtocol(Context context) {
        this(context, false, false);
    }

    /**
     * Registers under the context's tag when the context provides one, so ProtocolRegistry can
     * track the request until notifyFinish removes it. The shared disk cache is also opened here
     * on first use.
     */
    public BaseProtocol(Context context, boolean isEnableCacheData, boolean isAsyncResponse) {
        if (context instanceof TagProvider) {
            tag = ((TagProvider) context).getTag();
            ProtocolRegistry.getInstance().register(this, tag);
        }
        if (context != null) {
            context = context.getApplicationContext();
        }
        this.isEnableCacheData = isEnableCacheData;
        this.isAsyncResponse = isAsyncResponse;
        // The class lock makes sure that concurrent constructors open the shared cache only once.
        // If an earlier attempt left it null, a later constructor tries again.
        synchronized (BaseProtocol.class) {
            if (context != null && diskCache == null) {
                File cacheDir = FileUtils2.getDiskCacheDir(context, "protocol");
                if (cacheDir != null) {
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    } else {
                        // A plain file sitting at the cache path is deleted so that a directory
                        // can be made in its place.
                        if (cacheDir.isFile()) {
                            cacheDir.delete();
                        }
                        cacheDir.mkdirs();
                    }
                    try {
                        // Version 1, with a size limit of 15 * 1024 * 1024 = 15,728,640 bytes.
                        diskCache = DiskCache.open(cacheDir, 1, 15 * 1024 * 1024);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Example: "/cdn/room/list" is sent as GET. "/room/list", an empty path and a null path are
     * all sent as POST.
     */
    protected static boolean isGetMethod(String path) {
        return !TextUtils.isEmpty(path) && path.contains("/cdn/");
    }

    public void setAsyncResponse(boolean isAsyncResponse) {
        this.isAsyncResponse = isAsyncResponse;
    }

    public void setEnableCacheData(boolean isEnableCacheData) {
        this.isEnableCacheData = isEnableCacheData;
    }

    /**
     * 协议请求，路径在子类中指定，由本方法根据路径自动选择POST及GET，敬请注意
     *
     * @param path
     * @param args
     * @param callback
     */
    protected void request(String path, JSONObject args, ProtocolCallback callback) {
        request(false, path, args, callback);
    }

    /**
     * Chooses the transport only from the path as given, before any configured URL replaces it.
     */
    protected void request(boolean fromCache, final String path, final JSONObject args, final ProtocolCallback callback) {
        if (isGetMethod(path)) {
            requestGet(fromCache, path, args, callback);
        } else {
            requestPost(fromCache, path, args, callback);
        }
    }

    protected void requestPost(final String path, final JSONObject args, final ProtocolCallback callback) {
        requestPost(false, path, args, callback);
    }

    protected void requestPost(final boolean fromCache, final String path, final JSONObject args, final ProtocolCallback callback) {
        // The flags are read now, so a setter called after queuing does not change this request.
        final boolean isCacheData = isEnableCacheData;
        final boolean isAsync = isAsyncResponse;
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkConfig();
                String url = path;
                if (getConfigKey() != null) {
                    String configPath = BaseProtocol.this.getConfigUrl(getConfigKey());
                    if (!TextUtils.isEmpty(configPath)) {
                        url = configPath;
                    }
                }
                // Neither the config nor the caller gives an address: the key's default one.
                if (TextUtils.isEmpty(url)) {
                    url = ConfigKeys.defaultUrl(getConfigKey());
                }
                // The cache key here is built from the same resolved URL that requestPostInternal
                // uses before the base is added. A fromCache call therefore finds what an earlier
                // cached network call saved.
                if (!fromCache) {
                    requestPostInternal(isCacheData, isAsync, url, args, callback);
                } else {
                    String key = getCacheKey(url, args);
                    requestCacheData(key, callback);
                }
            }
        });

    }

    /**
     * Runs on the caller's thread instead of sCacheExecutor. setAsyncResponse(true) stays set on
     * the instance, so later requests on it also deliver callbacks inline.
     */
    protected void requestPostSync(final boolean fromCache, final String path, final JSONObject args, final ProtocolCallback callback) {
        setAsyncResponse(true);
        final boolean isCacheData = isEnableCacheData;
        final boolean isAsync = isAsyncResponse;
        checkConfig();
        if (!fromCache) {
            String url = path;
            // Like requestPost: the configured URL only when there is one, else the path, else
            // the key's default.
            if (getConfigKey() != null && !TextUtils.isEmpty(getConfigUrl(getConfigKey()))) {
                url = BaseProtocol.this.getConfigUrl(getConfigKey());
            }
            if (TextUtils.isEmpty(url)) {
                url = ConfigKeys.defaultUrl(getConfigKey());
            }
            requestPostInternal(isCacheData, isAsync, url, args, callback);
        } else {
            // When a key is set, the configured URL is used exactly as returned for the cache key,
            // with no fallback to the path or to the default.
            String configPath = path;
            if (getConfigKey() != null) {
                configPath = BaseProtocol.this.getConfigUrl(getConfigKey());
            }
            String key = getCacheKey(configPath, args);
            requestCacheData(key, callback);
        }

    }

    /**
     * The GET counterpart of requestPostSync. It also runs on the caller's thread and leaves the
     * instance set to deliver callbacks inline.
     */
    protected void requestGetSync(final boolean fromCache, final String path, final JSONObject args, final ProtocolCallback callback) {
        setAsyncResponse(true);
        final boolean isCacheData = isEnableCacheData;
        final boolean isAsync = isAsyncResponse;
        checkConfig();
        if (!fromCache) {
            String url = getConfigUrl(getConfigKey());
            if (TextUtils.isEmpty(url)) {
                url = path;
            }
            if (TextUtils.isEmpty(url)) {
                url = ConfigKeys.defaultUrl(getConfigKey());
            }
            requestGetInternal(isCacheData, isAsync, url, args, callback);
        } else {
            String configPath = path;
            if (getConfigKey() != null) {
                configPath = BaseProtocol.this.getConfigUrl(getConfigKey());
            }
            String key = getCacheKey(configPath, args);
            requestCacheData(key, callback);
        }

    }

    protected void requestGet(final String path, final JSONObject args, final ProtocolCallback callback) {
        requestGet(false, path, args, callback);
    }

    /**
     * Resolves the URL on sCacheExecutor in the same order as requestPost, then either sends the
     * request or reads the cache.
     */
    protected void requestGet(final boolean fromCache, final String path, final JSONObject args, final ProtocolCallback callback) {
        final boolean isCacheData = isEnableCacheData;
        final boolean isAsync = isAsyncResponse;
        sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                checkConfig();
                if (!fromCache) {
                    String url = getConfigUrl(getConfigKey());
                    if (TextUtils.isEmpty(url)) {
                        url = path;
                    }
                    if (TextUtils.isEmpty(url)) {
                        url = ConfigKeys.defaultUrl(getConfigKey());
                    }
                    requestGetInternal(isCacheData, isAsync, url, args, callback);
                } else {
                    String configPath = path;
                    if (getConfigKey() != null) {
                        configPath = BaseProtocol.this.getConfigUrl(getConfigKey());
                    }
                    String key = getCacheKey(configPath, args);
                    requestCacheData(key, callback);
                }
            }
        });
    }

    /**
     * Builds a query-string URL, then sends it. If the network is down, checkNetwork has already
     * called onNetworkError and onFinish, so this method just returns.
     */
    private void requestGetInternal(boolean isCacheData, boolean isAsyncResponse, String path, final JSONObject args, final ProtocolCallback callback) {
        if (!checkNetwork(callback, isAsyncResponse)) {
            return;
        }

        // The key is built from the path before the base URL is added, so it matches the key used
        // by the fromCache branch.
        String key = isCacheData ? getCacheKey(path, args) : null;
        // The signed body from RequestSigner becomes the query string.
        String params = buildGetParams(args);

        checkBaseUrl();
        String urlPath = getFinalUrl(path);
        // An empty final URL returns here without calling any callback method, so onFinish is not
        // called on this path.
        if (TextUtils.isEmpty(urlPath)) {
            return;
        }

        String url;
        if (urlPath.contains("?")) {
            if (urlPath.endsWith("&")) {
                url = urlPath + params;
            } else {
                url = urlPath + "&" + params;
            }
        } else {
            url = urlPath + "?" + params;
        }
        AckRetryManager.getInstance().addUrl(url);
        Logger.info("protocol url = " + url);
        ResponseHandler responseHandler = new ResponseHandler(key, isAsyncResponse, url, callback, this);
        responseHandler.setUseStatusForParse(useStatusForParse);
        HttpRequests.getDefault(url,
                responseHandler);
    }


    /**
     * The POST counterpart of requestGetInternal. The args go into RequestParams from
     * RequestSigner instead of into the URL.
     */
    private void requestPostInternal(boolean isCacheData, boolean isAsyncResponse, String path, final JSONObject args, final ProtocolCallback callback) {
        if (!checkNetwork(callback, isAsyncResponse)) {
            return;
        }

        // Computed before path is rewritten on the next line, so the key never includes the base
        // URL.
        String key = isCacheData ? getCacheKey(path, args) : null;

        checkBaseUrl();
        String url = path = getFinalUrl(path);
        AckRetryManager.getInstance().addUrl(url);
        RequestParams params = buildPostEntity(args);

        // The same header array is sent with the request and stored on the handler.
        Header[] headers = new Header[]{new BasicHeader("reqNo", ScreenUtils.getRequestNo())};
        ResponseHandler responseHandler = new ResponseHandler(key, isAsyncResponse, url, callback, this);
        responseHandler.setRequestHeaders(headers);
        responseHandler.setUseStatusForParse(useStatusForParse);
        // Only protocols that implement ConfigListener cause UserCoinManager.refresh() after a
        // response.
        responseHandler.setMutable(this instanceof ConfigListener);
        HttpRequests.getWithHeaders(null, url, headers, params,
                responseHandler);
    }

    /**
     * Reads the disk entry on the current thread and answers from it without any network call.
     * onFinish always follows the single success or failure call.
     */
    private void requestCacheData(String key, final ProtocolCallback callback) {
        final DiskCache.CacheEntry cacheData = getCache(key);
        // An entry with an empty value counts as missing.
        final boolean noCache = cacheData == null || TextUtils.isEmpty(cacheData.value);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (noCache) {
                    // A miss is reported as code 400099, type "E4", with fromCache set to true.
                    callback.onFail(400099, "E4", "no cache!", null, true);
                } else {
                    callback.onSuccess(cacheData.value, cacheData.lastModified, true);
                }
                callback.onFinish();
            }
        };
        // Uses the field's current value, not the snapshot taken when the request was queued.
        if (isAsyncResponse) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    private void checkBaseUrl() {
        if (isService) {
            baseUrl = ServerUrls.getServiceUrl();
        } else {
            if (this instanceof StartConfigProtocol) {
                baseUrl = ServerUrls.getMainUrl();
            } else {
                baseUrl = ServiceConfig.getServiceBaseUrl();
            }
            if (!baseUrl.endsWith("mfx")) {
                if (baseUrl.endsWith("/")) {
                    baseUrl += "mfx";
                } else {
                    baseUrl += "/mfx";
                }
            }
        }
    }

    /**
     * A path equal to the configured URL is already absolute, so the base URL is not prepended;
     * other relative paths get the base URL. Debug builds also swap the production host for the
     * staging host. When a config key is set, getConfigUrl must not return null here.
     */
    private String getFinalUrl(String path) {
        if (getConfigKey() == null || TextUtils.isEmpty(path) || !getConfigUrl(getConfigKey()).equals(path)) {
            if (Logger.isDebug) {
                path = path.replace("live.service.example", "staging.live.service.example");
            }
            // An absolute address already names its host; a relative one needs the base.
            if (isNeedBaseUrl && !isAbsoluteUrl(path)) {
                path = baseUrl + path;
            }
        } else {
            if (Logger.isDebug) {
                path = path.replace("live.service.example", "staging.live.service.example");
            }
        }
        return path;
    }

    private static boolean isAbsoluteUrl(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    public void setNeedBaseUrl(boolean needBaseUrl) {
        isNeedBaseUrl = needBaseUrl;
    }

    /**
     * When there is no network, the callback (if any) gets onNetworkError followed by onFinish,
     * inline or posted according to isAsyncResponse. The return value tells the caller whether to
     * go on with the request.
     */
    protected boolean checkNetwork(final ProtocolCallback callback, boolean isAsyncResponse) {
        boolean available = AppGlobal.isNetworkAvailable();
        if (!available) {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onNetworkError();
                        callback.onFinish();
                    }
                };
                if (isAsyncResponse) {
                    runnable.run();
                } else {
                    post(runnable);
                }
            }
        }
        return available;
    }

    /**
     * Returns null when the shared cache was never opened.
     */
    public static DiskCache.CacheEntry getCache(String key) {
        if (diskCache == null) {
            return null;
        }
        return diskCache.get(key);
    }

    /**
     * An empty value is never stored, so an earlier entry is kept.
     */
    public static void saveCache(String key, String value) {
        if (diskCache == null) {
            return;
        }
        if (!TextUtils.isEmpty(value))
            diskCache.put(key, value);
    }

    /**
     * Example: url "/room/list" with args {"page":1} hashes "/room/list@{"page":1}". Null args
     * hash "/room/list@". The same URL with different args gives a different key.
     */
    protected static String getCacheKey(String url, JSONObject args) {
        String argsString = "";
        if (args != null) {
            argsString = args.toString();
        }
        String value = url + "@" + argsString;
        return Md5Utils.md5(value);
    }

    protected int getVersion() {
        return RequestSigner.getAppVersion();
    }

    protected String getDeviceId() {
        return RequestSigner.getDeviceId();
    }

    private RequestParams buildPostEntity(JSONObject jsonBody) {
        return RequestSigner.buildRequestParams(jsonBody);
    }

    private String buildGetParams(JSONObject jsonBody) {
        return RequestSigner.buildSignedBody(jsonBody);
    }

    /**
     * The only path to sUiHandler used for callback delivery in this class.
     */
    private static void post(Runnable runnable) {
        sUiHandler.post(runnable);
    }

    protected String getConfigUrl(FxConfigKey key) {
        return ConfigManager.getInstance().getString(key);
    }

    /**
     * Subclasses return a key to bind a config entry. With null, requestPost skips the config
     * lookup and checkConfig does nothing.
     */
    protected FxConfigKey getConfigKey() {
        return null;
    }

    /**
     * Runs before any config URL is read, on whatever thread started the request.
     */
    private void checkConfig() {
        FxConfigKey configKey = getConfigKey();
        if (configKey != null) {
            ConfigManager.getInstance().checkPrepared();
        }
    }

    /**
     * Codes the client gives for network failures: 100000 no network or unknown, 100001 timeout,
     * 100002 unknown host, 100003 connection refused.
     */
    public static boolean isNetworkError(Integer code) {
        return code != null && code >= 100000 && code <= 100003;
    }

    /**
     * Returns true only for these three values. ResponseHandler does not use this method: it
     * decides success by code 0 or status 1.
     */
    public static boolean isSuccessCode(int code) {
        return code == 200000 || code == 1100008 || code == -111114;
    }


    /**
     * Turns one HTTP result into exactly one of onSuccess, onFail or no delivery when the request
     * is canceled. onFinish is then called through notifyFinish.
     */
    private static class ResponseHandler extends TextHttpResponseHandler {

        private ProtocolCallback callback;
        private String cacheKey;
        private boolean asyncResponse;
        private String requestUrl;

        /**
         * Held weakly so that a pending response does not keep the protocol alive. Once it is
         * collected, the cancel checks are skipped and delivery still happens.
         */
        private WeakReference<BaseProtocol> protocolRef;
        private boolean useStatusForParse = false;
        private boolean mutable;

        public ResponseHandler(String cacheKey, boolean asyncResponse, String requestUrl, ProtocolCallback callback, BaseProtocol protocol) {
            // Synchronous mode makes the library call this handler on the thread that ran the
            // request instead of posting to a Looper. Whether the callback itself is posted is
            // then decided by asyncResponse.
            setUseSynchronousMode(true);
            this.cacheKey = cacheKey;
            this.asyncResponse = asyncResponse;
            this.requestUrl = requestUrl;
            this.callback = callback;
            this.protocolRef = new WeakReference<BaseProtocol>(protocol);
        }

        public void setUseStatusForParse(boolean useStatusForParse) {
            this.useStatusForParse = useStatusForParse;
        }

        public void setMutable(boolean mutable) {
            this.mutable = mutable;
        }

        @Override
        public void onFinish() {
            notifyFinish();
        }

        /**
         * The tag is unregistered only when a callback exists, and only after onFinish has run or
         * been posted.
         */
        private void notifyFinish() {
            if (callback != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinish();
                    }
                };
                if (asyncResponse) {
                    runnable.run();
                } else {
                    post(runnable);
                }
                if (protocolRef != null && protocolRef.get() != null) {
                    BaseProtocol protocol = protocolRef.get();
                    if (!TextUtils.isEmpty(protocol.tag)) {
                        ProtocolRegistry.getInstance().unregister(protocol, protocol.tag);
                    }
                }
            }
        }

        /**
         * The data is cached before the cancel check, so a canceled request still updates the disk
         * entry.
         */
        private void handleSuccess(final String data, final long lastModiftTime) {
            // Caches only when a key exists, which means caching was enabled for the request.
            // Empty payloads such as "", "{}", "[]" and an empty count/list object are not saved,
            // so they never replace earlier cached content.
            if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(data) && !"{}".equals(data) && !"[]".equals(data) && !"{\"count\":0,\"list\":[]}".equals(data)) {
                saveCache(cacheKey, data);
            }


            if (callback != null) {
                if (protocolRef != null && protocolRef.get() != null) {
                    if (protocolRef.get().canceled) {
                        return;
                    }
                }
                Runnable runnable = new Runnable() {
                    public void run() {
                        callback.onSuccess(data, lastModiftTime, false);
                    }
                };
                if (asyncResponse) {
                    runnable.run();
                } else {
                    post(runnable);
                }

                // Called after the success has been delivered or posted. A posted callback may not
                // have run yet at this point.
                if (mutable) {
                    UserCoinManager.getInstance().refresh();
                }
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                // A 204 response with no content is reported as failure code 204, type "E3", with
                // an empty message.
                if (statusCode == 204) {
                    handleFailure(statusCode, "E3", "", null);
                    return;
                }
                JSONObject jsonObj = new JSONObject(responseString);
                // A missing "code" defaults to 200000, which is not 0, so a body without a code
                // counts as a failure.
                int code = jsonObj.optInt("code", 200000);
                boolean success = code == 0;
                if (useStatusForParse) {
                    code = jsonObj.optInt("status", 200000);
                    success = code == 1;
                }
                // Success is decided from the body alone, so a body with code 0 counts as success
                // even when the HTTP status is not 200.
                if (success) {
                    String data = jsonObj.optString("data");
                    // Example: {"code":0,"data":{"a":1},"times":123} hands "{"a":1}" and 123 to
                    // handleSuccess. Without "times", the current time is used.
                    long lastModified = jsonObj.optLong("times", System.currentTimeMillis());
                    handleSuccess(data, lastModified);
                    return;
                }
                String errorMsg = jsonObj.optString("msg");
                String errorType = "E5";
                if (statusCode != 200) { //状态码非200则返回，状态码为200则需自行判断业务逻辑
                    code = statusCode;
                    errorType = "E3"; //失败：服务器状态不是200
                } else {
                    // For these codes the message is shown or posted elsewhere, and the callback
                    // receives a null message.
                    if (code == 7) {
                        ErrorDispatcher.showError(errorMsg);
                        errorMsg = null;
                    } else if (code == 1100005) {
                        ErrorDispatcher.showNotice(errorMsg);
                        errorMsg = null;
                    } else if (code == 1112030) {
                        EventBus.getDefault().post(new ErrorInfo(errorMsg));
                        errorMsg = null;
                    } else if (ErrorDispatcher.isHandledCode(code)) {
                        ErrorDispatcher.handleCode(code, errorMsg);
                        errorMsg = null;
                    } else if (ErrorDispatcher.isSpecialCode(code)) {
                        ErrorDispatcher.handleSpecialCode(code, errorMsg);
                    } else if (code == 100032046 || code == 2002 || code == 100032048 || code == 10009901 || code == 100035036 || code == 1100104) {
                        errorType = "E2"; //失败：数据错误
                    }
                }
                handleFailure(code, errorType, errorMsg, null);
            } catch (JSONException e) {
                handleFailure(200001, "E2", e.getMessage(), e); //失败：解析异常
            } catch (OutOfMemoryError tr) {
                handleFailure(400002, "E4", tr.getMessage(), tr); //失败：内存不足
                System.gc();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            String errorType = "E1";
            String message;
            int code;
            // With no throwable, the result is code 100000 and an empty message.
            if (throwable == null) {
                code = 100000;
                message = "";
            } else {
                String throwMsg = throwable.getMessage();
                if (throwable instanceof ConnectTimeoutException
                        || throwable instanceof SocketTimeoutException) {
                    message = "请求超时";
                    code = 100001;
                } else if (throwable instanceof HttpResponseException) {
                    message = "连接服务器失败,请稍候再试";
                    code = statusCode;
                    errorType = "E3"; //失败：服务器状态不是200
                } else if (throwable instanceof HttpHostConnectException) {
                    message = "连接服务器失败,请稍候再试";
                    code = 100003;
                } else if (throwable instanceof UnknownHostException
                        || (throwMsg != null && throwMsg.contains("UnknownHostException"))) {
                    message = "连接服务器失败,请稍候再试";
                    code = 100002;
                } else {
                    message = "";
                    code = 100000;
                }
            }
            handleFailure(code, errorType, message, throwable);
        }

        /**
         * Mirrors handleSuccess: it returns early for a canceled request and otherwise delivers
         * inline or through sUiHandler.
         */
        private void handleFailure(final Integer errorCode, final String errorType, final String errorMessage, final Throwable throwable) {
            if (callback != null) {
                if (protocolRef != null && protocolRef.get() != null) {
                    if (protocolRef.get().canceled) {
                        return;
                    }
                }
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(errorCode, errorType, errorMessage, throwable, false);
                    }
                };
                if (asyncResponse) {
                    runnable.run();
                } else {
                    post(runnable);
                }
                if (mutable) {
                    // The coin refresh runs only for ConfigListener protocols, and only when the
                    // message contains this exact phrase. A null message never triggers it.
                    if (errorMessage != null && errorMessage.contains("星币不足")) {
                        UserCoinManager.getInstance().refresh();
                    }
                }
            }
        }
    }

    /**
     * Base for every request callback. The package-private overloads record where a result came
     * from and then call the public abstract methods that subclasses implement.
     */
    public static abstract class ProtocolCallback {
        volatile boolean isFromDisasterRecovery; //是否是灾备数据
        boolean fromCache;
        long lastUpdateTime;
        Throwable throwable;
        String errorType;
        String data;

        public boolean isFromCache() {
            return fromCache;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getData() {
            return data;
        }

        public String getErrorType() {
            return errorType;
        }

        public boolean isFromDisasterRecovery() {
            return isFromDisasterRecovery;
        }

        public void setFromDisasterRecovery(boolean isFromDisasterRecovery) {
            this.isFromDisasterRecovery = isFromDisasterRecovery;
        }


        public abstract void onSuccess(String string);

        /**
         * Records the timestamp and the cache origin before the data is handed on. List subclasses
         * override setSuccessData to unwrap the data first.
         */
        void onSuccess(String data, long lastModiftTime, boolean fromCache) {
            this.lastUpdateTime = lastModiftTime;
            this.fromCache = fromCache;
            setSuccessData(data);
        }

        void setSuccessData(String data) {
            onSuccess(data);
        }

        public abstract void onFail(Integer errorCode, String errorMessage);

        public abstract void onNetworkError();

        /**
         * Stores the throwable, type and origin so that the getters can read them inside the
         * two-argument onFail.
         */
        void onFail(Integer errorCode, String errorType, String errorMessage, Throwable throwable, boolean fromCache) {
            this.throwable = throwable;
            this.fromCache = fromCache;
            this.errorType = errorType;
            onFail(errorCode, errorMessage);
        }

        /**
         * Called after success, failure or network error on every path that reaches a callback,
         * including cache reads.
         */
        public void onFinish() {

        }

        /**
         * Returns true only for 1100008. Null and every other code give false.
         */
        public static boolean isShowServerErrorMessage(Integer errorCode) {
            return errorCode != null && errorCode.intValue() == 1100008;
        }
    }

    /**
     * Parses the success data as one JSON object before calling onJsonObject.
     */
    public abstract static class JsonObjectHandler extends ProtocolCallback {

        public abstract void onJsonObject(JSONObject jsonObject);

        @Override
        public final void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                // Calls the two-argument onFail directly, so errorType and throwable keep whatever
                // values they had before.
                onFail(200001, "数据异常");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                onJsonObject(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }

    }

    public abstract static class JsonArrayHandler extends ProtocolCallback {
        public abstract void onJsonArray(JSONArray jsonObject);

        @Override
        public final void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }
            try {
                JSONArray jsonObject = new JSONArray(data);
                onJsonArray(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
                onFail(200001, e.getMessage());
            }
        }

    }

    /**
     * Parses a JSON array into a list of T using Gson. T is read from the concrete subclass's
     * generic superclass.
     */
    public abstract static class ListHandler<T extends AreaInfo> extends ProtocolCallback {

        public abstract void onList(List<T> list);

        @Override
        public void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }
            Type t;
            List<T> albums = null;
            try {

                Gson gson = new Gson();
                // Works for something like new ListHandler<Room>(){...}. A subclass whose
                // superclass has no type argument throws here and ends in onFail.
                Type type = this.getClass().getGenericSuperclass();
                if (type instanceof Class<?>) {
                    throw new RuntimeException("Missing type parameter.");
                }
                ParameterizedType ptype = (ParameterizedType) type;
                t = ptype.getActualTypeArguments()[0];
                JSONArray ja = new JSONArray(data);
                albums = new ArrayList<T>(ja.length());
                // All or nothing: a non-object element or any Gson error fails the whole list with
                // 200001.
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject job = ja.getJSONObject(i);
                    String albumString = job.toString();
                    Object o = gson.fromJson(albumString, t);
                    albums.add((T) o);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
                return;
            }
            // Runs outside the try, so exceptions thrown by onList are not turned into onFail.
            onList(albums);
        }

    }

    /**
     * Parses the success data into one T. getDataClass() is tried first, then the type argument of
     * the subclass.
     */
    public abstract static class ClassObjectHandler<T extends AreaInfo> extends ProtocolCallback {

        public abstract void onObject(T t);

        /**
         * Override this when the subclass is not a direct parameterized subclass, for example when
         * a named generic class sits in between.
         */
        public Class<T> getDataClass() {
            return null;
        }

        @Override
        public final void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }
            Type t;
            T result = null;
            try {
                Gson gson = new Gson();
                Class<T> cls = getDataClass();
                if (cls == null) {
                    Type type = this.getClass().getGenericSuperclass();
                    if (type instanceof Class<?>) {
                        throw new RuntimeException("Missing type parameter.");
                    }
                    ParameterizedType ptype = (ParameterizedType) type;
                    t = ptype.getActualTypeArguments()[0];
                    result = gson.fromJson(data, t);
                } else {
                    result = gson.fromJson(data, cls);
                }

            } catch (Exception e) {
                Logger.error("FxHttp", "协议解析错误", e);
                onFail(200001, "数据异常");
                return;
            }
            onObject(result);
        }
    }

    public abstract static class CountListHandler<T extends AreaInfo> extends ListHandler<T> {
        private int count;
        private String countKey = "count";
        private String listKey = "list";

        public abstract void onCountList(int count, List<T> list);

        /**
         * Takes the count and the list text out of the envelope, then hands the list text to
         * ListHandler.onSuccess, which calls onList and in turn onCountList.
         */
        @Override
        void setSuccessData(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }

            if ("{}".equals(data)) {
                // org.json accepts unquoted keys, so "{}" becomes count 0 with an empty array.
                data = "{count:0,list:[]}";
            }
            try {
                JSONObject jobj = new JSONObject(data);
                count = jobj.optInt(countKey);

                // A missing list key gives "", which ListHandler reports as onFail with 200001.
                data = jobj.optString(listKey);
                super.onSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        @Override
        public void onSuccess(String data) {
            setSuccessData(data);
        }

        @Override
        public final void onList(List<T> list) {
            onCountList(count, list);
        }

    }

    /**
     * Like CountListHandler, but also reads hasNext, which defaults to false when absent.
     */
    public abstract static class CountHasNextListHandler<T extends AreaInfo> extends ListHandler<T> {
        private int count = 0;
        private boolean hasNext = false;
        private String countKey = "count";
        private String hasNextKey = "hasNext";
        private String listKey = "list";

        public abstract void onCountHasNextList(int count, boolean hasNext, List<T> list);

        @Override
        void setSuccessData(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }

            if ("{}".equals(data)) {
                // Turns "{}" into count 0, hasNext false and an empty list, so the required count
                // is present.
                data = "{count:0,hasNext:false,list:[]}";
            }
            try {
                JSONObject jobj = new JSONObject(data);
                // count is required here, a missing key fails the parse
                count = jobj.getInt(countKey);
                hasNext = jobj.optBoolean(hasNextKey, false);

                data = jobj.optString(listKey);
                super.onSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        @Override
        public void onSuccess(String data) {
            setSuccessData(data);
        }

        @Override
        public final void onList(List<T> list) {
            onCountHasNextList(count, hasNext, list);
        }

    }

    /**
     * Reads a boolean continuation flag and a list from the envelope. The key names can be changed
     * through the second constructor.
     */
    public abstract static class HasNextListHandler<T extends AreaInfo> extends ListHandler<T> {
        private boolean hasNext;
        private String hasNextKey = "hasNext";
        private String listKey = "list";

        public HasNextListHandler() {
            hasNextKey = "hasNext";
            listKey = "list";
        }

        /**
         * Example: new Handler("more", "items") reads {"more":true,"items":[...]}.
         */
        public HasNextListHandler(String hasNextKey, String listKey) {
            this.hasNextKey = hasNextKey;
            this.listKey = listKey;
        }

        public abstract void onHasNextList(boolean hasNext, List<T> list);

        @Override
        void setSuccessData(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }

            if ("{}".equals(data)) {
                data = "{hasNext:false,list:[]}";
            }
            try {
                JSONObject jobj = new JSONObject(data);
                hasNext = jobj.optBoolean(hasNextKey, false);

                data = jobj.optString(listKey);
                super.onSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        @Override
        public void onSuccess(String data) {
            setSuccessData(data);
        }

        @Override
        public final void onList(List<T> list) {
            onHasNextList(hasNext, list);
        }

    }

    /**
     * Reads the "hasNext" entry as a number instead of a boolean.
     */
    public abstract static class FlagListHandler<T extends AreaInfo> extends ListHandler<T> {
        private boolean flag;
        private String flagKey = "hasNext";
        private String listKey = "list";

        public abstract void onFlagList(boolean flag, List<T> list);

        @Override
        void setSuccessData(String data) {
            if (TextUtils.isEmpty(data)) {
                onFail(200001, "数据异常");
                return;
            }
            if ("{}".equals(data)) {
                data = "{hasNext:0,list:[]}";
            }
            try {
                JSONObject jobj = new JSONObject(data);
                // Example: hasNext 2 or "1" gives true, and 0 or a missing key gives false. A JSON
                // boolean is not a number to optInt, so it falls back to 0 and gives false.
                int flagInt = jobj.optInt(flagKey, 0);
                flag = flagInt > 0;

                data = jobj.optString(listKey);
                super.onSuccess(data);
            } catch (Exception e) {
                e.printStackTrace();
                onFail(200001, "数据异常");
            }
        }

        @Override
        public void onSuccess(String data) {
            setSuccessData(data);
        }

        @Override
        public final void onList(List<T> list) {
            onFlagList(flag, list);
        }

    }

    /**
     * Gson parsing into any T, with no AreaInfo bound. Every failure, including server errors,
     * reaches the single onError method.
     */
    public abstract static class GenericObjectHandler<T> extends ProtocolCallback {

        public abstract void onObject(T object);

        @Override
        public final void onSuccess(String data) {
            if (TextUtils.isEmpty(data)) {
                onError(200001, "数据异常");
                return;
            }
            Type t;
            T result = null;
            try {
                Gson gson = new Gson();
                // As in ListHandler, T comes from the direct generic superclass, so an
                // unparameterized subclass fails with 200001.
                Type type = this.getClass().getGenericSuperclass();
                if (type instanceof Class<?>) {
                    throw new RuntimeException("Missing type parameter.");
                }
                ParameterizedType ptype = (ParameterizedType) type;
                t = ptype.getActualTypeArguments()[0];
                result = gson.fromJson(data, t);
            } catch (Throwable e) {
                Logger.error("FxHttp", "协议解析错误", e);
                onError(200001, "数据异常");
                return;
            }
            onObject(result);
        }

        public abstract void onError(int errorCode, String errorMsg);

        /**
         * A null code becomes -1. Network errors still arrive separately through onNetworkError.
         */
        @Override
        public final void onFail(Integer errorCode, String errorMessage) {
            onError(errorCode == null ? -1 : errorCode.intValue(), errorMessage);
        }
    }


    /**
     * Stores the outcome in fields instead of reacting to it. The fields mean something only after
     * a callback has run.
     */
    public static class ResultCallback extends ProtocolCallback {
        private String errorMessage;
        /**
         * Stays 200 until the first failure.
         */
        public int errorCode = 200;
        private boolean success;
        private String resultData;

        @Override
        public void onSuccess(String data) {
            this.resultData = data;
            success = true;
        }

        @Override
        public void onNetworkError() {
            // A lost network is recorded as code 100000 with an empty message.
            onFail(100000, "");
        }

        @Override
        public void onFail(Integer errorCode, String errorMessage) {
            this.success = false;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return success;
        }

        /**
         * Returns the stored success data, not the field kept by ProtocolCallback.
         */
        public String getData() {
            return resultData;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Parses the stored success data with JsonUtils2 into the given type.
         */
        public <T> T parse(Type type) {
            return JsonUtils2.fromJson(resultData, type);
        }
    }
}
