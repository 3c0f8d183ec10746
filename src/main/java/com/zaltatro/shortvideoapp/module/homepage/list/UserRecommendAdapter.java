/*
 * Shows recommended users in a RecyclerView, each row with avatar, nickname, signature and a
 * follow button. Both onBindViewHolder overloads cast the holder and delegate to bindItem, which
 * reads the entity from the base adapter's items by position. A click on the follow button hands
 * the entity and the holder's current position to the registered listener, and setFollowState
 * writes a new follow flag into the matching entity and refreshes only that row.
 */
package com.zaltatro.shortvideoapp.module.homepage.list;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.UserRecommendEntity;

import java.util.ArrayList;

public class UserRecommendAdapter extends HolderAdapter
{
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i)
    {
        // The view type is ignored, so every row uses the same layout.
        return createHolder(viewgroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Both overloads assume the holder was made by createHolder; any other holder type fails
        // the cast.
        UserRecommendViewHolder viewHolder = (UserRecommendViewHolder) holder;
        bindItem(viewHolder, position);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position)
    {
        UserRecommendViewHolder viewHolder = (UserRecommendViewHolder) holder;
        bindItem(viewHolder, position);
    }

    protected LayoutInflater inflater;
    private Context appContext;

    public UserRecommendAdapter(Activity activity)
    {
        super();
        // Resources are read through the application context, while the inflater comes from the
        // activity so inflated rows keep the activity's theme.
        appContext = activity.getApplicationContext();
        this.inflater = LayoutInflater.from(activity);
    }

    /*============================  Listener =============================*/

    private OnItemClickListener itemClickListener;

    /**
     * Can be set or replaced at any time, since the click handler reads this field only when
     * clicked.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

    /*============================  ViewHolder =============================*/

    public UserRecommendViewHolder createHolder(ViewGroup viewgroup, int i)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent
        // supplies only layout params.
        View v = inflater.inflate(R.layout.dk_follow_recommend_list_item, viewgroup, false);
        UserRecommendViewHolder holder = new UserRecommendViewHolder(v);

        return holder;
    }

    public void bindItem(final UserRecommendViewHolder holder, int position)
    {
        UserRecommendEntity data = (UserRecommendEntity) getItem(position);
        // An avatar URL ending in .gif is replaced by a bundled drawable, addressed through a
        // local resource URI built from its resource id.
        if (data.getImg().endsWith(".gif"))
        {
            holder.photo.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.dk_pub_label_icon_head_168x168)).build());
        } else
        {
            holder.photo.setImageURI(data.getImg());
        }
        holder.nameView.setText(data.getNick_name());
        holder.descView.setText(data.getSign());

        // Both branches set the indicator, label and background, so a recycled holder never keeps
        // the follow state of the row it showed before.
        if (data.isFollow())
        {

            holder.followIndicator.setVisibility(View.GONE);
            holder.followText.setText("已关注");
            holder.followContainer.setBackground(appContext.getResources().getDrawable(R.drawable.dk_shape_gray_corners_20radius));

        } else
        {

            holder.followIndicator.setVisibility(View.VISIBLE);
            holder.followText.setText("关注");
            holder.followContainer.setBackground(appContext.getResources().getDrawable(R.drawable.dk_shape_scw_corners_20radius));
        }

        holder.followContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read at click time rather than captured, so the listener gets
                // the row's current position even if items moved after binding.
                if (itemClickListener != null)
                {
                    itemClickListener.onItemClick(data, holder.getPosition());
                }
            }
        });
    }

    /*============================  Data =============================*/

    public void setFollowState(long userId, boolean isFollow)
    {
        // Scans for the first entity with this user id, updates it and stops; later duplicates
        // stay as they were, and an unknown id changes nothing.
        ArrayList<UserRecommendEntity> items = getItems();

        for (int i = 0; i < items.size(); i++)
        {
            UserRecommendEntity entity = items.get(i);
            if (entity.getUser_id() != userId)
            {
                continue;
            }

            entity.setFollow(isFollow);
            // The row is refreshed only when its index is below getItemCount.
            if (i < getItemCount())
            {
                notifyItemChanged(i);
            }
            break;
        }
    }

    @Override
    public int getItemCount()
    {
        // A null item list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    class UserRecommendViewHolder extends BaseRecyclerAdapter.BaseViewHolder
    {
        public SimpleDraweeView photo;
        public TextView nameView;
        public TextView descView;
        public View followContainer;
        public View followIndicator;
        public TextView followText;

        @Override
        public void bindData(Object data)
        {
            bindEntity((UserRecommendEntity) data);
        }

        /**
         * Looks up every child view once so later binds reuse the same references.
         */
        public UserRecommendViewHolder(View v)
        {
            super(v);
            photo = (SimpleDraweeView) v.findViewById(R.id.sv_follow_recommend_photo);
            nameView = (TextView) v.findViewById(R.id.sv_follow_recommend_name);
            descView = (TextView) v.findViewById(R.id.sv_follow_recommend_desc);
            followContainer = v.findViewById(R.id.sv_follow_recommend_follow_container);
            followIndicator = v.findViewById(R.id.sv_follow_recommend_follow_indicate);
            followText = (TextView) v.findViewById(R.id.sv_follow_recommend_follow);
        }

        public void bindEntity(UserRecommendEntity data)
        {

        }

    }

    /**
     * Receives the clicked entity and the row's position at the time of the click.
     */
    public interface OnItemClickListener
    {
        void onItemClick(UserRecommendEntity data, int position);
    }
}
