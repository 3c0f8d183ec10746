/*
 * Fetches the next batch of videos for the bunch player, choosing the request by the source code
 * kept in the shared BunchVideoStore. Recommended sources use a list request with no page;
 * user-work and audio-collection sources request 30 items at one past the stored page index and,
 * on success, write the returned hasNext flag and page index back into the store before turning
 * each OpusInfo into a BunchVideo. Every request reports through the callback: success gives the
 * list, a server failure gives onError with its code and message, and a network error gives only
 * onComplete.
 */
package com.zaltatro.svmontage.module.player.loader;

import android.content.Context;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.opus.request.UserOpusListRequest;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.request.AudioCollectionPageRequest;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;
import com.zaltatro.svmontage.module.player.longvideo.InfoListRequest;
import com.zaltatro.svmontage.module.player.ui.BunchPlayerPresenter2;

import java.util.ArrayList;
import java.util.List;

public class BunchVideoLoader {
    /**
     * Service locator used to fetch the BunchVideoStore on each call instead of holding the store.
     */
    private Facade facade;

    public BunchVideoLoader(Facade facade) {
        this.facade = facade;
    }

    public void load(final Context context, final BunchPlayerPresenter2.BunchLoadCallback callback) {
        final BunchVideoStore cacheService = this.facade.getService(BunchVideoStore.class);
        // With no store registered, or a source code outside the handled ones, nothing is
        // requested and the callback is never invoked.
        if (cacheService != null) {
            int from = cacheService.getSourceFrom();
            int nextPage = cacheService.getRequestPageIndex();
            // The stored index is the last page received; e.g. a stored 2 requests page 3, and it
            // becomes 3 only after that request succeeds, so a failed load asks for the same page
            // again.
            nextPage = nextPage + 1;
            cacheService.hasNextPage();
            // 按视频来源选择加载方式
            if (from == 133 || from == 123) {
                loadRecommend(context, callback);
            } else if (from == 131) {
                // Source 131 lists the logged-in user's own works with type 0; the session id is
                // narrowed to int.
                int userId = (int) UserSession.getKugouId();
                int type = 0;
                loadUserOpus(context, cacheService, type, userId, nextPage, callback);
            } else if (from == 132) {
                int userId = cacheService.getUserId();
                // Type 1 is used unless the viewer is logged in and the stored user id equals
                // their own, in which case type 0 is used as for source 131.
                int type = (!UserSession.isLoggedIn() || ((long) userId) != UserSession.getKugouId()) ? 1 : 0;
                loadUserOpus(context, cacheService, type, userId, nextPage, callback);
            } else if (from == 108) {
                String audioId = cacheService.getAudioId();
                loadAudioOpus(context, cacheService, audioId, cacheService.getAlbumAudioId(), nextPage, callback);
            }
        }
    }

    private void loadAudioOpus(Context context, final BunchVideoStore cacheService, String audioId, String albumId, final int reqPage, final BunchPlayerPresenter2.BunchLoadCallback callback) {
        new AudioCollectionPageRequest(context).requestPage(audioId, albumId, reqPage, 30, new BaseProtocol.CountHasNextListHandler<OpusInfo>() {
            @Override
            public void onCountHasNextList(int total, boolean hasNext, List<OpusInfo> list) {
                // The store is updated before the callback runs, so anything the callback reads
                // from it already sees the new page and hasNext flag.
                cacheService.setHasNextPage(hasNext);
                cacheService.setRequestPageIndex(reqPage);
                List<BunchVideo> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    BunchVideo video = new BunchVideo(list.get(i));
                    result.add(video);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFail(Integer errcode, String error) {
                if (callback != null) {
                    callback.onError(errcode, error);
                }
            }
        });
    }

    private void loadUserOpus(Context context, final BunchVideoStore cacheService, int type, int userId, final int nextpage, final BunchPlayerPresenter2.BunchLoadCallback callback) {
        new UserOpusListRequest(context).requestOpusList(type, userId, nextpage, 30, new BaseProtocol.HasNextListHandler<OpusInfo>("hasNext", "list") {
            @Override
            public void onHasNextList(boolean hasNext, List<OpusInfo> list) {
                cacheService.setHasNextPage(hasNext);
                cacheService.setRequestPageIndex(nextpage);
                List<BunchVideo> result = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    BunchVideo video = new BunchVideo(list.get(i));
                    result.add(video);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFail(Integer errcode, String errmsg) {
                if (callback != null) {
                    callback.onError(errcode, errmsg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    public void loadRecommend(Context context, final BunchPlayerPresenter2.BunchLoadCallback callback) {
        final BunchVideoStore mCacheService = facade.getService(BunchVideoStore.class);
        // Unlike the paged loaders, this stores only hasNext and leaves the page index unchanged.
        new InfoListRequest(context).requestInfoList(new BaseProtocol.HasNextListHandler<BunchVideo>() {
            @Override
            public void onHasNextList(boolean hasNext, List<BunchVideo> list) {
                Logger.debug("BunchVideoRecommentProtocol list.size = " + list.size());
                mCacheService.setHasNextPage(hasNext);
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFail(Integer errcode, String error) {
                if (callback != null) {
                    callback.onError(errcode, error);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Returns the end-of-category hint once the store says no further page exists, and null while
     * more pages may come.
     */
    public String getEmptyHint() {
        return !facade.getService(BunchVideoStore.class).hasNextPage() ? "已看完该分类的视频" : null;
    }
}
