package com.zaltatro.shortvideoapp.module.homepage.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that also has a tab: its name or icon, the colour theme the tab bar takes while it is
 * selected (-1 keeps the current one) and the badge keys whose red point the tab shows.
 */
public class FragTabClassifyEntity extends FragClassifyEntity {

    private int fragTabNameResId;
    private int fragTabIconResId;
    private int themeId = -1;
    private final List<String> redPointConfigs = new ArrayList<String>();

    public int getFragTabNameResId() {
        return fragTabNameResId;
    }

    public void setFragTabNameResId(int fragTabNameResId) {
        this.fragTabNameResId = fragTabNameResId;
    }

    public int getFragTabIconResId() {
        return fragTabIconResId;
    }

    public void setFragTabIconResId(int fragTabIconResId) {
        this.fragTabIconResId = fragTabIconResId;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void addRedPointConfig(String badgeKey) {
        if (badgeKey != null && !redPointConfigs.contains(badgeKey)) {
            redPointConfigs.add(badgeKey);
        }
    }

    public List<String> getRedPointConfigs() {
        return redPointConfigs;
    }
}
