package com.zaltatro.fanxing.shortvideo.controller;

/**
 * The video effects offered by the effect editor, in display order: name, description, icon
 * (a bundled drawable or a downloaded file) and the effect index each position stands for.
 */
public interface EffectProvider {

    int getCount();

    String getName(int position);

    String getDescription(int position);

    int getIconRes(int position);

    String getIconPath(int position);

    /**
     * The effect index (the type the media engine knows) shown at a list position.
     */
    int getEffectIndex(int position);
}
