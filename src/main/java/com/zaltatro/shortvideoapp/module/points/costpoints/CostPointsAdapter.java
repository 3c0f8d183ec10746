/*
 * A fixed two-row list for spending points. Row 0 is a lottery item, and row 1 is a card whose
 * nested horizontal list shows three exchange items. On attach, the adapter sets up a
 * LinearLayoutManager for recycling and prefetch, installs one RecycledViewPool and adds a spacing
 * decoration. Each VipCardHolder sets that same pool on its inner RecyclerView, so the outer and
 * inner rows draw from one pool. Binding casts each item to String, and the card holder passes its
 * click listener on to the inner adapter.
 */
package com.zaltatro.shortvideoapp.module.points.costpoints;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public class CostPointsAdapter extends HolderAdapter {

    /**
     * The pool shared by the outer list and every inner card list. It stays null until setViewPool
     * runs or the adapter is attached.
     */
    private RecyclerView.RecycledViewPool recycledPool;

    /**
     * One decoration instance, so the same object can be removed and then added again without
     * stacking.
     */
    private final RecyclerView.ItemDecoration itemSpacing = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets 15dp insets on the left and right, no top inset and a 10dp bottom
            // gap, converted to pixels on every call.
            int lr = ScreenUtils.dpToPx(parent.getContext(), 15.0F);
            int bt = ScreenUtils.dpToPx(parent.getContext(), 10.0F);
            int t = 0;
            outRect.set(lr, t, lr, bt);
        }
    };

    /**
     * Call this before the adapter is attached, or a new pool is made instead. The same pool is also
     * handed to each VipCardHolder, so nested lists share it.
     */
    public void setViewPool(RecyclerView.RecycledViewPool pool) {
        this.recycledPool = pool;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutMgr = recyclerView.getLayoutManager();
        if (layoutMgr instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutMgr;
            // Recycling on detach returns the children to the shared pool when the list leaves the
            // window.
            linearLayoutManager.setRecycleChildrenOnDetach(true);
            linearLayoutManager.setItemPrefetchEnabled(true);
        }

        // A new pool is created only if none was supplied before attach.
        if (recycledPool == null) {
            recycledPool = new RecyclerView.RecycledViewPool();
        }
        recyclerView.setRecycledViewPool(recycledPool);
        //设置item之间距离
        recyclerView.removeItemDecoration(itemSpacing);
        // Paired with the removal just above, this leaves exactly one spacing decoration even when
        // the adapter is attached again.
        recyclerView.addItemDecoration(itemSpacing);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 1 (lottery) and any other position to type 2 (card). With a
        // count of 2, position 1 is the only card row.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // The count is constant, so the list always has the lottery row and one card row.
        return 2;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder holder;
        if (viewType == 1) {
            //抽奖
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_point_lottery_item_layout, parent, false);
            holder = new LotteryItemHolder(rootView);
        } else if (viewType == 2) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_point_kugou_vip_card_item_layout, parent, false);
            holder = new VipCardHolder(rootView, recycledPool);
        } else {
            // Other types go to the base adapter. getItemViewType here yields only 1 or 2.
            holder = (BaseRecyclerAdapter.BaseViewHolder) super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * The base holder casts the bound object to String and delegates to bindData, which subclasses
     * override. A non-String item throws ClassCastException.
     */
    static class BaseItemHolder extends BaseRecyclerAdapter.BaseViewHolder {

        @Override
        public void bind(Object object) {
            bindData((String) object);
        }

        public BaseItemHolder(View itemView) {
            super(itemView);
        }

        public void bindData(String data) {

        }
    }

    static class LotteryItemHolder extends BaseItemHolder {

        @Override
        public void bind(Object object) {
            bindData((String) object);
        }

        public LotteryItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(String data) {

        }
    }

    /**
     * The card row (type 2) holds a horizontal RecyclerView with its own adapter, backed by the
     * adapter-wide pool.
     */
    static class VipCardHolder extends BaseItemHolder {

        RecyclerView recyclerView;
        TextView vipCardLabelTv;
        TextView descTv;
        ImageView questionIv;
        TextView labelTv;
        DuihuaAdapter adapter;

        @Override
        public void bind(Object object) {
            bindData((String) object);
        }

        public VipCardHolder(View itemView, RecyclerView.RecycledViewPool pool) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            vipCardLabelTv = (TextView) itemView.findViewById(R.id.sv_kugou_vip_card_label);
            descTv = (TextView) itemView.findViewById(R.id.sv_vip_card_desc);
            questionIv = (ImageView) itemView.findViewById(R.id.sv_question_iv);
            labelTv = (TextView) itemView.findViewById(R.id.sv_label);

            // The inner list uses the same prefetch and recycle-on-detach settings as the outer
            // list, so its rows go back to the shared pool.
            HorizontalLayoutManager horizontalLayoutManager = new HorizontalLayoutManager(recyclerView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false);
            horizontalLayoutManager.setItemPrefetchEnabled(true);
            horizontalLayoutManager.setRecycleChildrenOnDetach(true);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            adapter = new DuihuaAdapter();
            recyclerView.setAdapter(adapter);
            // Holders are created only after attach, so this pool is either the one from
            // setViewPool or the one made in onAttachedToRecyclerView.
            recyclerView.setRecycledViewPool(pool);
        }

        @Override
        public void bindData(String data) {
            super.bindData(data);
            // Each bind copies the listener returned by getClickListener onto the inner adapter.
            adapter.setOnItemClickListener(getClickListener());
        }
    }

    /**
     * Holder for one item in the card's inner list. Its five text views are looked up once, at
     * construction.
     */
    static class ExchangeHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView exchangeTv;
        TextView vipCardNameTv;
        TextView pointCountTv;
        TextView pointCountDiscountTv;
        TextView labelTv;

        @Override
        public void bind(Object object) {
            bindData((String) object);
        }

        public ExchangeHolder(View itemView) {
            super(itemView);
            exchangeTv = (TextView) itemView.findViewById(R.id.sv_exchange_tv);
            vipCardNameTv = (TextView) itemView.findViewById(R.id.sv_vip_card_name);
            pointCountTv = (TextView) itemView.findViewById(R.id.sv_point_count_tv);
            pointCountDiscountTv = (TextView) itemView.findViewById(R.id.sv_point_count_discount_tv);
            labelTv = (TextView) itemView.findViewById(R.id.sv_label);
        }

        public void bindData(String data) {

        }
    }

    /**
     * The inner adapter of the card row. It always has three items, each inflated as an
     * ExchangeHolder regardless of view type.
     */
    static class DuihuaAdapter extends HolderAdapter {

        @Override
        public BaseRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_point_kugou_vip_card_duihua_item_layout, parent, false);
            return new ExchangeHolder(rootView);
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

}
