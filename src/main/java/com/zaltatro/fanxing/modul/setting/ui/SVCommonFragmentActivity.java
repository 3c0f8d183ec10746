/*
 * Hosts any BaseFragment whose class name arrives in the intent, under a title from the same
 * intent. createIntent packs the class name and title. onCreate reads them, applies the optional
 * theme, sets the title and creates the fragment by reflection. It then adds the fragment to the
 * container, passing the whole extras bundle as its arguments. A theme extra of 1 switches to a
 * bottom-slide look and also turns off swipe back.
 */
package com.zaltatro.fanxing.modul.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public class SVCommonFragmentActivity extends BaseUIActivity {

    /**
     * Theme code read from the intent in onCreate; it is kept so supportsSwipeBack can consult it
     * later.
     */
    private int theme = 0;

    /**
     * Sets no theme extra, so activities started this way read theme 0 and keep the default look
     * and swipe back.
     */
    public static Intent createIntent(Context context, String className, String title) {
        Intent intent = new Intent(context, SVCommonFragmentActivity.class);
        intent.putExtra("KEY_EXTRA_CLASS", className);
        intent.putExtra("KEY_EXTRA_TITLE", title);
        return intent;
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = getIntent().getIntExtra("KEY_EXTRA_THEME", 0);
        // Runs before setContentView so the chosen theme applies to the layout being inflated.
        applyTheme(theme);
        setContentView(R.layout.sv_common_fragment_activity);

        String title = getIntent().getStringExtra("KEY_EXTRA_TITLE");
        if (TextUtils.isEmpty(title))
            title = "";
        setTitle(title);
        setTitleBarVisible(true);

        final String clazz = getIntent().getStringExtra("KEY_EXTRA_CLASS");

        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another would stack a duplicate.
        if (savedInstanceState == null) {
            if (classExists(clazz)) {
                try {
                    final BaseFragment f = (BaseFragment) Class.forName(clazz)
                            .newInstance();
                    // The full extras, including the class and title keys, become the fragment's
                    // arguments, so the fragment reads its own keys from here, such as
                    // KEY_USER_PHONE.
                    final Bundle args = getIntent().getExtras();
                    f.setArguments(args);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.sv_root_container_layout, f)
                            .commit();
                } catch (Exception e) {
                    // A failed cast or instantiation is only printed, leaving the container empty.
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected boolean supportsSwipeBack() {
        // Theme 1 opens from the bottom, so swipe back is off; any other value defers to the base
        // class.
        boolean isBottomFrom = theme == 1;
        return isBottomFrom ? false : super.supportsSwipeBack();
    }

    public void applyTheme(int theme) {
        if (theme == 1) {
            setTheme(R.style.FXAppTheme_BaseUI);
            overridePendingTransition(R.anim.fx_slide_bottom_in,
                    R.anim.fx_slide_bottom_out);
        }
    }

    /**
     * Any exception, including a null class name, yields false.
     */
    private boolean classExists(String className) {
        boolean exist = false;
        try {
            Class.forName(className);
            exist = true;
        } catch (Exception e) {
        }
        return exist;
    }


    @Override
    protected void onBeforeFinish() {
        ScreenUtils.hideSoftInput(this);
        super.onBeforeFinish();
    }


}
