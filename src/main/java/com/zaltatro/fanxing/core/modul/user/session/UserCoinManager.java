/*
 * Fetches the user's coin balance and keeps only the newest answer among overlapping requests.
 * Each request is recorded in a TreeMap keyed by its start time. The answer for the newest key is
 * applied to UserSession and posted on the EventBus as a CoinBalance, and then the map is cleared
 * so slower answers are dropped. Answers to older requests are stored, so that if the newest
 * request fails, the newest stored result is applied instead.
 */
package com.zaltatro.fanxing.core.modul.user.session;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.user.entity.UserCoin;
import com.zaltatro.fanxing.core.modul.user.model.CoinBalance;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.UserCoinProtocol;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UserCoinManager {
    private static volatile UserCoinManager instance;
    private Handler handler;
    private UserCoinProtocol coinProtocol = new UserCoinProtocol(null);
    /**
     * Keys are request start times, and each value stays null while its request is pending;
     * TreeMap ordering makes lastEntry the newest request. The map is created lazily on the first
     * request.
     */
    private TreeMap<Long, UserCoin> coinRecords;

    public static UserCoinManager getInstance() {
        if (instance == null) {
            synchronized (UserCoinManager.class) {
                if (instance == null) {
                    instance = new UserCoinManager();
                }
            }
        }
        return instance;
    }

    private UserCoinManager() {
    }


    public void refresh() {
        // Calls from other threads are posted to the main looper, so requestCoins always begins on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    requestCoins();
                }
            });
        } else {
            requestCoins();
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    private void requestCoins() {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // Two requests started in the same millisecond share one key and so one record.
        final long reqId = SystemClock.elapsedRealtime();
        if (coinRecords == null) {
            coinRecords = new TreeMap<>();
        }
        coinRecords.put(reqId, null);
        coinProtocol.requestUserCoin(new BaseProtocol.ClassObjectHandler<UserCoin>() {
            @Override
            public void onObject(UserCoin result) {
                if (result == null) {
                    coinRecords.remove(reqId);
                } else {
                    Map.Entry<Long, UserCoin> entry = coinRecords.lastEntry();
                    // The request's key is gone once applyCoins has cleared the map, so a late
                    // response is then dropped.
                    if (entry != null && coinRecords.containsKey(reqId)) {
                        // An older answer is kept for fallback. With keys 100 and 250 pending, the
                        // answer for 100 is stored; the answer for 250 is then applied and the map
                        // is cleared.
                        if (reqId != entry.getKey()) {
                            coinRecords.put(reqId, result);
                        } else {
                            applyCoins(result.coin);
                        }
                    }
                }
            }

            @Override
            public void onNetworkError() {
                this.onFail(-1, null);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                //丢弃当前的记录
                coinRecords.remove(reqId);
                //取前一条记录的数据
                Set<Map.Entry<Long, UserCoin>> entrySet = coinRecords.entrySet();
                Iterator<Map.Entry<Long, UserCoin>> iterator = entrySet.iterator();
                UserCoin value = null;
                // The loop ends holding the value of the highest remaining key, even if that value
                // is null. From {100: A} it applies A, but from {100: A, 180: pending} nothing is
                // applied.
                while (iterator.hasNext()) {
                    Map.Entry<Long, UserCoin> entry = iterator.next();
                    if (entry != null) {
                        value = entry.getValue();
                    }
                }
                if (value != null) {
                    applyCoins(value.coin);
                }
            }
        });
    }

    /**
     * 应用到UserSession中
     */
    private void applyCoins(double coin) {
        UserSession.setCoins(coin);
        CoinBalance balance = new CoinBalance(coin);
        EventBus.getDefault().post(balance);
        // Clearing after applying means every request still in flight finds its key gone and its
        // answer ignored.
        coinRecords.clear();
    }


}
