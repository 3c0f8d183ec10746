/*
 * Shows the earn-points tab on top of SvPointsBaseRvFragment. Home data arriving through accept
 * goes to showHomeEntity, which builds the EarnPointsAdapter lazily and feeds it the produce
 * module. The presenter, set by attachPresenter or setPresenter, supplies the shared view pool.
 * Tapping a task shows its name as a toast.
 */
package com.zaltatro.shortvideoapp.module.points.earnpoints;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideoapp.module.points.SvPointsBaseRvFragment;
import com.zaltatro.shortvideoapp.module.points.contract.PointsPresenter;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;
import com.zaltatro.shortvideoapp.module.points.entity.SvProduceIntegralModule;

/**
 * 赚积分页面
 */
public class SvEarnPointsFragment extends SvPointsBaseRvFragment {

    private EarnPointsAdapter earnPointsAdapter;
    private PointsPresenter presenter;

    /**
     * The header offset is stored first and the caller's args are copied over it, so a caller key
     * with the same name wins.
     */
    public static SvEarnPointsFragment newInstance(Bundle args, int headerOffset) {
        Bundle newArgs = new Bundle();
        newArgs.putInt(":header_offset", headerOffset);
        if (args != null) {
            newArgs.putAll(args);
        }
        SvEarnPointsFragment fragment = new SvEarnPointsFragment();
        fragment.setArguments(newArgs);
        return fragment;
    }

    public void attachPresenter(Object result) {
        // The argument is cast directly, so anything other than a PointsPresenter throws
        // ClassCastException.
        setPresenter((PointsPresenter) result);
    }

    @Override
    public void accept(SvPointHomeEntity result) {
        showHomeEntity(result);
    }


    /**
     * 刷新列表状态
     */
    public void showHomeEntity(SvPointHomeEntity homeEntity) {
        // A null entity is ignored and the list keeps its current rows.
        if (homeEntity != null) {
            createAdapter();
            earnPointsAdapter.setProduceModule(homeEntity.produceIntegralModule);
        }
    }


    @Override
    public String getTitle() {
        return "赚积分";
    }


    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is built once and the same instance is returned on later calls, whether they
        // come from the base class or from showHomeEntity.
        if (earnPointsAdapter == null) {
            earnPointsAdapter = new EarnPointsAdapter();
            if (presenter != null) {
                // The pool is read only when the adapter is first built, so the presenter must be
                // set before that. Otherwise the adapter creates its own pool on attach.
                earnPointsAdapter.setViewPool(presenter.getViewPool());
            }
            earnPointsAdapter.setTaskClickListener(new EarnPointsAdapter.OnTaskClickListener() {
                @Override
                public void onTaskClick(View v, SvProduceIntegralModule.SvTaskList taskList) {
                    if (taskList != null) {
                        ToastUtils2.makeTextToast(getContext(), taskList.taskName);
                    }
                }

                @Override
                public void onItemClick(View v, int position) {

                }
            });

        }
        return earnPointsAdapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new HorizontalLayoutManager(getContext());
    }


    public boolean isEmptyPage() {
        return isActivityFinishing();
    }


    public void setPresenter(PointsPresenter presenter) {
        this.presenter = presenter;
    }

}
