/*
 * A routed service that requests a verification code for a phone number and reports countdown
 * ticks, each carrying a request id and a seconds value.
 */
package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.route.RouteService;

public interface VerifyCodeHelper extends RouteService {
    void requestVerifyCode(String phone, VerifyCodeCallback callback);

    interface VerifyCodeCallback {
        void onCountdown(int requestId, int second);
    }
}
