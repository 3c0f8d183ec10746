package com.zaltatro.shortvideoapp.coremodule.aboutme.list;

/**
 * The users a user follows (opened from the following count of the Me page); the same list as
 * the fans one, asked for with request type 1.
 */
public class SVMineFocusListFragment extends SVMineFasListFragment {

    @Override
    protected int getListType() {
        return 1;
    }
}
