/*
 * Renders each account row from a SvKgMultiAccountEntity. onCreateViewHolder hands off to
 * inflateViewHolder, which builds a MultiAccountViewHolder and caches the row's four child views.
 * bind casts the item and passes it to bindEntity. bindEntity uses the attached
 * SvFxMultiAccountEntity when one exists and the entity's own picture and nickname otherwise. A
 * row click reports the holder's adapter position to the listener returned by getClickListener.
 */
package com.zaltatro.shortvideoapp.coremodule.login.multiaccount;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;

public class MultiAccountAdapter extends HolderAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MultiAccountViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root leaves the item root's layout attributes unresolved against
        // the RecyclerView parent.
        return new MultiAccountViewHolder(View.inflate(parent.getContext(), R.layout.sv_multi_account_item_view, null));
    }

    /**
     * Looks up its view references once in the constructor, so binding a recycled row does no
     * further lookups.
     */
    static class MultiAccountViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        ImageView userLogoView;
        TextView nicknameView;
        ImageView richLevelView;
        ImageView starLevelView;

        @Override
        public void bind(Object obj) {
            // Every item passed to bind must be a SvKgMultiAccountEntity, or the cast throws
            // ClassCastException.
            bindEntity((SvKgMultiAccountEntity) obj);
        }

        public MultiAccountViewHolder(View itemView) {
            super(itemView);
            userLogoView = (ImageView) itemView.findViewById(R.id.fx_multi_account_item_userlogo);
            nicknameView = (TextView) itemView.findViewById(R.id.fx_multi_account_item_nickname);
            richLevelView = (ImageView) itemView.findViewById(R.id.fx_multi_account_item_richlevel);
            starLevelView = (ImageView) itemView.findViewById(R.id.fx_multi_account_item_starlevel);
        }

        public void bindEntity(SvKgMultiAccountEntity entity) {
            // A null entity leaves the row untouched, keeping whatever a recycled holder last
            // showed, including its click listener.
            if (entity != null) {
                // isFxAccount is true only when the dialog attached server data for this kugou id;
                // such rows take their logo and nickname from that data.
                if (entity.isFxAccount()) {
                    SvFxMultiAccountEntity fxEntity = entity.getFxMultiAccountEntity();
                    AppGlobal.getImageLoader().display(ImageUrlUtils.getResizedUrl(fxEntity.getUserLogo(), "200x200"), userLogoView, R.drawable.fx_default_user_circle);
                    nicknameView.setText(fxEntity.getNickName());
                    // A level of 0 or below hides its badge, while a starLevel of 3, for example,
                    // makes it visible.
                    if (fxEntity.getStarLevel() > 0) {
                        starLevelView.setVisibility(View.VISIBLE);
                    } else {
                        starLevelView.setVisibility(View.GONE);
                    }

                    if (fxEntity.getRichLevel() > 0) {
                        richLevelView.setVisibility(View.VISIBLE);
                    } else {
                        richLevelView.setVisibility(View.GONE);
                    }
                } else {
                    // Without attached data the row uses the entity's own picture and nickname,
                    // both returned as "" rather than null.
                    AppGlobal.getImageLoader().display(ImageUrlUtils.getResizedUrl(entity.getPic(), "200x200"), userLogoView, R.drawable.fx_default_user_circle);
                    nicknameView.setText(entity.getNickname());
                    starLevelView.setVisibility(View.GONE);
                    richLevelView.setVisibility(View.GONE);
                }

                // Both badges end up hidden on every bound row, whichever branch ran above.
                starLevelView.setVisibility(View.GONE);
                richLevelView.setVisibility(View.GONE);

                // The position is read with getAdapterPosition at click time, not at bind time, so
                // it follows later moves of the row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseRecyclerAdapter.OnItemClickListener onItemClickListener = getClickListener();
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, getAdapterPosition());
                        }
                    }
                });
            }
        }
    }
}
