package com.zaltatro.fanxing.core.modul.liveroom.hepler;

import android.view.View;

/**
 * Base of the list items' click listeners. isFastClick() tells a click that comes too soon after
 * the last accepted one (see LoginChecker), for listeners that want to skip it.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public abstract void onClick(View v);

    protected boolean isFastClick() {
        return !com.zaltatro.fanxing.core.common.login.LoginChecker.check();
    }
}
