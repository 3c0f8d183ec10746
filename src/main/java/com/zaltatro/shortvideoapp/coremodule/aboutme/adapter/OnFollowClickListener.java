package com.zaltatro.shortvideoapp.coremodule.aboutme.adapter;

import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;

/**
 * Item clicks of the fans / following list, plus the follow button of a row: followed tells
 * whether the row's user is already followed (so the click asks to unfollow).
 */
public interface OnFollowClickListener extends BaseRecyclerAdapter.OnItemClickListener {
    void onFollowClick(boolean followed, int position);
}
