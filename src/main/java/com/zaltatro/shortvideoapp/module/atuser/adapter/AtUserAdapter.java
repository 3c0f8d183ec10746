package com.zaltatro.shortvideoapp.module.atuser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchUserEntity;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user list of the at-user (@) picker, used by the search results in at-user mode. Items are
 * SearchUserEntity (search results) or SVMineFansFollowEntity (fans); each row shows "@name" and
 * a check mark while that user is picked. A tap hands the user, as a fan entity, to the Callback,
 * which decides whether it is picked or unpicked and then calls addFan/removeFan.
 * <p>
 * type is the list kind (2 = search results); maxCount is how many users may be picked at most
 * (0 or less = no limit). setVisible shows or hides a trailing "加载中..." row.
 */
public class AtUserAdapter extends HolderAdapter<Object, BaseRecyclerAdapter.BaseViewHolder<Object>> {

    private static final int TYPE_USER = 0;
    private static final int TYPE_LOADING = 1;

    /** Told when a user row is tapped. */
    public interface Callback {
        void onFanClick(SVMineFansFollowListEntity.SVMineFansFollowEntity fan);
    }

    private final int type;
    private final int maxCount;
    private final Callback callback;
    private final List<SVMineFansFollowListEntity.SVMineFansFollowEntity> picked =
            new ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity>();
    private boolean loadingVisible;

    public AtUserAdapter(int type, int maxCount, Callback callback) {
        this.type = type;
        this.maxCount = maxCount;
        this.callback = callback;
    }

    public int getType() {
        return type;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /** Shows or hides the trailing loading row. */
    public void setVisible(boolean visible) {
        if (loadingVisible != visible) {
            loadingVisible = visible;
            notifyDataSetChanged();
        }
    }

    /** The users picked so far (replaces the earlier picks). */
    public void setFanList(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> list) {
        picked.clear();
        if (list != null) {
            picked.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addFan(SVMineFansFollowListEntity.SVMineFansFollowEntity fan) {
        if (fan != null && !isPicked(fan.kugou_id)) {
            picked.add(fan);
            notifyDataSetChanged();
        }
    }

    public void removeFan(SVMineFansFollowListEntity.SVMineFansFollowEntity fan) {
        if (fan == null) {
            return;
        }
        for (int i = picked.size() - 1; i >= 0; i--) {
            if (picked.get(i).kugou_id == fan.kugou_id) {
                picked.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isPicked(long kugouId) {
        for (SVMineFansFollowListEntity.SVMineFansFollowEntity fan : picked) {
            if (fan.kugou_id == kugouId) {
                return true;
            }
        }
        return false;
    }

    /** The item as a fan entity (search results are converted); null for other items. */
    public static SVMineFansFollowListEntity.SVMineFansFollowEntity toFan(Object item) {
        if (item instanceof SVMineFansFollowListEntity.SVMineFansFollowEntity) {
            return (SVMineFansFollowListEntity.SVMineFansFollowEntity) item;
        }
        if (item instanceof SearchUserEntity) {
            SearchUserEntity user = (SearchUserEntity) item;
            SVMineFansFollowListEntity.SVMineFansFollowEntity fan = new SVMineFansFollowListEntity.SVMineFansFollowEntity();
            fan.kugou_id = user.kugou_id;
            fan.user_id = user.user_id;
            fan.nick_name = user.nick_name;
            fan.img = user.img;
            return fan;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadingVisible ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? TYPE_LOADING : TYPE_USER;
    }

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView row = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewType == TYPE_LOADING ? new LoadingHolder(row) : new UserHolder(row);
    }

    @Override
    public void onBindHolder(BaseRecyclerAdapter.BaseViewHolder<Object> holder, int position) {
        if (holder instanceof UserHolder && position < items.size()) {
            ((UserHolder) holder).bindUser(toFan(items.get(position)));
        }
    }

    private class UserHolder extends BaseRecyclerAdapter.BaseViewHolder<Object> {
        private SVMineFansFollowListEntity.SVMineFansFollowEntity fan;

        UserHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fan != null && callback != null) {
                        callback.onFanClick(fan);
                    }
                }
            });
        }

        void bindUser(SVMineFansFollowListEntity.SVMineFansFollowEntity user) {
            this.fan = user;
            TextView row = (TextView) itemView;
            if (user == null) {
                row.setText("");
                return;
            }
            boolean isPicked = isPicked(user.kugou_id);
            row.setText((isPicked ? "✓ " : "") + "@" + (user.nick_name == null ? "" : user.nick_name));
            row.setTextColor(isPicked ? Color.rgb(255, 64, 129) : Color.BLACK);
        }
    }

    private static class LoadingHolder extends BaseRecyclerAdapter.BaseViewHolder<Object> {
        LoadingHolder(View itemView) {
            super(itemView);
            ((TextView) itemView).setText("加载中...");
            ((TextView) itemView).setTextColor(Color.GRAY);
        }
    }
}
