package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifController;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifItem;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.NicknameClickSpan;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVAtedUserEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.module.player.adapter.CommentAdapter;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for "at me" messages. A single footer row (view type 1) can follow the items, and it
 * only appears while there is at least one item.
 */
public class MsgAtmeAdapter extends HolderAdapter<SVMsgAtmeEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity>> {
    private boolean footerVisible = false;

    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    /**
     * Notifies only on a real change. The footer's slot is position items.size(), just after the
     * last item.
     */
    public void setFooterVisible(boolean hasFooter) {
        if (this.footerVisible != hasFooter) {
            this.footerVisible = hasFooter;
            if (getItems().isEmpty()) {
                return;
            }
            if (footerVisible) {
                notifyItemInserted(getItems().size());
            } else {
                notifyItemRemoved(getItems().size());
            }
        }
    }

    @Override
    public int getFooterCount() {
        return isFooterVisible() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0 rows even with the footer on, so an empty screen never shows a
        // lone footer.
        return items.size() > 0 ? items.size() + getFooterCount() : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position > 0 check keeps row 0 an item row, so the footer always follows at least
        // one item.
        return isFooterVisible() && position == getItemCount() - 1 && position > 0 ? 1 : 2;
    }

    /**
     * View type 1 inflates the footer layout. Every other type inflates an item row.
     */
    public BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> createHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1)
            return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dk_msg_list_common_adapter_footer, viewGroup, false));
        else
            return new AtmeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dk_msg_atme_list_adapter, viewGroup, false));
    }

    static class AtmeViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> {

        SVFrescoImageView avatarView;
        TextView titleView;
        TextView descView;
        TextView timeView;

        SVFrescoImageView coverView;

        MsgAtmeAdapter.ItemListener listener;
        ListPlayGifController gifHolder;

        @Override
        public void bindData(SVMsgAtmeEntity data) {
            titleView.setText(data.nick_name);
            // The time is in seconds. The long literal keeps the product in long arithmetic, so a
            // value of 2,147,484 s gives 2,147,484,000 ms instead of overflowing int.
            timeView.setText(DateTimeUtil.formatRelativeTime(data.time * 1000L));

            // Type 1 appends one "@nick" span per listed user after the content. Type 2 places
            // spans over '@' marks already inside the content.
            if (data.type == 1) {
                SpannableStringBuilder spannable = new SpannableStringBuilder();
                spannable.clearSpans();
                spannable.clear();
                spannable.append(data.content);
                if (data.at_target_user_list != null && !data.at_target_user_list.isEmpty()) {
                    for (SVAtedUserEntity atUserEntity : data.at_target_user_list) {
                        // Entries are skipped when null, when kugouId is 0 or below, or when the
                        // nickname is empty.
                        if (atUserEntity != null && atUserEntity.kugouId > 0 && !TextUtils.isEmpty(atUserEntity.nick_name)) {
                            // The space keeps each appended mention apart from the text before it.
                            spannable.append(" ");
                            NicknameClickSpan nicknameClickSpan = new NicknameClickSpan(nickListener,
                                    "@" + atUserEntity.nick_name, atUserEntity.kugouId);
                            nicknameClickSpan.setLinkColor(Color.parseColor("#FFAA00"));
                            spannable.append(nicknameClickSpan.buildSpannable());
                        }
                    }
                }
                descView.setText(spannable);
            } else if (data.type == 2) {
                // A null result, for empty content, clears the text.
                descView.setText(buildDescSpan(data));
            }
            AvatarLoader.loadAvatarWithSize(avatarView, data.img,
                    R.drawable.dk_pub_label_icon_head2_160x160,
                    R.drawable.dk_pub_label_icon_head3_160x160, "85x85");
            gifHolder.setImageUrl(ImageUrlUtils.getSizedUrl(data.video_cover, "373x497"));

            // Re-read on every bind. A click listener that is not an ItemListener leaves the
            // previous value in place.
            BaseRecyclerAdapter.OnItemClickListener clickListener = getClickListener();
            if (clickListener instanceof ItemListener) {
                listener = (ItemListener) clickListener;
            }

            // Avatar and title report the same click. getPosition() is read when the click
            // happens, not when the row is bound.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getPosition());
                    }
                }
            });


            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getPosition());
                    }
                }
            });

        }

        /**
         * The click listener is looked up when the span is tapped, so a listener set after binding
         * still receives nickname clicks.
         */
        private NicknameClickSpan.OnNicknameClickListener nickListener = new NicknameClickSpan.OnNicknameClickListener() {
            @Override
            public void onNicknameClick(String nickname, long kugouId) {
                BaseRecyclerAdapter.OnItemClickListener listener = getClickListener();
                if (listener instanceof ItemListener) {
                    ((ItemListener) listener).onNickClick(nickname, kugouId);
                }
            }
        };

        public AtmeViewHolder(View itemView) {
            super(itemView);
            avatarView = (SVFrescoImageView) itemView.findViewById(R.id.header_iv);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.video_cover_iv);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            descView = (TextView) itemView.findViewById(R.id.desc_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);

            gifHolder = new ListPlayGifController(coverView);
            descView.setMovementMethod(CommentAdapter.ClickableMovementMethod.getInstance());
            // This must come after setMovementMethod, which turns clicking on again. Keeping the
            // row's own taps off leaves only the nickname spans reacting.
            descView.setClickable(false);
            descView.setLongClickable(false);
        }

        private SpannableString buildDescSpan(SVMsgAtmeEntity svComment) {
            if (svComment == null || TextUtils.isEmpty(svComment.content)) {
                return null;
            }

            // positions of every '@' in the content; an entity's index is 1-based into this list
            StringBuilder builder = new StringBuilder(svComment.content);
            List<Integer> atIndexList = new ArrayList<Integer>();
            int start = 0;
            // Stops when no further '@' is found or the search start reaches the end of the
            // content.
            do {
                int flagIndex = builder.indexOf("@", start);
                if (flagIndex == -1)
                    break;
                atIndexList.add(flagIndex);
                start = flagIndex + 1;
            } while (start <= svComment.content.length() - 1);

            SpannableString spannable = new SpannableString(svComment.content);
            if (TextUtils.isEmpty(svComment.content))
                return spannable;

            List<SVAtedUserEntity> atUserEntityList = svComment.at_target_user_list;

            if (atUserEntityList == null || atUserEntityList.isEmpty())
                return spannable;

            for (int i = 0; i < atUserEntityList.size(); i++) {
                SVAtedUserEntity entity = atUserEntityList.get(i);
                // Null entries, null nicknames, and indexes below 1 or beyond the number of '@'
                // marks found are skipped.
                if (entity == null || entity.nick_name == null || entity.index <= 0 || entity.index > atIndexList.size()) {
                    continue;
                }

                int startIndex = atIndexList.get(entity.index - 1);
                // The span covers the '@' plus the nickname. The content text after the '@' is not
                // compared against the nickname.
                int endIndex = startIndex + 1 + entity.nick_name.length();
                // Skipped if the nickname would run past the end of the content.
                if (startIndex > spannable.length() - 1 || endIndex > spannable.length())
                    continue;

                NicknameClickSpan nicknameClickSpan = new NicknameClickSpan(nickListener,
                        entity.nick_name, entity.kugouId);
                nicknameClickSpan.setLinkColor(Color.parseColor("#FFAA00"));
                spannable.setSpan(nicknameClickSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }
    }


    /**
     * The footer shows fixed content, so bindData does nothing.
     */
    static class FooterViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgAtmeEntity> {
        TextView footerText;

        @Override
        public void bindData(SVMsgAtmeEntity data) {

        }

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_tv);
        }
    }


    /**
     * Receives row clicks, from avatar or title, and nickname-span clicks.
     */
    public interface ItemListener extends BaseRecyclerAdapter.OnItemClickListener{

        void onItemClick(int position);

        void onNickClick(String nick, long kugouId);
    }


    /**
     * The range is inclusive at both ends. Positions whose result is not an AtmeViewHolder,
     * including null and the footer, add nothing. Each item keeps its adapter position.
     */
    public List<ListPlayGifItem> collectGifItems(RecyclerView rv, int pos_startIndex, int pos_endIndex) {
        List<ListPlayGifItem> gifItemList = new ArrayList<ListPlayGifItem>();

        for (int i = pos_startIndex; i <= pos_endIndex; i++) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if(holder != null && holder instanceof MsgAtmeAdapter.AtmeViewHolder){
                MsgAtmeAdapter.AtmeViewHolder theViewHolder = (MsgAtmeAdapter.AtmeViewHolder) holder;
                ListPlayGifItem item = new ListPlayGifItem();
                item.setGifController(theViewHolder.gifHolder);
                item.setPosition(i);
                gifItemList.add(item);
            }
        }
        return gifItemList;
    }
}
