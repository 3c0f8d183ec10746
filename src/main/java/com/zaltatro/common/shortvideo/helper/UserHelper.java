/*
 * A routed service with one call that shows login for a Context. It is not the UserHelper that
 * UserLoginManager imports, which lives in another package.
 */
package com.zaltatro.common.shortvideo.helper;

import android.content.Context;

import com.zaltatro.route.RouteService;

public interface UserHelper extends RouteService {
    void showLogin(Context context);
}
