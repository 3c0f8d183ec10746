/*
 * Full-screen variant of the fragment container. It launches and hosts a fragment the same way,
 * then hides the top bar, drops the rule that keeps the container's parent below it and lays
 * content under a transparent status bar. Finishing always reports RESULT_OK.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zaltatro.shortvideoapp.R;

/**
 * 
 * @title: 全屏容器
 * @Package com.zaltatro.shortvideoapp.common
 * <p/>
 */

public class SVFragContainerFullActivity extends SVFragContainerActivity {

    public static void startFull(Context context, Class fragClz,String title, Bundle outArgs){
        // A null context does nothing; startFullForResult has no such check.
        if(context != null){
            Intent intent = buildFullIntent(context,fragClz,title,outArgs);
            context.startActivity(intent);
        }
    }

    public static void startFullForResult(Activity activity, Class fragClz,String title, Bundle outArgs,
                                          int requestCode) {
        Intent intent = buildFullIntent(activity, fragClz, title, outArgs);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Same extras as buildIntent but aimed at this class, so SVFragContainerActivity.onCreate
     * still finds KEY_FRAG_CLASS.
     */
    public static Intent buildFullIntent(Context context, Class fragClz, String title, Bundle outArgs) {
        Intent intent = new Intent(context, SVFragContainerFullActivity.class);
        if (outArgs != null) {
            intent.putExtras(outArgs);
        }
        intent.putExtra("KEY_FRAG_CLASS", fragClz.getName());
        intent.putExtra("KEY_FRAG_TITLE", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has set the layout, so the bar and container already exist.
        setupFullScreenContainer(R.id.frag_container);
    }

    /**
     * Lets the fragment container fill the whole window: the top bar is hidden, the container no
     * longer sits below it, and the content is laid out under a transparent status bar.
     */
    protected void setupFullScreenContainer(int containerId) {
        if (getTopBar() != null) {
            getTopBar().setVisibility(View.GONE);
        }
        View container = findViewById(containerId);
        if (container != null && container.getParent() instanceof View) {
            View parent = (View) container.getParent();
            ViewGroup.LayoutParams lp = parent.getLayoutParams();
            // Only a parent with RelativeLayout params has its BELOW rule dropped, so it can start
            // at the top instead of under the hidden bar; other parents stay as they are.
            if (lp instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) lp).removeRule(RelativeLayout.BELOW);
                parent.setLayoutParams(lp);
            }
        }
        // setStatusBarColor exists from API 21; the layout flags let content extend under the
        // status bar with stable insets, and older versions keep the normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    @Override
    public void finish() {
        // Sets RESULT_OK just before finishing, replacing any result the fragment set, so every
        // close, back press included, returns OK to startFullForResult callers.
        setResult(RESULT_OK);
        super.finish();
    }
}
