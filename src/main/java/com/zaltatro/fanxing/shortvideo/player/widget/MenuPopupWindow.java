package com.zaltatro.fanxing.shortvideo.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * The long-press menu of a comment. Type 1 (the user's own comment) offers delete; type 2 (a
 * comment on the user's video) offers delete and report. A pick goes to the listener with the
 * row and position the menu was opened for, and closes the menu.
 */
public class MenuPopupWindow extends PopupWindow {

    private final Context context;
    private final MenuItemClickListener listener;
    private final int menuType;
    private final LinearLayout content;
    private View targetView;
    private int position = -1;
    private boolean expandFullScreen;

    public MenuPopupWindow(Context context, MenuItemClickListener listener, int menuType) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.menuType = menuType;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xEE333333);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Lets the menu span the screen's width.
     */
    public void setExpandFullScreen(boolean expandFullScreen) {
        this.expandFullScreen = expandFullScreen;
        setWidth(expandFullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void buildItems(View anchor) {
        content.removeAllViews();
        Menu menu = new PopupMenu(context, anchor).getMenu();
        menu.add(Menu.NONE, R.id.fx_sv_comment_pop_rightmenu_delete, 0, "删除");
        if (menuType == 2) {
            menu.add(Menu.NONE, R.id.fx_sv_comment_pop_rightmenu_report, 1, "举报");
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView tv = new TextView(context);
            tv.setText(item.getTitle());
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onMenuItemClick(item, position, targetView);
                    }
                }
            });
            LinearLayout.LayoutParams lp = expandFullScreen
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content.addView(tv, lp);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        buildItems(targetView != null ? targetView : parent);
        super.showAtLocation(parent, gravity, x, y);
    }
}
