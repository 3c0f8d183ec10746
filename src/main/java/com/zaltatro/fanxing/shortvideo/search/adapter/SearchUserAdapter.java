/*
 * Binds user search results. Each row shows a nick name, an avatar, a fan count and a work count,
 * with the counts formatted through NumberFormatter. Binding casts the data to SearchUserEntity,
 * so the list must hold only that type. setKeyword stores the keyword in a protected field that
 * subclasses can read.
 */
package com.zaltatro.fanxing.shortvideo.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchUserEntity;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SearchUserAdapter extends HolderAdapter implements SearchItemProvider {

    private Context context;
    private LayoutInflater inflater;
    protected String keyword;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, so every row gets a UserViewHolder.
        return createUserViewHolder(viewGroup, i);
    }

    public SearchUserAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SearchUserEntity> createUserViewHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.dk_sv_search_result_user_layout, parent, false);
        return new UserViewHolder(itemView);
    }

    @Override
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    class UserViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public TextView nameView;
        public TextView descView;
        public TextView videoNumView;
        SVFrescoImageView avatarView;

        public UserViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused across binds.
            nameView = (TextView) itemView.findViewById(R.id.nickname_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
            videoNumView = (TextView) itemView.findViewById(R.id.video_num_tv);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
        }

        @Override
        public void bind(Object data) {
            bindUser((SearchUserEntity) data);
        }

        public void bindUser(final SearchUserEntity userEntity) {

            nameView.setText(userEntity.getNick_name());

            // Missing or system default avatars use the local placeholder
            if (TextUtils.isEmpty(userEntity.getImg())||userEntity.getImg().contains("/fxusercmdavata/system.gif")) {
                // The local drawable is set directly on the view, not through DraweeHelper.
                avatarView.setImageResource(R.drawable.dk_pub_label_icon_head2_160x160);
            } else {
                // Remote avatars show a different placeholder while loading and are cropped to a
                // circle; overlay colour -1 is ARGB 0xFFFFFFFF, opaque white, painted outside the
                // circle.
                DraweeHelper.forView(avatarView).url(userEntity.getImg()).placeholder(R.drawable.dk_pub_label_icon_head3_160x160)
                        .roundingParams(RoundingParams.asCircle().setOverlayColor(-1))
                        .show();
            }
            // Fan and work counts both go through NumberFormatter and are joined with fixed label
            // text.
            descView.setText("粉丝 " + NumberFormatter.formatCount(userEntity.getFans()));
            videoNumView.setText(NumberFormatter.formatCount(userEntity.getVideos()) + "个作品");
        }
    }
}
