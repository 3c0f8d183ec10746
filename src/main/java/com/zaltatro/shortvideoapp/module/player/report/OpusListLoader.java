/*
 * Loads the next page of videos for the player from whichever feed the cached list came from, and
 * reports it through a DataLoadCallback. loadNext reads the source code, page and request details
 * from the shared PlayerCacheService and picks one private loader. Each loader's response handler
 * writes hasNext, page and sometimes the hot-list flag back into that service, then passes on a
 * list filtered against the cached opus list. Several loaders switch to the recommend feed when
 * their own feed runs dry, and some call loadNext again to skip pages that filter to nothing.
 * Network errors end with onLoadFinished, server failures with onLoadError.
 */
package com.zaltatro.shortvideoapp.module.player.report;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.opus.entity.OpusInfoEntity;
import com.zaltatro.fanxing.shortvideo.opus.protocol.UserOpusProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.CatalogVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.DailyVideoProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.GenericRequestProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.RecommendVideoProtocol;
import com.zaltatro.fanxing.shortvideo.search.protocol.SearchTypeRequest;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicDetailVideosRequest;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.FavoriteVideoRequest;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioDetailListEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioCollectionRequest;
import com.zaltatro.shortvideoapp.module.costarcollection.protocol.CostarListProtocol;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.protocol.FocusVideoV2Request;
import com.zaltatro.shortvideoapp.module.homepage.protocol.LbsVideoRequest;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.ui.VideoPagerPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据播放列表的来源加载下一页数据
 */
public class OpusListLoader {

    /**
     * Shared player state that selects the request in loadNext and is updated by the success
     * handlers, so each loadNext call continues from what the last response stored.
     */
    private PlayerCacheService cacheService;

    /**
     * The service is held as given; if it is null, loadNext returns without doing anything.
     */
    public OpusListLoader(PlayerCacheService cacheService) {
        this.cacheService = cacheService;
    }

