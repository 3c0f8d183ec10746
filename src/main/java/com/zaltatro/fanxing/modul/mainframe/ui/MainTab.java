/*
 * Lists the bottom tabs of the main screen, each with an index, icon resource, name resource and
 * the fragment class to show. The setters change the single enum constant shared across the
 * process, so a change made in one place is seen everywhere the tab is read.
 */
package com.zaltatro.fanxing.modul.mainframe.ui;

import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryPage;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;

public enum MainTab {

    /**
     * Arguments are index, icon, name and fragment class; -1 marks no icon here, and index 2 is
     * not used by any constant.
     */
    PLAYER(1, -1, R.string.fx_main_tab_rec_v2, HomePageFragment.class),
    CATEGORY(0, -1, R.string.fx_main_tab_home_page_v2, SvNewCategoryPage.class),
    /**
     * This entry has no index, icon, name or fragment class; callers must handle -1 and a null
     * class before inflating a page for it.
     */
    OPENRECORD(-1, -1, -1, null),
    MINE(3, -1, R.string.fx_main_tab_me, SVMineHomeNestScrollFragment.class);

    private int index;
    private int resIcon;
    private int resName;
    private Class<?> tabClass;

    MainTab(int index, int resIcon, int resName, Class<?> tabClass) {
        this.index = index;
        this.resIcon = resIcon;
        this.resName = resName;
        this.tabClass = tabClass;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getResourceIcon() {
        return resIcon;
    }

    public int getResourceName() {
        return resName;
    }

    public void setResourceName(int resName) {
        this.resName = resName;
    }

    public Class<?> getTabClass() {
        return tabClass;
    }

    public void setTabClass(Class<?> cls) {
        this.tabClass = cls;
    }

}
