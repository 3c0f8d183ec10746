/*
 * Generic RecyclerView adapter base that keeps items in an ArrayList and offers helpers to
 * replace, append, insert, remove and read them, each mutation followed by a change notification.
 * BaseViewHolder reports clicks on its whole item view to an OnItemClickListener with the adapter
 * position, and chains bindData through bind and bindItem to bindTemplate so a subclass overrides
 * whichever step it needs. A static helper sets grid item margins by column.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerAdapter<T,S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    protected ArrayList<T> items=new ArrayList<>();


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 清空原有数据并设置新数据
     */
    public void setData(List<T> datas) {
        // Clears before copying, so a null list empties the adapter; the elements are copied in
        // and the caller's list is not kept.
        items.clear();
        if (datas != null) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     */
    public void addData(List<T> datas) {
        // Null or empty input is ignored and no refresh is triggered.
        if (datas != null && datas.size() > 0) {
            items.addAll(datas);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 追加一个item
     */
    public void addItem(T item){
        if(item!=null){
            items.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * 在指定位置添加列表项
     */
    public void insertData(int pos, List<T> datas) {
        // pos may equal the size, which appends; out-of-range positions and null or empty lists
        // are ignored.
        if (pos >= 0 && pos <= items.size() && datas != null && datas.size() > 0) {
            items.addAll(pos, datas);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            items.remove(pos);
            // The one mutator that uses notifyItemRemoved, letting the removal animate; the others
            // call notifyDataSetChanged.
            notifyItemRemoved(pos);
        }
    }

    /**
     * 移除所有item
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * 获取数据集
     */
    public ArrayList<T> getItems() {
        // Returns the backing list itself; changes made through it need a manual notify.
        return items;
    }

    /**
     * 是否没有数据
     */
    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }


    @Override
    public S onCreateViewHolder(ViewGroup parent, int position) {
        S s = null;

        return s;
    }

    @Override
    public void onBindViewHolder(S holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when items before it are inserted or removed.
        return position;
    }

    /**
     * 为GridLayoutManager的item设置四周的间距
     * @param itemView         item的布局view
     * @param pos              item的position
     * @param spanCount        每行的item个数
     * @param space            四周间距
     */
    public static void setGridSpacing(View itemView,int pos,int spanCount,int space){
        // Column is pos % spanCount; outer columns get the full space on their outer side and
        // inner sides get half of it, but only with more than two columns, otherwise 0. Example:
        // space 20, spanCount 3 gives column 0 (20,0,10,20), column 1 (10,0,10,20) and column 2
        // (10,0,20,20). The item's layout params must be MarginLayoutParams.
        if(itemView != null && space > 0 && spanCount > 0){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            int col = pos % spanCount;
            int inner = spanCount > 2 ? space / 2 : 0;
            if(col == 0){
                lp.setMargins(space,0,inner,space);
            }else if(col == spanCount -1){
                lp.setMargins(inner,0,space,space);
            }else{
                lp.setMargins(inner,0,inner,space);
            }
        }
    }
    public static abstract class BaseViewHolder<D> extends RecyclerView.ViewHolder{

        protected Context context;
        private BaseRecyclerAdapter.OnItemClickListener clickListener;
        /**
         * Set only through setPosition; clicks report getAdapterPosition instead.
         */
        public int position;

        public BaseViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) when the holder is not
                    // bound to an item, and the listener receives it unchanged.
                    if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        public OnItemClickListener getClickListener() {
            return clickListener;
        }

        public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener listener) {
            this.clickListener = listener;
        }

        public void onRecycled() {

        }

        public void onAttached() {

        }

        public void setPosition(int position){
            this.position = position;
        }

        /**
         * Shows the item in this holder. Holders implement it under one of the names below;
         * each name hands on to the next, so the one a holder overrides is reached.
         */
        public void bindData(D data) {
            bind(data);
        }

        @SuppressWarnings("unchecked")
        public void bind(Object data) {
            // The cast is not checked at runtime because D is erased; a value of the wrong type
            // fails later, where an override uses it as D.
            bindItem((D) data);
        }

        public void bindItem(D data) {
            bindTemplate(data);
        }

        public void bindTemplate(D data) {
        }

    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
}
