/*
 * Shows earn-points tasks as a list of group rows, each holding its own nested RecyclerView of
 * task cards. setProduceModule turns one SvProduceIntegralModule into two group entities, and each
 * EarnGroupViewHolder binds its title, icon and tasks into a private TaskAdapter. The outer list
 * and every nested list share one RecycledViewPool, so holders of both levels sit in the same pool
 * keyed by view type. The task click listener passes from this adapter to each group holder and on
 * to its TaskAdapter. A tapped card calls onTaskClick only when the listener it gets back is an
 * OnTaskClickListener.
 */
package com.zaltatro.shortvideoapp.module.points.earnpoints;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.points.entity.SvPointEarnEntity;
import com.zaltatro.shortvideoapp.module.points.entity.SvProduceIntegralModule;
import com.zaltatro.shortvideoapp.widget.SpanTextBuilder;

import java.util.ArrayList;
import java.util.List;

public class EarnPointsAdapter extends RecyclerView.Adapter {
    private OnTaskClickListener taskClickListener;
    /**
     * Pool shared by the outer list and all nested task lists. It comes from setViewPool or is
     * created on first attach, and each group holder captures whatever value it has when that
     * holder is created.
     */
    private RecyclerView.RecycledViewPool viewPool;
    private List<SvPointEarnEntity> entities = new ArrayList<>();


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupHolder((EarnGroupViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a LinearLayoutManager or subclass gets these settings. Recycling children on detach
        // returns the rows to the shared pool when the list leaves the window, so other lists can
        // reuse them.
        if (LinearLayoutManager.class.isAssignableFrom(recyclerView.getLayoutManager().getClass())) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setRecycleChildrenOnDetach(true);
            layoutManager.setItemPrefetchEnabled(true);
        }
        // RecyclerView calls this when the adapter is set, before it creates any holder, so
        // createGroupHolder always passes this pool to the nested lists.
        if (viewPool == null) {
            viewPool = new RecyclerView.RecycledViewPool();
        }
        recyclerView.setRecycledViewPool(viewPool);
        //item之间的间隔
        recyclerView.removeItemDecoration(rowGap);
        recyclerView.addItemDecoration(rowGap);
    }

