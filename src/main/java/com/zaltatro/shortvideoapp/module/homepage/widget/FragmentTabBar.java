package com.zaltatro.shortvideoapp.module.homepage.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.shortvideoapp.module.homepage.entity.FragTabClassifyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per FragTabClassifyEntity: its name, or its icon for an icon-only tab, a
 * selection indicator under the selected tab and a red point while one of the tab's badge keys is
 * set. A click asks the listener first; only when it agrees does the tab become selected and the
 * bar take the tab's theme. A click on the selected tab is passed on as openTabFragment.
 */
public class FragmentTabBar extends LinearLayout {

    /**
     * Called by the tab bar. Pages implement the pair they use; the others default to them.
     */
    public interface OnMainTabClickListener {

        /** A tab was chosen; return true to select it. */
        default boolean onMainTabClick(FragTabClassifyEntity tab, int position) {
            return onTabSelected(tab, position);
        }

        /** The selected tab was clicked again. */
        default void openTabFragment(FragTabClassifyEntity tab) {
            onTabClick(tab);
        }

        default boolean onTabSelected(FragTabClassifyEntity tab, int position) {
            return true;
        }

        default void onTabClick(FragTabClassifyEntity tab) {
        }
    }

    /** Theme ids: 1 and 3 are light text over the video, 2 and 4 dark text on a white bar. */
    private static final int THEME_DARK_BG = 1;

    private final List<FragTabClassifyEntity> tabs = new ArrayList<FragTabClassifyEntity>();
    private final List<TabHolder> holders = new ArrayList<TabHolder>();
    private OnMainTabClickListener listener;
    private int currentIndex = -1;
    private int indicatorBgRes;
    private int themeId = THEME_DARK_BG;

    public FragmentTabBar(Context context) {
        this(context, null);
    }

    public FragmentTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnMainTabClick(OnMainTabClickListener listener) {
        this.listener = listener;
    }

    /** Drawable (a state list on "selected") drawn under the selected tab. */
    public void setIndicateBg(int drawableRes) {
        this.indicatorBgRes = drawableRes;
        for (TabHolder holder : holders) {
            holder.applyIndicator();
        }
    }

    public void setupTabBar(List<FragTabClassifyEntity> entities) {
        removeAllViews();
        tabs.clear();
        holders.clear();
        if (entities != null) {
            tabs.addAll(entities);
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder holder = new TabHolder(getContext(), tabs.get(i), i);
            holders.add(holder);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            addView(holder.root, lp);
        }
        applyTheme();
        refreshState();
    }

    /** Marks a tab as selected without asking the listener. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentIndex = index;
        refreshState();
    }

    public void setCurrentTab(FragTabClassifyEntity tab) {
        setCurrentItem(tabs.indexOf(tab));
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    /** Selects a tab as a click would: the listener decides, then the bar follows. */
    public void selectItem(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        FragTabClassifyEntity tab = tabs.get(index);
        boolean accepted = listener == null || listener.onMainTabClick(tab, index);
        if (accepted) {
            currentIndex = index;
            if (tab.getThemeId() != -1) {
                themeId = tab.getThemeId();
                applyTheme();
            }
            refreshState();
        }
    }

    public void selectTab(int index) {
        selectItem(index);
    }

    /** Redraws one tab (its name and red point). */
    public void refreshTab(FragTabClassifyEntity tab) {
        int index = tabs.indexOf(tab);
        if (index >= 0) {
            holders.get(index).bind(index == currentIndex);
        }
    }

    public void setTheme(int themeId) {
        if (themeId == -1) {
            return;
        }
        this.themeId = themeId;
        applyTheme();
        refreshState();
    }

    public int getThemeId() {
        return themeId;
    }

    private boolean isDarkBackground() {
        return themeId == THEME_DARK_BG || themeId == 3;
    }

    private void applyTheme() {
        setBackgroundColor(isDarkBackground() ? Color.TRANSPARENT : Color.WHITE);
    }

    private void refreshState() {
        for (int i = 0; i < holders.size(); i++) {
            holders.get(i).bind(i == currentIndex);
        }
    }

    private void onTabClicked(int index) {
        if (index == currentIndex) {
            if (listener != null) {
                listener.openTabFragment(tabs.get(index));
            }
        } else {
            selectItem(index);
        }
    }

    private class TabHolder implements OnClickListener {
        final FrameLayout root;
        final TextView nameView;
        final ImageView iconView;
        final View indicator;
        final View redPoint;
        final FragTabClassifyEntity tab;
        final int index;

        TabHolder(Context context, FragTabClassifyEntity tab, int index) {
            this.tab = tab;
            this.index = index;
            root = new FrameLayout(context);
            root.setOnClickListener(this);
            nameView = new TextView(context);
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (tab.getFragTabNameResId() != 0) {
                nameView.setText(tab.getFragTabNameResId());
                root.addView(nameView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            if (tab.getFragTabIconResId() != 0) {
                iconView.setImageResource(tab.getFragTabIconResId());
                root.addView(iconView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            float density = context.getResources().getDisplayMetrics().density;
            indicator = new View(context);
            root.addView(indicator, new FrameLayout.LayoutParams((int) (24 * density), (int) (3 * density),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            redPoint = new View(context);
            redPoint.setBackgroundColor(Color.RED);
            FrameLayout.LayoutParams pointLp = new FrameLayout.LayoutParams((int) (6 * density), (int) (6 * density),
                    Gravity.TOP | Gravity.RIGHT);
            pointLp.topMargin = (int) (8 * density);
            pointLp.rightMargin = (int) (8 * density);
            root.addView(redPoint, pointLp);
            applyIndicator();
        }

        void applyIndicator() {
            if (indicatorBgRes != 0) {
                indicator.setBackgroundResource(indicatorBgRes);
            }
        }

        void bind(boolean selected) {
            root.setSelected(selected);
            indicator.setSelected(selected);
            // Icon-only tabs have no indicator.
            indicator.setVisibility(selected && tab.getFragTabIconResId() == 0 ? VISIBLE : INVISIBLE);
            int textColor;
            if (isDarkBackground()) {
                textColor = selected ? Color.WHITE : Color.argb(153, 255, 255, 255);
            } else {
                textColor = selected ? Color.BLACK : Color.argb(153, 0, 0, 0);
            }
            nameView.setTextColor(textColor);
            boolean showPoint = false;
            for (String key : tab.getRedPointConfigs()) {
                if (BadgeManager.getInstance().containsKey(key)) {
                    showPoint = true;
                    break;
                }
            }
            redPoint.setVisibility(showPoint ? VISIBLE : GONE);
        }

        @Override
        public void onClick(View v) {
            onTabClicked(index);
        }
    }
}
