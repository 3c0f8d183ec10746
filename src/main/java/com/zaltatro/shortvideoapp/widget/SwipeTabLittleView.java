/*
 * A tab bar that lays out equal-width title tabs in a row, highlights the selected one and slides
 * an indicator under it, with an optional bottom divider. Its layout and default selection come
 * from XML. setTabArrays turns string resource IDs into TabItems, and rebuildTabViews inflates one
 * clickable view per item. Clicks and setCurrentItem change the shared currentItem and restyle the
 * titles through updateTabView, while the indicator is placed during onMeasure from the selected
 * tab's position and width.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部tab的自定义view，带指示器和底部分割线
 */
public class SwipeTabLittleView extends LinearLayout {

    /**
     * Tab models in display order; each index equals its position in the list, which the click
     * handler relies on.
     */
    protected List<TabItem> tabItems = new ArrayList<>();
    protected SwipeTabLittleIndicator indicator;
    protected int indicatorWidth;
    protected LinearLayout tabContent;
    protected View bottomLine;

    protected int currentItem = 0;// 现在所在的位置。从0，1，2开始
    private OnTabSelectedListener onTabSelectedListener;// 选中后位置的回调监听器
    private int titleColor;// 字体颜色
    private boolean bottomLineVisible = true;// 需要bottomline么？

    public SwipeTabLittleView(Context context) {
        this(context, null);
    }

