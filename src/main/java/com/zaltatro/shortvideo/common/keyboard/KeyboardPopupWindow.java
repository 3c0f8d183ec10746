/*
 * Full-screen transparent popup that neither takes focus nor receives touches, yet requests the
 * soft keyboard and resize mode. Its window therefore shrinks when the keyboard opens, and
 * SoftKeyboardMonitor measures that window.
 */
package com.zaltatro.shortvideo.common.keyboard;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;

public class KeyboardPopupWindow extends SafePopupWindow {

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        setContentView(View.inflate(activity, R.layout.fa_keyboard_popview, null));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        setTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
