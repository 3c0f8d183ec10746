/*
 * Runs the short-video search screen as a thin shell: it inflates the layout, pads it for the
 * status bar, reads where the search was opened from, and hands the rest to a SearchViewHelper.
 * Lifecycle callbacks and dispatched events are forwarded to that helper, which also serves as the
 * screen's Facade.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;

public class SVSearchNewActivity extends BaseUIActivity implements FacadeHost {

    private SearchViewHelper presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk_sv_search_new_activity);
        ScreenUtils.fitStatusBar(findView(R.id.dk_search_layout), this);
        // Falls back to 0 when the intent carries no "key.search.from" extra.
        int searchFrom = getIntent().getIntExtra("key.search.from", 0);
        presenter = new SearchViewHelper(this,searchFrom);
        presenter.onCreate();
        presenter.dispatchViewClick(findView(R.id.search_root_layout));
    }


    @Override
    public Facade getFacade() {
        // Returns the same helper that receives lifecycle calls, so it is null until onCreate has
        // run.
        return presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy2();
    }

    @Override
    public void dispatchEvent(int msgId, Bundle data) {
        presenter.dispatchEvent(msgId,data);

    }

    @Override
    protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        // Taking the absolute value lets a drag in either direction count; 0.55 hides the
        // keyboard, while 0.4 or 0.7 do not.
        float offset = Math.abs(positionOffset);
        // Hide the keyboard once the page has been dragged about halfway
        if (offset > 0.5f && offset < 0.6f) {
            ScreenUtils.hideSoftInput(this);
        }
    }
}
