/*
 * Shows a list of SVMsgPixTxtEntity messages as RecyclerView rows, picking a layout and view
 * holder from each message's type id, and can add one footer row after the messages. The hasFooter
 * flag controls the footer: getItemCount counts it only when there is at least one message, and
 * getItemViewType gives the last position type 4 while it is shown. Every holder extends
 * MsgBaseViewHolder, whose bindData forwards to a bind method each subclass overrides.
 * getVisibleGifItems collects the GIF controllers of on-screen video rows. The upload-apply and
 * appointment rows open player pages through PageRouter when tapped.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.widget.ImageViewCompat;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifController;
import com.zaltatro.fanxing.modul.listplaygif.GifItem;
import com.zaltatro.fanxing.modul.listplaygif.ListPlayGifItem;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SVRoundRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通用adapter
 *
 */
public class MsgAdapter2 extends HolderAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> {
    /**
     * List type from the constructor, handed to every holder createItemViewHolder builds except
     * the footer.
     */
    private int type;
    /**
     * Whether a footer row follows the messages; change it through setFooterShown so RecyclerView
     * is told about the row.
     */
    private boolean hasFooter = false;

    public MsgAdapter2(int msgListType) {
        type = msgListType;
    }


    public boolean isFooterShown() {
        return hasFooter;
    }

    /**
     * Sends a notification only when the flag changes. The footer sits at index items.size(), so
     * with 5 messages it is inserted or removed at position 5.
     */
    public void setFooterShown(boolean hasFoot) {
        if (this.hasFooter != hasFoot) {
            this.hasFooter = hasFoot;
            // The flag is still stored, but getItemCount reports 0 for an empty list whatever the
            // flag is, so there is no row to insert or remove.
            if (getItems().size() == 0) {
                return;
            }
            if (this.hasFooter) {
                notifyItemInserted(getItems().size());
            } else {
                notifyItemRemoved(getItems().size());
            }
        }
    }

    @Override
    public int getFooterCount() {
        return isFooterShown() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 even with the footer flag set, so no lone footer appears; 3
        // messages with the footer give 4.
        return items.size() > 0 ? (items.size() + getFooterCount()) : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 messages and the footer shown, the count is 4 and position 3 gets footer type 4.
        // Any other position takes the message's msgTypeId, or -1 when getItem returns null.
        if (isFooterShown() && position == getItemCount() - 1 && position > 0) {
            return 4;
        } else {
            SVMsgPixTxtEntity data = getItem(position);
            return data != null ? data.getMsgTypeId() : -1;
        }
    }


