/*
 * Hosts a single fragment named by class in the launching intent, inside BaseUIActivity's top-bar
 * wrapper. The static helpers build an intent carrying the caller's extras, the fragment class
 * name and a title. onCreate creates that class by reflection, hands it all the extras as
 * arguments and adds it to frag_container. A fragment that implements BackHandler takes over back
 * presses, and one that implements SlideCallback decides sliding and receives the post-create and
 * post-resume calls.
 */
package com.zaltatro.shortvideoapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.BackHandler;
import com.zaltatro.shortvideo.common.base.SlideCallback;
import com.zaltatro.shortvideoapp.R;

/**
 * 
 * @title: 可包含Fragment的容器
 * @Package com.zaltatro.shortvideoapp.common
 * <p/>
 */

public class SVFragContainerActivity extends BaseUIActivity {
    /**
     * The hosted fragment, or null when none was named or the class could not be created.
     */
    private Fragment currentFragment;

    private BackHandler backHandler;
    private SlideCallback lifecycleCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_frag_container_activity);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the FragmentManager has already restored the fragment, so no new one is
        // built; the restored fragment takes back and slide handling as a new one does.
        Fragment fragment = fragmentManager.findFragmentById(R.id.frag_container);
        if (fragment == null) {
            // Created through its public no-argument constructor; a bad name, a missing
            // constructor or a non-Fragment class ends in the catch, which leaves fragment null
            // and the container empty.
            String fragClz = getIntent().getStringExtra("KEY_FRAG_CLASS");
            if (!TextUtils.isEmpty(fragClz)) {
                try {
                    fragment = (Fragment) Class.forName(fragClz).newInstance();
                    // The whole extras bundle becomes the arguments, so KEY_FRAG_TITLE and the
                    // caller's own keys reach the fragment together.
                    fragment.setArguments(getIntent().getExtras());
                    // commit is asynchronous, so the fragment is not in the FragmentManager yet
                    // when onCreate returns; its tag is the class name.
                    fragmentManager.beginTransaction()
                            .add(R.id.frag_container, fragment, fragClz)
                            .commit();
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        }
        if (fragment instanceof BackHandler) {
            backHandler = (BackHandler) fragment;
        }
        if (fragment instanceof SlideCallback) {
            lifecycleCallback = (SlideCallback) fragment;
        }
        this.currentFragment = fragment;
    }

    /**
     * start with no title
     *
     * @param context 上下文
     * @param fragClz 要加载的Fragment类
     * @param outArgs 传入的参数
     */
    public static void start(Context context, Class fragClz, Bundle outArgs) {
        // Passes an empty title, so a DelegateFragment gets an empty string rather than null.
        startWithTitle(context, fragClz, "", outArgs);
    }

    /**
     * @param context 上下文
     * @param fragClz 要加载的Fragment类
     * @param title   标题
     * @param outArgs 传入的参数
     */
    public static void startWithTitle(Context context, Class fragClz, String title, Bundle outArgs) {
        Intent intent = buildIntent(context, fragClz, title, outArgs);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, Class fragClz,String title, Bundle outArgs,
                                      int requestCode) {
        Intent intent = buildIntent(context, fragClz, title, outArgs);
        context.startActivityForResult(intent,requestCode);
    }

    public static Intent buildIntent(Context context, Class fragClz, String title, Bundle outArgs) {
        Intent intent = new Intent(context, SVFragContainerActivity.class);
        // Caller extras go in first, so a caller's own KEY_FRAG_CLASS or KEY_FRAG_TITLE is
        // overwritten.
        if (outArgs != null) {
            intent.putExtras(outArgs);
        }
        intent.putExtra("KEY_FRAG_CLASS", fragClz.getName());
        intent.putExtra("KEY_FRAG_TITLE", title);
        // startActivity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onBackPressed() {
        // A BackHandler fragment takes the back press entirely; super.onBackPressed is not called,
        // so the activity does not finish here.
        if (backHandler != null) {
            backHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isSlideEnabled() {
        // Each slide query goes to the fragment when it implements SlideCallback, otherwise to
        // BaseUIActivity.
        return this.lifecycleCallback != null ? this.lifecycleCallback.isSlideEnabled() :
                super.isSlideEnabled();
    }

    @Override
    protected boolean isSlidingMenuEnabled() {
        return this.lifecycleCallback != null ? this.lifecycleCallback.isSlidingMenuEnabled() :
                super.isSlidingMenuEnabled();
    }

    @Override
    protected void onSlideFinished() {
        // BaseUIActivity.finish calls this when sliding is on, so a SlideCallback fragment
        // replaces the slide-out animation.
        if (this.lifecycleCallback != null) {
            this.lifecycleCallback.onSlideFinished();
        } else {
            super.onSlideFinished();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (lifecycleCallback != null) {
            lifecycleCallback.onPostCreated(savedInstanceState);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (lifecycleCallback != null) {
            lifecycleCallback.onPostResumed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
