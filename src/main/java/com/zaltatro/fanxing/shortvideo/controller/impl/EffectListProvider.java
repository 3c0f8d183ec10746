/*
 * Supplies a fixed list of six effects for the effect strip: icon drawables, descriptions from a
 * string array, optional icon file paths from a dynamic resource directory, and a mapping from
 * list position to effect index. getCount follows the mapping's length. getDescription, getIconRes
 * and getEffectIndex index their arrays directly, so a position outside an array throws.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.content.Context;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.shortvideo.controller.EffectProvider;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectListProvider implements EffectProvider {
    /**
     * 特效icon
     */
    private static final int[] clipIconIds = {R.drawable.fx_sv_small_clip3, R.drawable.fx_sv_small_clip2, R.drawable.fx_sv_small_clip4, R.drawable.fx_sv_small_clip_6, R.drawable.fx_sv_small_clip_0, R.drawable.fx_sv_small_clip5};
    /**
     * 特效排序
     */
    private int[] clipSortOrder = new int[]{3, 2, 4, 1, 0, 5};
    /**
     * Stays empty when the icon directory does not exist; getIconPath then returns an empty string
     * for every index.
     */
    private List<String> iconPaths = new ArrayList<>();
    private List<String> descriptions;

    public EffectListProvider(Context context) {
        descriptions = Arrays.asList(context.getResources().getStringArray(R.array.sv_effect_desc_array));
        String iconDir = SvDyResDirs.getInstance().getVeiconDir();
        // Paths are added only when the directory exists, one per list position.
        if (FileIoUtils.exists(iconDir)) {
            iconPaths.add(iconDir + File.separator + "sv_small_clip_3.png");
            iconPaths.add(iconDir + File.separator + "sv_small_clip_2.png");
            iconPaths.add(iconDir + File.separator + "sv_small_clip_4.png");
            iconPaths.add(iconDir + File.separator + "sv_small_clip_1.png");
            iconPaths.add(iconDir + File.separator + "sv_small_clip_0.png");
            iconPaths.add(iconDir + File.separator + "sv_small_clip_5.png");
        }
    }

    @Override
    public String getDescription(int index) {
        // Arrays.asList gives a fixed-size list; an index past the string array's length throws
        // IndexOutOfBoundsException.
        return descriptions.get(index);
    }

    @Override
    public int getIconRes(int index) {
        return clipIconIds[index];
    }

    @Override
    public int getCount() {
        return clipSortOrder.length;
    }

    @Override
    public String getName(int index) {
        return null;
    }

    @Override
    public String getIconPath(int index) {
        // Bounds are checked here, unlike in the other getters, so any index, including -1, is
        // accepted.
        return index > -1 && index < iconPaths.size() ? iconPaths.get(index) : "";
    }

    @Override
    public int getEffectIndex(int index) {
        // Maps a strip position to an effect index: position 0 gives 3, position 3 gives 1,
        // position 4 gives 0.
        return clipSortOrder[index];
    }
}
