/*
 * Hosts the message home screen: turns on immersion, sets the layout, puts SVMsgHomeFragment into
 * the container, and then calls showTitle on that fragment.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideoapp.R;

public class SvMsgActivity extends BaseUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionEnabled(true);
        applyImmersion();
        setContentView(R.layout.activity_sv_msg);
        Fragment fragment = Fragment.instantiate(self(), SVMsgHomeFragment.class.getName(), null);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mCurTransaction = mFragmentManager.beginTransaction().replace(R.id.sv_msg_home_fragment, fragment);
        mCurTransaction.commitAllowingStateLoss();
        // Runs the replace at once, so the fragment is attached before showTitle is called on the
        // next line.
        mFragmentManager.executePendingTransactions();
        ((SVMsgHomeFragment) fragment).showTitle();
    }
}