    private final RecyclerView.ItemDecoration rowGap = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a 10dp bottom offset under every row, the last one included.
            outRect.set(0, 0, 0, ScreenUtils.dip2px(parent.getContext(), 10.0F));
        }
    };


    public void setTaskClickListener(OnTaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    public void setViewPool(RecyclerView.RecycledViewPool viewPool) {
        this.viewPool = viewPool;
    }


    /**
     * 显示入口
     */
    public void setProduceModule(SvProduceIntegralModule produceModule) {
        // The list is cleared first, so a null module leaves zero rows after the refresh below.
        entities.clear();
        if (produceModule != null) {

            // Both groups are added whenever the module is non-null, even if a task list is null
            // or empty, so the outer list then has exactly two rows: daily first, other second.
            SvPointEarnEntity dailyEntity = new SvPointEarnEntity();
            dailyEntity.mItems = produceModule.commonTaskList;
            dailyEntity.mName = "每日任务";
            dailyEntity.mLabelRes = R.drawable.dk_daily_tasks;
            entities.add(dailyEntity);


            SvPointEarnEntity otherEntity = new SvPointEarnEntity();
            otherEntity.mItems = produceModule.elseTaskList;
            otherEntity.mName = "其他任务";
            otherEntity.mLabelRes = R.drawable.dk_other_tasks;
            entities.add(otherEntity);

        }
        notifyDataSetChanged();
    }

    public EarnGroupViewHolder createGroupHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout params from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_earn_point_item_layout, parent, false);
        EarnGroupViewHolder holder = new EarnGroupViewHolder(view, viewPool);
        return holder;
    }

    public void bindGroupHolder(EarnGroupViewHolder holder, int position) {
        // The listener is set again on every bind, so a listener changed through
        // setTaskClickListener reaches each row as it is rebound.
        holder.setOnItemClickListener(taskClickListener);
        holder.bindEntity(entities.get(position));
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Group rows use their own view type so the pool shared with the inner task lists
        // never hands a group holder to a task list.
        return R.layout.sv_earn_point_item_layout;
    }

    /**
     * Task taps arrive through onTaskClick. The inherited onItemClick must also be implemented.
     */
    public interface OnTaskClickListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onTaskClick(View v, SvProduceIntegralModule.SvTaskList taskList);
    }

    /**
     * One group row: a title, an icon and a nested list of task cards backed by its own
     * TaskAdapter.
     */
    public static class EarnGroupViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SvPointEarnEntity> {

        TextView titleView;
        RecyclerView itemList;
        TaskAdapter itemAdapter;
        ImageView titleIcon;

        @Override
        public void bindData(SvPointEarnEntity data) {
            bindEntity(data);
        }

        public EarnGroupViewHolder(View itemView, RecyclerView.RecycledViewPool pool) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.sv_title_tv);
            itemList = (RecyclerView) itemView.findViewById(R.id.sv_item_rv);
            titleIcon = (ImageView) itemView.findViewById(R.id.sv_title_iv);
            // Each group row gets its own layout manager instance, because a layout manager can
            // serve only one RecyclerView.
            LinearLayoutManager layoutManager = new HorizontalLayoutManager(itemList.getContext());
            layoutManager.setRecycleChildrenOnDetach(true);
            layoutManager.setItemPrefetchEnabled(true);
            // Nested scrolling is turned off so the inner list does not take part in nested scroll
            // dispatch with its parents.
            itemList.setNestedScrollingEnabled(false);
            itemList.setLayoutManager(layoutManager);
            itemAdapter = new TaskAdapter();
            itemList.setAdapter(itemAdapter);
            // Joining the shared pool puts task card holders next to group holders, which is why
            // the group row reports a view type of its own.
            itemList.setRecycledViewPool(pool);

        }

        /**
         * A null entity changes nothing, so the row keeps what it showed before.
         */
        public void bindEntity(SvPointEarnEntity data) {
            if (data != null) {
                titleView.setText(data.mName);
                itemAdapter.setData(data.mItems);
                // A label of 0 or less clears the icon, so a recycled row does not keep the
                // previous group's image.
                if (data.mLabelRes > 0) {
                    titleIcon.setImageResource(data.mLabelRes);
                } else {
                    titleIcon.setImageDrawable(null);
                }
                // Forwards the holder's click listener to the task adapter. bindGroupHolder sets a
                // listener on the holder just before this call.
                itemAdapter.setOnItemClickListener(getClickListener());
            }

        }
    }


    /**
     * Only holder creation is defined here; everything else comes from HolderAdapter.
     */
    static class TaskAdapter extends HolderAdapter<SvProduceIntegralModule.SvTaskList, TaskViewHolder> {

        @Override
        public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTaskHolder(parent, viewType);
        }

        public TaskViewHolder createTaskHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_earn_point_vh_item_layout, parent, false);
            TaskViewHolder holder = new TaskViewHolder(view);
            return holder;
        }
    }

    static class TaskViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SvProduceIntegralModule.SvTaskList> {

        ImageView shadowView;
        ImageView iconView;
        ImageView labelView;
        TextView descView;
        TextView nameView;
        TextView pointView;

        @Override
        public void bindData(SvProduceIntegralModule.SvTaskList data) {
            bindTask(data);
        }

        public TaskViewHolder(View itemView) {
            super(itemView);
            shadowView = (ImageView) itemView.findViewById(R.id.sv_shdow_iv);
            iconView = (ImageView) itemView.findViewById(R.id.sv_icon_iv);
            iconView = (ImageView) itemView.findViewById(R.id.sv_icon_iv);
            labelView = (ImageView) itemView.findViewById(R.id.sv_label_iv);
            descView = (TextView) itemView.findViewById(R.id.sv_task_desc_tv);
            nameView = (TextView) itemView.findViewById(R.id.sv_task_name_tv);
            pointView = (TextView) itemView.findViewById(R.id.sv_earn_point_tv);

        }

        /**
         * Fills a card from one task and styles the reward button by rewardsStatus. Status 1 shows
         * the earn text with the points highlighted; 2 shows the claim text with the points in
         * another colour; 3 shows the claimed text and hides the shadow; any other value hides
         * both button and shadow. Example: status 2 with rewardsIntegral 30 sets the text to 领取
         * followed by a coloured 30.
         */
        public void bindTask(final SvProduceIntegralModule.SvTaskList data) {

            // A null task leaves the recycled card showing its previous content.
            if (data != null) {
                AppGlobal.getImageLoader().loadImage(data.showIconUrl, iconView, R.drawable.dk_pub_label_icon_defaultd_100x100);
                AppGlobal.getImageLoader().loadImage(data.showLabelUrl, labelView, R.color.dk_transparent);
                nameView.setText(data.taskName);
                descView.setText(data.taskShortDesc);
                // Visibility is reset before the branches because a recycled card may have been
                // hidden by status 3 or by an unknown status.
                shadowView.setVisibility(View.VISIBLE);
                pointView.setVisibility(View.VISIBLE);
                if (data.rewardsStatus == 1) {
                    shadowView.setImageResource(R.drawable.dk_jfly_z_img_btsd);
                    pointView.setBackgroundResource(R.drawable.sv_earn_point_vh_item_btn_bg);
                    pointView.setTextColor(0xffffffff);
                    SpanTextBuilder build =   new SpanTextBuilder()
                            .append("赚 ")
                            .appendSpan(String.valueOf(data.rewardsIntegral),new ForegroundColorSpan(0xffffda0e),17);
                    pointView.setText(build);
                } else if (data.rewardsStatus == 2) {
                    shadowView.setImageResource(R.drawable.dk_jfly_lq_img_btsd);
                    pointView.setTextColor(0xff1f1f1f);
                    pointView.setBackgroundResource(R.drawable.sv_earn_point_vh_item_btn_reward_bg);
                    SpanTextBuilder build =   new SpanTextBuilder()
                            .append("领取 ")
                            .appendSpan(String.valueOf(data.rewardsIntegral),new ForegroundColorSpan(0xffff6737),17);
                    pointView.setText(build);
                } else if (data.rewardsStatus == 3) {
                    shadowView.setVisibility(View.INVISIBLE);
                    pointView.setTextColor(0xff999999);
                    pointView.setBackgroundResource(R.drawable.sv_earn_point_vh_item_btn_done_bg);
                    pointView.setText("已领取");
                }else{
                    pointView.setVisibility(View.INVISIBLE);
                    shadowView.setVisibility(View.INVISIBLE);
                }
                // A new listener is set on each bind so it captures the task this card now shows.
                // A recycled card therefore reports its current task, not a stale one.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseRecyclerAdapter.OnItemClickListener clickListener = getClickListener();
                        // Any other listener type, or no listener, makes the tap do nothing.
                        if (clickListener instanceof OnTaskClickListener) {
                            OnTaskClickListener taskClickListener = (OnTaskClickListener) clickListener;
                            taskClickListener.onTaskClick(v, data);
                        }
                    }
                });
            }
        }
    }


}
