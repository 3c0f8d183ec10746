/*
 * Base fragment for screens that show the points home data in one RecyclerView. Subclasses supply
 * the adapter and layout manager, which are built once in onCreate. The shared list layout is
 * inflated, and in onViewCreated the list is wired to whichever of the two is non-null. Handling
 * of SvPointHomeEntity data through the consumer contract is left to subclasses.
 */
package com.zaltatro.shortvideoapp.module.points;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.points.contract.DataConsumer;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointHomeEntity;

/*
 * 自定义reyclerview基类
 * */
public abstract class SvPointsBaseRvFragment extends DelegateFragment implements DataConsumer<SvPointHomeEntity> {

    protected RecyclerView recyclerView;

    protected RecyclerView.Adapter adapter;

    protected RecyclerView.LayoutManager layoutManager;

    @Override
    protected boolean isPrimaryDelegateAuto() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate rather than with the view, so both objects stay in the fields when the
        // view is inflated again.
        adapter = createAdapter();
        layoutManager = createLayoutManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_point_comm_rv_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) findView(view, R.id.sv_rv);
        // Either factory may return null; the matching setter is then skipped and the list is left
        // without that piece.
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

    }

    /**
     * Empty hook for scroll offsets from a parent; subclasses override it to react.
     */
    public void onOffsetChanged(int y) {

    }

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();
}