    /**
     * Chooses the request from the cached source code; the page asked for is the stored page plus
     * one, e.g. stored page 2 requests page 3. The stored page changes only inside response
     * handlers, so two calls made before a response both ask for the same page. Codes without a
     * branch fall through to the recommend feed.
     */
    public void loadNext(final Context context, final VideoPagerPresenter.DataLoadCallback callback) {
        // With no cache service the callback is never invoked, so the caller gets neither a finish
        // nor an error signal.
        if (cacheService == null) return;
        int from = cacheService.getFrom();
        int page = cacheService.getPage();
        page = page + 1;
        String provinceCode = cacheService.getProvinceCode();
        String cityCode = cacheService.getCityCode();
        cacheService.hasNextPage();
        // Once a loader has set this flag, sources 106, 102, 108 and 129 read from the recommend
        // feed instead of their own.
        boolean requestHotList = cacheService.isRequestHotList();
        if (from == 100 || from == 123) {
            this.loadRecommend(context, page, false, callback);
        }else if (from == 101) {
            this.loadFocus(context, page, callback);
        } else if (from == 115 || from == 126) {
            // For 115 and 126 the session's own id is requested with type 0; it is cast to int
            // here and then passed where a long is expected.
            int kugouId = (int) UserSession.getKugouId();
            this.loadUserOpus(context, 0, kugouId, page, callback);
        } else if (from == 116) {
            // The cached user id is both the user whose works are requested and the value compared
            // with the session; type 0 is used only when a logged-in session has that same id,
            // otherwise type stays 1.
            int kugouId = cacheService.getUserId();
            int uid = kugouId;
            int type = 1;//每次 foType 就是判断是不是自己的页面
            if (UserSession.isLoggedIn() && UserSession.getKugouId() == uid) {
                type = 0;
            }
            this.loadUserOpus(context, type, kugouId, page, callback);
        } else if (from == 106) {
            String topic = cacheService.getTopicId();
            if (requestHotList) {
                this.loadRecommend(context, page, false, callback);
            } else {
                this.loadTopic(context, topic, page, callback);
            }
        } else if (from == 109) {
            // Source 109 always asks the topic, because the hot-list flag is not checked here even
            // after loadTopic has set it.
            String topic = cacheService.getTopicId();
            this.loadTopic(context, topic, page, callback);
        } else if (from == 102) {
            // Location and area codes are read from the cache and passed unchanged into the
            // location request.
            double longitude = cacheService.getLongitude();
            double latitude = cacheService.getLatitude();

            if (requestHotList) {
                this.loadRecommend(context, page, false, callback);
            } else {
                this.loadLbs(context, provinceCode, cityCode, longitude, latitude, page, callback);
            }
        } else if (from == 108) {

            // All audio parameters are read up front but are used only while the hot-list flag is
            // off.
            String audioId = cacheService.getAudioId();
            String userAudioId = cacheService.getUserAudioId();
            String albumAudioId = cacheService.getAlbumAudioId();
            int type = cacheService.getAudioSortType();
            int matchType = cacheService.getMatchType();
            int banzou = cacheService.getBanzou();

            if (requestHotList) {
                this.loadRecommend(context, page, false, callback);
            } else {
                this.loadAudioCollection(context, matchType, banzou, audioId, userAudioId, albumAudioId, type, page, callback);
            }
        } else if (from == 104) {
            // The daily feed takes no page number; loadDaily treats it as a single page.
            this.loadDaily(context, callback);
        } else if (from == 103) {
            int cid = cacheService.getCid();
            this.loadCatalog(context, cid, page, callback);
        } else if (from == 117 || from == 118) {
            int userId = cacheService.getUserId();
            this.loadFavorites(context, (long) userId, page, callback);
        } else if (from == 105) {
            String audioId = cacheService.getAudioId();
            this.loadCostarList(context, audioId, page, callback);
        } else if (from == 124) {
            String keyword = cacheService.getKeyword();
            this.loadSearch(context, page, keyword, callback);
        } else if (from == 110
                || from == 130 || from == 113) {
            // These sources deliver null at once, and no request is made.
            callback.onLoadSuccess(null);
        } else if (from == 129) {
            if (requestHotList) {
                this.loadRecommend(context, page, false, callback);
            } else {
                // For the generic source the request is rebuilt from the stored url, method and
                // params rather than from the page counter.
                String url = cacheService.getRequestUrl();
                Map params = cacheService.getRequestParams();
                // The stored params are copied into a new map so the cached map keeps its old
                // values; loadGenericList stores the advanced copy only after a response with new
                // items, so a failed request leaves the cached position unchanged.
                Map loadParams = new HashMap();
                loadParams.putAll(params);
                // Page-style params move one page on, e.g. "2" becomes "3"; a value that does not
                // parse gives -1 and is left as it was.
                if (loadParams.containsKey("page")) {
                    String pageString = (String) loadParams.get("page");
                    int pageNo = StringUtils.parseIntOr(pageString, -1);
                    if (pageNo > -1) {
                        pageNo++;
                        loadParams.put("page", "" + pageNo);
                    }
                } else if (loadParams.containsKey("offset") && loadParams.containsKey("size")) {
                    int offset = getIntParam(loadParams, "offset");
                    int size = getIntParam(loadParams, "size");
                    if (offset > -1 && size > -1) {
                        offset = offset + size;
                        loadParams.put("offset", "" + offset);
                    }
                }
                // The method is passed to the generic protocol; isLoadHotList decides whether a
                // missing or exhausted generic feed falls back to the recommend feed.
                String loadMethod = cacheService.getRequestType();
                boolean isHot = cacheService.isLoadHotList();
                this.loadGenericList(context, url, loadParams, loadMethod, isHot, callback);
            }
        } else {
            this.loadRecommend(context, page, false, callback);
        }
    }

    /**
     * An Integer is returned as it is and a String is parsed with -1 as the fallback; any other
     * value, including a missing key, gives -1, which the offset branch treats as unusable.
     */
    private int getIntParam(Map params, String key) {
        return params.get(key) instanceof Integer ? (Integer) params.get(key) :
                params.get(key) instanceof String ? StringUtils.parseIntOr((String) params.get(key), -1) : -1;
    }

