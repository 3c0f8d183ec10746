package com.zaltatro.fanxing.core.statistics;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.core.common.http.HttpRequests;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.fanxing.core.statistics.cscc.entity.CsccEntity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

/**
 * Sends statistics packets (CsccEntity.toBytes()) to the statistics server
 * (ServiceConfig.getBiReportUrl()); the entity's callback is told "ok" or the failure.
 */
public final class CsccReporter {

    private CsccReporter() {
    }

    /** With sync the packet is sent on the calling thread; else on the protocol threads. */
    public static void send(final CsccEntity entity, boolean sync) {
        if (entity == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                byte[] body = entity.toBytes();
                if (body == null) {
                    entity.report("empty packet");
                    return;
                }
                HttpRequests.postWithContentType(null, ServiceConfig.getBiReportUrl(), new ByteArrayEntity(body),
                        "application/octet-stream", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                entity.report("ok " + statusCode);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                entity.report("failed " + statusCode + (error == null ? "" : " " + error.getMessage()));
                            }
                        });
            }
        };
        if (sync) {
            task.run();
        } else {
            AbstractProtocol.sCacheExecutor.execute(task);
        }
    }
}