    public SwipeTabLittleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeTabLittleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initView();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.fx_SwipeTabView);
        if (ta != null) {
            // A default_item of -1 starts with no tab selected, and initView hides the indicator
            // for exactly that value.
            currentItem = ta.getInt(R.styleable.fx_SwipeTabView_default_item, 0);
            bottomLineVisible = ta.getBoolean(R.styleable.fx_SwipeTabView_bottom_line_visibility, true);
            ta.recycle();
        }
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.fx_swipe_tab_little_view_layout, this);
        indicator = (SwipeTabLittleIndicator) findViewById(R.id.tab_indicator);
        indicatorWidth = indicator.getWidth();
        tabContent = (LinearLayout) findViewById(R.id.tab_content);
        bottomLine = findViewById(R.id.tab_bottom_line);
        bottomLine.setVisibility(bottomLineVisible ? View.VISIBLE : View.GONE);
        if (currentItem == -1) {
            setTabIndicatorVisible(SwipeTabLittleIndicator.INVISIBLE);
        }
    }

    /**
     * 设置指示器的可见不可见
     * @param visible
     */
    public void setTabIndicatorVisible(int visible) {
        indicator.setVisibility(visible);
    }

    public class TabItem {
        public int index;
        public CharSequence title;

        public TabItem(int index, CharSequence text) {
            this.index = index;
            this.title = text;
        }

        public int getIndex() {
            return index;
        }

    }

    /**
     * Takes string resource IDs and replaces all current tabs; null or empty input returns at once
     * and keeps the existing tabs.
     */
    public void setTabArrays(int... tabs) {
        if (tabs == null || tabs.length == 0) {
            return;
        }

        tabItems.clear();
        int len = tabs.length;
        for (int i = 0; i < len; i++) {
            String title = getContext().getString(tabs[i]);
            tabItems.add(new TabItem(i, title));
        }

        rebuildTabViews();
    }

    protected void rebuildTabViews() {
        tabContent.removeAllViews();
        int len = tabItems.size();
        for (int i = 0; i < len; i++) {
            TabItem tabItem = tabItems.get(i);
            addTabView(tabItem);
        }
        // Restyles the rebuilt tabs for the existing currentItem, so a selection made before the
        // tabs existed still applies.
        updateTabView(currentItem);
    }

    /**
     * 添加tab
     *
     * @param tabItem
     */
    protected void addTabView(TabItem tabItem) {
        View frameView = getItemView();
        TextView tv = (TextView) frameView.findViewById(R.id.tab_title);
        frameView.setOnClickListener(tabClickListener);
        tv.setText(tabItem.title);
        if (titleColor > 0) {
            tv.setTextColor(getResources().getColorStateList(titleColor));
        }
        // The tag carries the tab index back to tabClickListener, which reads it as an Integer.
        frameView.setTag(tabItem.getIndex());
        // Zero width with weight 1 gives every tab an equal share of the row.
        tabContent.addView(frameView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        indicator.requestLayout();
    }

    protected View getItemView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.fx_swipe_tab_little_view_item, null);
    }

    protected final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click selects the tag's index, restyles the titles and then notifies the listener;
            // the indicator itself is not moved here.
            currentItem = (Integer) v.getTag();
            updateTabView(currentItem);
            if (onTabSelectedListener != null) onTabSelectedListener.onTabSelected(currentItem);
        }
    };

    /**
     * 调整UI
     *
     * @param currentItem
     */

    protected void updateTabView(int currentItem) {
        Logger2.log("updateTabView: " + currentItem);
        // Every tab is restyled on each call: the selected title gets the selected state, the dark
        // color and fake bold, and the others get the grey color and normal weight. An index
        // outside the tabs leaves all of them unselected.
        for (int i = 0; i < tabContent.getChildCount(); i++) {
            boolean change = i == currentItem;

            TextView tabTitle = (TextView) tabContent.getChildAt(i).findViewById(R.id.tab_title);
            tabTitle.setSelected(change);
            tabTitle.setTextColor(change ? getResources().getColor(R.color.dk_c_1F1F1F) : getResources().getColor(R.color.fx_c_999999));
            setTitleBold(tabTitle, change);
        }

        // Any non-negative index shows the indicator, but nothing here ever hides it again.
        if (currentItem > -1) {
            indicator.setVisibility(View.VISIBLE);
        }
    }


    public void setOnTabSelectedListener(OnTabSelectedListener l) {
        onTabSelectedListener = l;
    }

    public interface OnTabSelectedListener {
        /**
         * 当tab被选中后的回调
         * @param pos
         */
        void onTabSelected(int pos);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (tabContent.getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Alignment runs after each measure only once tabs exist, using child positions and widths
        // from the last layout pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        alignIndicatorToCurrent();
    }

    /**
     * Any index past the last tab is skipped as well as negative ones, so a currentItem left over
     * from a longer tab list has no effect.
     */
    public void alignIndicatorToCurrent() {
        // 没有选中项（如 default_item 为 -1）时不移动指示器
        if (currentItem < 0 || currentItem >= tabContent.getChildCount()) {
            return;
        }
        int indicatorW = getResources().getDimensionPixelOffset(R.dimen.fx_common_20dp);// 指定的固定下方长viewline的宽度

        int currentTabTitleW = tabContent.getChildAt(currentItem).getWidth();// 每个tab的title的宽度
        // Centres the indicator under the tab: if the dimen resolves to 60px and the tab sits at
        // x=360 with width 180, the indicator goes to 360 + (180 - 60) / 2 = 420.
        int translationX = (int) tabContent.getChildAt(currentItem).getX() + (currentTabTitleW - indicatorW) / 2;// indicator要平移的宽度
        indicator.setX(translationX);
    }

    /**
     * There is no bounds check and no listener call; the indicator follows only the next time
     * alignIndicatorToCurrent runs.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        updateTabView(currentItem);
    }


    /**
     * 设置字体颜色，需在 setTabArrays 之前调用
     */
    public void setTitleColor(int titleColorResId) {
        titleColor = titleColorResId;
    }


    /**
     * Moves the indicator under any tab without changing currentItem or the title styling; with no
     * tabs, or a position past the end, it does nothing.
     */
    public void alignIndicatorTo(int position) {
        int childCount = tabContent.getChildCount();
        if (childCount > 0) {
            if (position < childCount) {
                int indicatorW = getResources().getDimensionPixelOffset(R.dimen.fx_common_20dp);// 指定的固定下方长viewline的宽度
                int currentTabTitleW = tabContent.getChildAt(position).getWidth();// 每个tab的title的宽度
                int translationX = (int) tabContent.getChildAt(position).getX() + (currentTabTitleW - indicatorW) / 2;// indicator要平移的宽度
                indicator.setX(translationX);
            }
        }
    }

    public static void setTitleBold(TextView tv, boolean isSelect) {
        if (tv != null) {
            // Any exception thrown while styling is caught and dropped; postInvalidate redraws the
            // text with the changed paint.
            try {
                Paint paint = tv.getPaint();
                if (paint != null) {
                    paint.setFakeBoldText(isSelect);
                }
                tv.postInvalidate();
            } catch (Exception e) {
            }
        }
    }

}