    /**
     * Requests an arbitrary list endpoint; requestHotList says whether to switch to recommend page
     * 1 when this feed cannot continue.
     */
    private void loadGenericList(Context context, String url, Map params, String loadMethod,
                                 final boolean requestHotList,
                                 final VideoPagerPresenter.DataLoadCallback callback) {
        // Without a url or method no request is made. With the fallback allowed, the flag is set
        // and recommend page 1 is requested; otherwise the list is marked as ended.
        // onLoadError(-1, "") is sent in both cases, so with the fallback the callback can also
        // receive the recommend result afterwards.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(loadMethod)) {
            if (requestHotList) {
                cacheService.setRequestHotList(true);
                cacheService.setPage(1);
                this.loadRecommend(context, 1, false, callback);
            } else {
                cacheService.setHasNextPage(false);
            }
            if (callback != null) {
                callback.onLoadError(-1, "");
            }
            return;
        }

        GenericRequestProtocol protocol = new GenericRequestProtocol(context);
        // The handler is built with the keys "hasNext" and "list".
        protocol.request(url, params, loadMethod, new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                // A network error ends the load with onLoadFinished instead of an error and leaves
                // the cached state untouched.
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                // Only code 200001 changes state, switching to the recommend feed or ending the
                // list; every failure, that one included, is still reported through onLoadError.
                if (code.equals(200001)) {
                    if (requestHotList) {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(1);
                        OpusListLoader.this.loadRecommend(context, 1, false, callback);
                    } else {
                        cacheService.setHasNextPage(false);
                    }
                }
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                // hasNext is stored before filtering, so the flag follows the server even when
                // every item is filtered out.
                cacheService.setHasNextPage(hasNext);
                ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                // Entries with an empty id are removed through the iterator, which lets the list
                // shrink while it is being walked.
                Iterator<OpusInfo> it = list.iterator();
                while (it.hasNext()) {
                    OpusInfo opusInfo = it.next();
                    if (TextUtils.isEmpty(opusInfo.id)) {
                        it.remove();
                    }
                }
                // If nothing new is left: with the fallback, the recommend feed starts at page 1;
                // otherwise the list is ended and the empty list is delivered.
                if (list.isEmpty()) {
                    if (requestHotList) {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(1);
                        OpusListLoader.this.loadRecommend(context, 1, false, callback);
                    } else {
                        cacheService.setHasNextPage(false);
                        callback.onLoadSuccess(list);
                    }
                } else {
                    // On the last page with the fallback allowed, the flag is set and the page is
                    // stored as 0, so the next loadNext asks the recommend feed for page 0 + 1 =
                    // 1; this batch is still delivered.
                    if (!hasNext && requestHotList) {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(0);
                    }
                    // The advanced params become the stored ones only here, so the next call moves
                    // on from this response.
                    cacheService.setRequestParams(params);
                    callback.onLoadSuccess(list);
                }
            }
        });
    }

    /**
     * Loads the costar list for an audio id, with 30 passed as the size. If a filtered batch is
     * empty but more pages exist, this page is stored and loadNext is called again, which asks for
     * the following page; e.g. page 4 filtering to nothing leads to a request for page 5. If no
     * more pages exist, the empty list is delivered.
     */
    private void loadCostarList(Context context, String audioId, final int page,
                                final VideoPagerPresenter.DataLoadCallback callback) {
        CostarListProtocol protocol = new CostarListProtocol(context);
        protocol.requestCostarVideos(audioId, page, 30,
                new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
                    @Override
                    public void onNetworkError() {
                        if (callback != null) {
                            callback.onLoadFinished();
                        }
                    }

                    @Override
                    public void onFail(Integer code, String msg) {
                        if (callback != null) {
                            callback.onLoadError(code, msg);
                        }
                    }

                    @Override
                    public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                        cacheService.setHasNextPage(hasNext);
                        cacheService.setPage(page);
                        ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                        List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                        if (list.isEmpty()) {
                            if (hasNext) {
                                OpusListLoader.this.loadNext(context, callback);
                            } else {
                                callback.onLoadSuccess(list);
                            }
                        } else {
                            callback.onLoadSuccess(list);
                        }
                    }
                });
    }

    /**
     * Loads a user's favorites with 30 as the size. hasNext and page are stored before delivery,
     * and a batch that filters to nothing is still delivered as an empty list, with no retry.
     */
    private void loadFavorites(final Context context, final long userId, final int page,
                               final VideoPagerPresenter.DataLoadCallback callback) {
        FavoriteVideoRequest protocol = new FavoriteVideoRequest(context);
        protocol.fetchFavorites(userId, page, 30, new BaseProtocol.GenericObjectHandler<OpusListEntity>() {
            @Override
            public void onObject(OpusListEntity result) {
                List<OpusInfo> list = result.getList();
                cacheService.setHasNextPage(result.isHasNext());
                cacheService.setPage(page);

                if (callback != null) {
                    ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                    List<OpusInfo> temp = ScreenUtils.filterDuplicates(opusList, list);
                    callback.onLoadSuccess(temp);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onLoadError(errorCode, msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }
        });
    }

    /**
     * Unlike loadGenericList, the fallback here does not depend on a flag: a null result, null
     * videos, or a final page that filters to nothing always switches to recommend page 1.
     */
    private void loadAudioCollection(final Context context, int matchType,
                                     int banzou, String audioId,
                                     String userAudioId, String albumAudioId,
                                     int sortType, final int page,
                                     final VideoPagerPresenter.DataLoadCallback callback) {
        AudioCollectionRequest request = new AudioCollectionRequest(context);
        request.requestAudioCollection(matchType, banzou, audioId, userAudioId, albumAudioId, sortType, page, 30, new BaseProtocol.ClassObjectHandler<AudioDetailListEntity>() {
            @Override
            public void onObject(AudioDetailListEntity result) {
                if (result != null && result.videos != null) {
                    boolean hasNext = result.videos.isHasNext();
                    List<OpusInfo> list = result.videos.getList();
                    ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                    List<OpusInfo> temp = ScreenUtils.filterDuplicates(opusList, list);
                    if (temp.isEmpty()) {
                        // More pages exist but nothing is new: this page is stored so that the
                        // recursive loadNext asks for the following one.
                        if (hasNext) {
                            cacheService.setPage(page);
                            OpusListLoader.this.loadNext(context, callback);
                        } else {
                            cacheService.setRequestHotList(true);
                            cacheService.setPage(1);
                            OpusListLoader.this.loadRecommend(context, 1, false, callback);
                        }
                    } else {
                        // A last page that still has new items sets the hot-list flag, so the next
                        // loadNext for this source goes to the recommend feed.
                        if (!hasNext) {
                            cacheService.setRequestHotList(true);
                            cacheService.setPage(0);
                        }
                        cacheService.setPage(page);
                        callback.onLoadSuccess(temp);
                    }
                } else {
                    cacheService.setRequestHotList(true);
                    cacheService.setPage(1);
                    OpusListLoader.this.loadRecommend(context, 1, false, callback);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }
        });
    }


    /**
     * Searches by the keyword, passing 3 as the type and 30 as the size. There is no recommend
     * fallback, and an empty filtered batch is delivered as it is.
     */
    private void loadSearch(final Context context, final int page, String keyword,
                            final VideoPagerPresenter.DataLoadCallback callback) {
        SearchTypeRequest protocol = new SearchTypeRequest(context);
        protocol.searchByType(3, page, 30, keyword, new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                cacheService.setHasNextPage(hasNext);
                cacheService.setPage(page);
                if (callback != null) {
                    ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                    List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                    callback.onLoadSuccess(list);
                }
            }
        });
    }

    /**
     * Location fields are set on the request object before requestPage; the response is handled
     * the same way as in loadTopic.
     */
    private void loadLbs(final Context context, String provinceCode, String cityCode, double longitude, double latitude, final int page, final VideoPagerPresenter.DataLoadCallback callback) {
        LbsVideoRequest protocol = new LbsVideoRequest(context);
        protocol.setLat(latitude);
        protocol.setLon(longitude);
        protocol.setAreaCode(provinceCode);
        protocol.setCityCode(cityCode);
        protocol.requestPage(true, page, 30, new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                // A null list switches straight to recommend page 1.
                if (result == null) {
                    cacheService.setRequestHotList(true);
                    cacheService.setPage(1);
                    OpusListLoader.this.loadRecommend(context, 1, false, callback);
                    return;
                }
                ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                // If the filtered list is empty: with more pages, the page is stored and loadNext
                // tries the next one; otherwise recommend page 1 is requested.
                if (list.isEmpty()) {
                    if (hasNext) {
                        cacheService.setPage(page);
                        OpusListLoader.this.loadNext(context, callback);
                    } else {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(1);
                        OpusListLoader.this.loadRecommend(context, 1, false, callback);
                    }
                } else {
                    // On the final page the hot-list flag is set, so the following loadNext for
                    // source 102 turns to the recommend feed.
                    if (!hasNext) {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(0);
                    }
                    cacheService.setPage(page);
                    callback.onLoadSuccess(list);
                }
            }
        });
    }

    /**
     * Loads topic videos, with no size passed. A null result or an exhausted topic leads to
     * recommend page 1, and an empty page with more to come is skipped through loadNext.
     */
    private void loadTopic(final Context context, String topic, final int page, final VideoPagerPresenter.DataLoadCallback callback) {
        TopicDetailVideosRequest topicRequest = new TopicDetailVideosRequest(context);
        topicRequest.getTopicVideos(topic, page, new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                if (result == null) {
                    cacheService.setRequestHotList(true);
                    cacheService.setPage(1);
                    OpusListLoader.this.loadRecommend(context, 1, false, callback);
                    return;
                }
                ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                if (list.isEmpty()) {
                    if (hasNext) {
                        cacheService.setPage(page);
                        OpusListLoader.this.loadNext(context, callback);
                    } else {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(1);
                        OpusListLoader.this.loadRecommend(context, 1, false, callback);
                    }
                } else {
                    if (!hasNext) {
                        cacheService.setRequestHotList(true);
                        cacheService.setPage(0);
                    }
                    cacheService.setPage(page);
                    callback.onLoadSuccess(list);
                }
            }
        });
    }

    private void loadUserOpus(Context context, final int opuType, final long kugouId, final int page,
                              final VideoPagerPresenter.DataLoadCallback callback) {
        UserOpusProtocol protocol = new UserOpusProtocol(context, opuType);
        protocol.requestUserOpus(kugouId, page, 30, new BaseProtocol.HasNextListHandler<OpusInfoEntity>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfoEntity> result) {
                // hasNext and page are stored before the null check, so a null list still advances
                // the page but reaches no callback.
                cacheService.setHasNextPage(hasNext);
                cacheService.setPage(page);
                if (result == null || result == null) {
                    return;
                }

                List<OpusInfo> list = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    OpusInfoEntity oif = result.get(i);
                    // Only entries of type 1 are turned into OpusInfo through updateInfo; all
                    // others are dropped before filtering.
                    if (oif.type == 1) {
                        OpusInfo opusInfo = new OpusInfo();
                        opusInfo.updateInfo(oif);
                        list.add(opusInfo);
                    }
                }

                if (callback != null) {
                    ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                    List<OpusInfo> temp = ScreenUtils.filterDuplicates(opusList, list);
                    callback.onLoadSuccess(temp);
                }
            }
        });
    }

    /**
     * Loads the daily feed as one fixed batch, with 30 passed to the protocol. A null or empty
     * list returns without any callback; otherwise hasNext is set to false and the page to 0.
     */
    private void loadDaily(Context context, final VideoPagerPresenter.DataLoadCallback callback) {
        DailyVideoProtocol protocol = new DailyVideoProtocol(context, 30);
        protocol.execute(true, new BaseProtocol.ListHandler<OpusInfo>() {
            @Override
            public void onList(List<OpusInfo> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }

                cacheService.setHasNextPage(false);
                cacheService.setPage(0);

                if (callback != null) {
                    ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                    List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                    callback.onLoadSuccess(list);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }
        });
    }

    /**
     * Loads the catalog feed for the cid given to the constructor; the handler uses its
     * no-argument constructor. hasNext and page are stored, and the filtered list is delivered
     * even when it is empty.
     */
    private void loadCatalog(Context context, int cid, final int page, final VideoPagerPresenter.DataLoadCallback callback) {
        CatalogVideoProtocol protocol = new CatalogVideoProtocol(context, cid);
        protocol.loadPage(true, page, 30, new BaseProtocol.HasNextListHandler<OpusInfo>() {

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                cacheService.setHasNextPage(hasNext);
                cacheService.setPage(page);
                ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                List<OpusInfo> list = ScreenUtils.filterDuplicates(opusList, result);
                callback.onLoadSuccess(list);
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }
        });
    }

    /**
     * Public so that a refresh can call it with fromRefresh true; loadNext and the fallbacks pass
     * false and get the result filtered against the cached list.
     */
    public void loadRecommend(Context context, final int page, final boolean fromRefresh, final VideoPagerPresenter.DataLoadCallback callback) {
        RecommendVideoProtocol protocol = new RecommendVideoProtocol(context);
        protocol.loadPage(true, page, 30, new BaseProtocol.HasNextListHandler<OpusInfo>() {

            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> result) {
                cacheService.setHasNextPage(hasNext);
                cacheService.setPage(page);
                ArrayList<OpusInfo> opusList = cacheService.getOpusList();
                // On the refresh path, get(0) means the cached list must not be empty. The first
                // cached item joins the excluded list, and every excluded item is removed from the
                // result by equals; if nothing was removed, the excluded list is cleared. Example:
                // with excluded {A} and first item B, result [B, C] gives [C]. If removal empties
                // the result, the untouched copy minus the first item is delivered, e.g. [A, B]
                // gives [A], and the excluded list is cleared.
                if (fromRefresh) {
                    // A copy of the unfiltered result, kept for the case where removing excluded
                    // items leaves nothing.
                    ArrayList<OpusInfo> temp = new ArrayList<>();
                    temp.addAll(result);
                    OpusInfo firstItem = opusList.get(0);
                    cacheService.addExcludedOpus(firstItem);
                    boolean modify = result.removeAll(cacheService.getExcludedOpusList());
                    if (!modify) {
                        cacheService.getExcludedOpusList().clear();
                    }
                    if (result.isEmpty()) {
                        temp.remove(firstItem);
                        cacheService.getExcludedOpusList().clear();
                        callback.onLoadSuccess(temp);
                    } else {
                        callback.onLoadSuccess(result);
                    }
                } else {
                    List<OpusInfo> temp = ScreenUtils.filterDuplicates(opusList, result);
                    callback.onLoadSuccess(temp);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }
        });

    }

    /**
     * Each returned entry's getVideo becomes one item. The batch is then filtered, hasNext and
     * page are stored, and the list is delivered even when it is empty.
     */
    private void loadFocus(Context context, final int page, final VideoPagerPresenter.DataLoadCallback callback) {
        //关注
        FocusVideoV2Request protocol = new FocusVideoV2Request(context);
        protocol.requestPage(true, page, 30, new BaseProtocol.HasNextListHandler<SvFollowEntity>("hasNext", "list") {
            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onLoadFinished();
                }
            }

            @Override
            public void onFail(Integer code, String msg) {
                if (callback != null) {
                    callback.onLoadError(code, msg);
                }
            }

            @Override
            public void onHasNextList(boolean hasNext, List<SvFollowEntity> result) {
                ArrayList<OpusInfo> itemEntityList = new ArrayList<>();
                for (int i = 0; i < result.size(); i++) {
                    itemEntityList.add(result.get(i).getVideo());
                }
                List<OpusInfo> list = ScreenUtils.filterDuplicates(cacheService.getOpusList(), itemEntityList);
                cacheService.setHasNextPage(hasNext);
                cacheService.setPage(page);
                callback.onLoadSuccess(list);
            }
        });
    }

    /**
     * Returns the message only for source 107 once no next page is stored; in every other case it
     * returns null. Source 107 has no branch in loadNext, so its pages come from the default
     * recommend request.
     */
    public String getCompletionMessage() {
        int fo = cacheService.getFrom();
        boolean hasNextPage = cacheService.hasNextPage();
        if (fo == 107 && !hasNextPage) {
            return "已看完该分类的视频";
        }
        return null;
    }
}
