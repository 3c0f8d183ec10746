package com.zaltatro.shortvideo.common.base;

/**
 * Tap on a list item, with the tapped view and the item's position; usable wherever a
 * {@link BaseRecyclerAdapter.OnItemClickListener} is taken.
 */
public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
}