    @Override
    public BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
        // All creation goes through createItemViewHolder so the type-to-layout mapping is kept in
        // one place.
        return createItemViewHolder(parent, viewType);
    }

    /** The number of messages, without the footer. */
    public int getDataSize() {
        return items.size();
    }

    /**
     * Type ids 0, 1, 2, 3, 6, 7 and 8 give big-picture, small-picture, video, text, upload-apply,
     * montage-like and appointment rows, and 4 gives the footer. Any other id, including -1 and 5,
     * falls through to HolderAdapter. Each layout is inflated with attachToRoot false because
     * RecyclerView attaches the row itself.
     */
    public BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> baseViewHolder;
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_big_pic_txt_view_holder, parent, false);
            baseViewHolder = new BigPicViewHolder(view, type);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_small_pic_txt_view_holder, parent, false);
            baseViewHolder = new SmallPicViewHolder(view, type);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_video_pic_txt_view_holder, parent, false);
            baseViewHolder = new VideoPicViewHolder(view, type);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_txt_view_holder, parent, false);
            baseViewHolder = new TextViewHolder(view, type);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_msg_list_common_adapter_footer, parent, false);
            baseViewHolder = new FooterViewHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_msg_upload_apply_view_holder, parent, false);
            baseViewHolder = new UploadApplyViewHolder(view, type);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_mine_montage_like_list_adapter, parent, false);
            baseViewHolder = new MontageLikeViewHolder(view, type);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_cc_appointment_view_holder, parent, false);
            baseViewHolder = new AppointmentViewHolder(view, type);
        } else {
            // Whatever the superclass returns must be a BaseRecyclerAdapter.BaseViewHolder, or
            // this cast throws ClassCastException.
            baseViewHolder = (BaseRecyclerAdapter.BaseViewHolder) super.onCreateViewHolder(parent, viewType);
        }
        return baseViewHolder;
    }

    /**
     * 获取屏幕内可见的gif条目实体
     *
     * @param recyclerView   列表
     * @param firstVisiblePosition 第一个可见的媒体位置
     * @param lastVisiblePosition  最后一个可见的媒体位置
     * @return 可见的gif条目实体
     */
    public List<GifItem> getVisibleGifItems(RecyclerView recyclerView, int firstVisiblePosition,
                                             int lastVisiblePosition) {
        // Walks the inclusive range and keeps only video rows, recording each row's controller and
        // adapter position. For a range of 2..5 with video rows at 3 and 5, it returns two items
        // with positions 3 and 5.
        List<GifItem> itemList = new ArrayList<>();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            RecyclerView.ViewHolder holderAtPos = recyclerView.findViewHolderForAdapterPosition(i);
            // findViewHolderForAdapterPosition gives null for positions that are not laid out;
            // those rows and rows of other types are skipped.
            if (holderAtPos == null || !(holderAtPos instanceof VideoPicViewHolder)) {
                continue;
            }
            VideoPicViewHolder holder = (VideoPicViewHolder) holderAtPos;
            ListPlayGifItem newItem = new ListPlayGifItem();
            newItem.setController(holder.gifHelper);
            newItem.setPosition(i);
            itemList.add(newItem);
        }
        return itemList;
    }

    static class FooterViewHolder extends MsgBaseViewHolder {
        /**
         * Looked up once at creation; no code here sets its text, and the inherited empty bind
         * leaves it as inflated.
         */
        TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_tv);
        }
    }

    /**
     * Plain text message: time, optional title and body.
     */
    public static class TextViewHolder extends MsgBaseViewHolder {
        TextView timeView;
        TextView titleView;
        TextView descView;
        private int type;

        public TextViewHolder(View itemView, int msgListType) {
            super(itemView);
            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            titleView = itemView.findViewById(R.id.title_tv);
            descView = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            // create_time is treated as seconds and turned into milliseconds. The 1000L literal
            // makes the product a long, so a value like 1600000000 becomes 1600000000000 with no
            // int overflow.
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            // An empty or null title hides the view with GONE so it takes no space. Because a
            // recycled holder may have been hidden before, it is made visible again otherwise.
            if (!TextUtils.isEmpty(data.title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // Action types 119 and 120 append " 申诉>" and colour its last three characters, leaving
            // the space uncoloured. For content "abc" the text is "abc 申诉>" with length 8, so the
            // span covers 5 to 8.
            if (data.action_type == 119 || data.action_type == 120) {
                SpannableString sps = new SpannableString(data.content + " 申诉>");
                sps.setSpan(new ForegroundColorSpan(descView.getContext().getResources().getColor(R.color.dk_c_220000)),
                        sps.length() - 3, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descView.setText(sps);
            } else {
                descView.setText(data.content);
            }
        }
    }

    /**
     * Message with a small image: time, title, body and a thumbnail with 4dp rounded corners and a
     * dark placeholder.
     */
    public static class SmallPicViewHolder extends MsgBaseViewHolder {
        TextView timeView;
        SVFrescoImageView headerImage;
        TextView titleView;
        TextView descView;
        private int type;

        public SmallPicViewHolder(View itemView, int msgListType) {
            super(itemView);
            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            headerImage = itemView.findViewById(R.id.header_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            descView = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            titleView.setText(data.title);
            descView.setText(data.content);
            DraweeHelper.forView(headerImage)
                    .url(data.img)
                    .roundingParams(RoundingParams.fromCornersRadius(ScreenUtils.dip2px(headerImage.getContext(), 4f)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .show();


        }
    }

    /**
     * Same fields and image loading as the small-picture row, but inflated from the big-picture
     * layout.
     */
    public static class BigPicViewHolder extends MsgBaseViewHolder {
        TextView timeView;
        SVFrescoImageView headerImage;
        TextView titleView;
        TextView descView;
        private int type;

        public BigPicViewHolder(View itemView, int msgListType) {
            super(itemView);
            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            headerImage = itemView.findViewById(R.id.header_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            descView = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            titleView.setText(data.title);
            descView.setText(data.content);
            DraweeHelper.forView(headerImage)
                    .url(data.img)
                    .roundingParams(RoundingParams.fromCornersRadius(ScreenUtils.dip2px(headerImage.getContext(), 4f)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .show();

        }
    }

    /**
     * Video message whose cover is handed to a GIF controller instead of a plain image load.
     */
    public static class VideoPicViewHolder extends MsgBaseViewHolder {
        TextView timeView;
        SVFrescoImageView headerImage;
        TextView titleView;
        private int type;
        /**
         * Made once per holder around headerImage and reused on every bind; getVisibleGifItems
         * reads it to drive playback.
         */
        ListPlayGifController gifHelper;

        public VideoPicViewHolder(View itemView, int msgListType) {
            super(itemView);
            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            headerImage = itemView.findViewById(R.id.header_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            gifHelper = new ListPlayGifController(headerImage);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            // This row shows the message's content, not its title, in the title view.
            titleView.setText(data.content);
            // Requests a 373x497 sized copy of the image through ImageUrlUtils before giving it to
            // the controller.
            String url = ImageUrlUtils.getSizedImageUrl(data.img, "373x497");
            gifHelper.setImageUrl(url);
        }
    }

    /**
     * 上传申请消息
     */
    public static class UploadApplyViewHolder extends MsgBaseViewHolder {
        TextView timeView;
        SVFrescoImageView headerImage;
        TextView titleView;
        TextView descView;
        private int type;

        public UploadApplyViewHolder(View itemView, int msgListType) {
            super(itemView);
            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            headerImage = itemView.findViewById(R.id.header_iv);
            titleView = itemView.findViewById(R.id.title_tv);
            descView = itemView.findViewById(R.id.desc_tv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            titleView.setText(data.title);
            // Same 119/120 suffix and colouring as in TextViewHolder.
            if (data.action_type == 119 || data.action_type == 120) {
                SpannableString sps = new SpannableString(data.content + " 申诉>");
                sps.setSpan(new ForegroundColorSpan(descView.getContext().getResources().getColor(R.color.dk_c_220000)),
                        sps.length() - 3, sps.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                descView.setText(sps);
            } else {
                descView.setText(data.content);
            }
            // No image URL hides the thumbnail, and with it the tap target that opens the video.
            if (TextUtils.isEmpty(data.img)) {
                headerImage.setVisibility(View.GONE);
            } else {
                headerImage.setVisibility(View.VISIBLE);

                // Set again on every bind, replacing the old listener, so a recycled holder opens
                // the message it now shows. Nothing happens when extra is null.
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (data.extra == null) {
                            return;
                        }
                        // Action type 130 opens the bunch-video page by lvid. Any other type opens
                        // the player with a one-item list holding only extra.videoId, starting at
                        // position 0 and page index 0, with source 127.
                        if (data.action_type == 130) {
                            openOpusDetail(headerImage.getContext(), data.extra.lvid);
                        } else {
                            OpusInfo vInfo = new OpusInfo();
                            vInfo.setId(data.extra.videoId);
                            ArrayList<OpusInfo> infos = new ArrayList<>();
                            infos.add(vInfo);
                            Bundle bundle = new Bundle();
                            bundle.putInt("key.from", 127);
                            bundle.putInt("key.position", 0);
                            bundle.putInt("key.page.index", 0);
                            PageRouter.openPlayer(headerImage.getContext(), bundle, infos);
                        }
                    }
                });

                String url = data.img;
                DraweeHelper.forView(headerImage)
                        .url(url)
                        .roundingParams(RoundingParams.fromCornersRadius(ScreenUtils.dip2px(headerImage.getContext(), 4f)))
                        .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                        .show();

            }
        }
    }

    /**
     * Common base that routes the adapter's bindData call to bind, so subclasses only override
     * bind.
     */
    static class MsgBaseViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity> {
        public MsgBaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(SVMsgPixTxtEntity data) {
            // The default bind does nothing, and FooterViewHolder does not override it, so
            // binding the footer changes nothing.
            bind(data);
        }

        /**
         * Empty default; a holder that does not override it shows its inflated layout unchanged.
         */
        public void bind(SVMsgPixTxtEntity data) {

        }
    }

    /**
     * Montage-like message: time, title, body and a rounded thumbnail, loaded like the
     * small-picture row.
     */
    public static class MontageLikeViewHolder extends MsgBaseViewHolder {
        TextView timeView;
        SVFrescoImageView headerImage;
        TextView titleView;
        TextView descView;
        private int type;

        public MontageLikeViewHolder(View itemView, int msgListType) {
            super(itemView);

            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            titleView = itemView.findViewById(R.id.title_tv);
            descView = itemView.findViewById(R.id.desc_tv);
            headerImage = itemView.findViewById(R.id.header_iv);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            titleView.setText(data.title);
            descView.setText(data.content);
            DraweeHelper.forView(headerImage)
                    .roundingParams(RoundingParams.fromCornersRadius(ScreenUtils.dip2px(headerImage.getContext(), 4f)))
                    .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                    .url(data.img)
                    .show();

        }

    }

    /**
     * Opens the bunch-video page for a single work found by lvid, with source 134, position 0 and
     * no further pages. The upload-apply and appointment rows both call it on tap.
     */
    private static void openOpusDetail(Context context, long lvid) {
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 134);
        OpusInfo info = new OpusInfo();
        // Concatenation turns the numeric lvid into its decimal string, for example 42 into "42".
        info.lvid = "" + lvid;
        List<OpusInfo> infos = new ArrayList<>();
        infos.add(info);
        bundle.putInt("key.position", 0);
        bundle.putBoolean("key.hasnext.data", false);
        // The bundle stores the user id as an int, so UserSession's value is narrowed with a cast.
        bundle.putInt("key.user.id", (int) UserSession.getUserId());
        PageRouter.openBunchVideo(context, bundle, infos);
    }

    /**
     * 预约
     */
    public static class AppointmentViewHolder extends MsgBaseViewHolder {
        private int type;
        TextView timeView;
        LinearLayout coverContainer;
        TextView titleView;
        TextView descView;
        /**
         * 4dp converted to pixels once, when the holder is created, and reused on every bind.
         */
        int radius = ScreenUtils.dip2px(context, 4f);
        SVRoundRelativeLayout roundLayout;

        public AppointmentViewHolder(View itemView, int msgListType) {
            super(itemView);
            type = msgListType;
            timeView = itemView.findViewById(R.id.time_tv);
            coverContainer = itemView.findViewById(R.id.cover_container);
            titleView = itemView.findViewById(R.id.title_tv);
            descView = itemView.findViewById(R.id.desc_tv);
            roundLayout = itemView.findViewById(R.id.rl);
        }

        @Override
        public void bind(SVMsgPixTxtEntity data) {
            timeView.setText(DateTimeUtil.formatRelativeTime(data.create_time * 1000L));
            roundLayout.setRoundLayoutRadius(radius);
            roundLayout.setRoundMode(0xff);
            titleView.setText(data.title);
            descView.setText(data.content);
            // Holders are recycled, so covers added by an earlier bind are cleared first; without
            // this they would pile up.
            coverContainer.removeAllViews();
            // Non-empty cover URLs each get an image with weight 1 and wrap-content width, so they
            // share the leftover width equally. Empty URLs are skipped, and if every URL is empty
            // the container stays empty.
            if (data.extra != null && data.extra.covers != null && data.extra.covers.length > 0) {
                for (int i = 0; i < data.extra.covers.length; i++) {
                    String url = data.extra.covers[i];
                    if (!TextUtils.isEmpty(url)) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        params.weight = 1;
                        SVFrescoImageView f = new SVFrescoImageView(context);
                        coverContainer.addView(f, params);
                        DraweeHelper.forView(f)
                                .url(url)
                                .placeholder(R.drawable.dk_shape_dark_corners_4radius)
                                .show();

                    }
                }
            } else {
                // No extra or no covers shows one full-size empty-state image instead.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageViewCompat f = new ImageViewCompat(context);
                f.setImageResource(R.drawable.fx_sv_img_emtry);
                coverContainer.addView(f, params);
            }

            // Replaced on every bind, so a tap opens the bunch-video page for the message the
            // holder currently shows, by its lvid.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // extra may be missing, as checked above
                    if (data.extra != null) {
                        openOpusDetail(context, data.extra.lvid);
                    }
                }
            });
        }
    }


}
