/*
 * Shows saved video drafts in a RecyclerView list, with one row per draft and an optional footer
 * row at the end. setData turns the footer on when it gets more than six drafts. While the footer
 * is on, getItemCount, getItemViewType and onBindViewHolder all treat the last position as the
 * footer. Draft rows fill in the title, duration, creation time, type label and a rounded cover
 * from the draft's session. Taps on a row or its more button go to an OnDraftActionListener
 * supplied by the owning screen.
 */
package com.zaltatro.fanxing.shortvideo.draft.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.shortvideo.draft.entity.DraftSession;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter.BaseViewHolder;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.distinguishsong.TrackSongEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.SMLvSession;

import java.util.List;

public class VideoDraftAdapter extends HolderAdapter {
    private Context context;
    private OnDraftActionListener listener;
    /**
     * Cover corner radius: 4.5dp converted to pixels with the application context. It is computed
     * once when the adapter is built and shared by every row.
     */
    float cornerRadius = ScreenUtils.dpToPx(AppGlobal.getApplication(), 4.5f);
    /**
     * Set through setData or setHasFooter. While true, the list has one extra last position that
     * holds the footer instead of a draft.
     */
    private boolean hasFooter;

    public VideoDraftAdapter(Context context, OnDraftActionListener listener) {
        this.context = context;
        this.listener = listener;
    }
    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the footer and type 1 a draft row, and createHolder inflates by these
        // values. For example, with the footer on and getItemCount 8, position 7 is type 2 and
        // positions 0 to 6 are type 1.
        boolean visibilityChanged = hasFooter && position == getItemCount() - 1;//是否最后一条item且为footer
        return visibilityChanged ? 2 : 1;
    }

    @Override
    public int getFooterCount(){
        return hasFooter ? 1 : 0;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    @Override
    public int getItemCount() {
        // Adds the footer slot to the base count, so positions run one past the data while
        // hasFooter is true.
        return super.getItemCount() + getFooterCount();
    }

    @Override
    public void setData(List datas) {
        // The footer flag is decided before the base class takes the list, so the counts already
        // match the new data. Seven drafts turn it on; six, none or a null list turn it off.
        if (datas != null && datas.size() > 6) {//目前设定为超过6条条目才展示更多
            setHasFooter(true);
        } else {
            setHasFooter(false);
        }
        super.setData(datas);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Sends the plain RecyclerView call to the BaseViewHolder overload below, which skips the
        // footer. Every holder made by createHolder is a BaseViewHolder.
        onBindViewHolder((BaseViewHolder) holder,position);
    }

    public BaseViewHolder<VideoDraft> createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        if(viewType == 1){
            View convertView = LayoutInflater.from(context).inflate(R.layout.dk_video_draft_item, parent, false);
            holder = new DraftViewHolder(convertView);
        }else if(viewType == 2){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_material_no_more_item, parent, false);
            holder = new FooterViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The footer position has no draft behind it, so it is never handed to the base binding,
        // which only sees draft positions.
        if(hasFooter && position == getItemCount()-1){
            return;
        }else{
            super.onBindViewHolder(holder, position);
        }
    }

    class DraftViewHolder extends BaseViewHolder implements View.OnClickListener {

        SVFrescoImageView coverView;
        TextView titleView;
        TextView durationView;
        TextView timeView;
        View moreButton;
        ImageView labelView;

        private VideoDraft draft;

        @Override
        public void bind(Object data) {
            // Casts the bound item to VideoDraft, so an item of any other type would throw
            // ClassCastException here.
            bindDraft((VideoDraft) data);
        }

        public DraftViewHolder(View itemView) {
            super(itemView);
            coverView = (SVFrescoImageView) itemView.findViewById(R.id.dk_draft_iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.dk_draft_tv_title);
            durationView = (TextView) itemView.findViewById(R.id.dk_draft_duration);
            timeView = (TextView) itemView.findViewById(R.id.tv_modify_time);
            moreButton = itemView.findViewById(R.id.dk_draft_func);
            labelView = (ImageView) itemView.findViewById(R.id.dk_draft_label);
        }


        /**
         * The draft is stored even when null, so onClick reports whatever this row was last bound
         * to. Views are filled and click listeners are set only when it is non-null.
         */
        public void bindDraft(VideoDraft data) {
            this.draft = data;
            if(data != null){
                DraftSession session = data.getSession();
                if(session != null) {
                    if (!TextUtils.isEmpty(session.getAudioName())) {
                        titleView.setText(session.getAudioName());
                    } else {
                        // Fallback title: the current user's id formatted into the original-sound
                        // text. It is replaced by the recognised song name when a RecordSession
                        // carries a non-empty one.
                        String title = String.format("@%s的原声", UserSession.getUserInfo().getKugouId());
                        if (session instanceof RecordSession) {
                            RecordSession recordSession = (RecordSession) session;
                            TrackSongEntity trackSongEntity = recordSession.getTrackSongEntity();
                            if (trackSongEntity != null) {
                                String songname = trackSongEntity.songname;
                                if (!TextUtils.isEmpty(songname))
                                    title = StringUtils.nullToEmpty(songname);
                            }
                        }
                        titleView.setText(title);
                    }


                    AudioEntity audioEntity = session.getAudioEntity();
                    long duration;
                    // SMLvSession drafts that have audio show the audio length; all others show
                    // the session's video length. When that is 0, the audio entity's own duration
                    // text is used, and with no audio entity the field stays empty.
                    if(audioEntity != null && session instanceof SMLvSession) {
                        duration = audioEntity.time;
                    }else{
                        duration = session.getVideoDuration();
                    }
                    String durationStr = "";
                    if(duration != 0L){
                        durationStr = DateTimeUtil.formatDuration(duration, false);
                    }else if(audioEntity != null){
                        durationStr = StringUtils.nullToEmpty(audioEntity.duration);
                    }
                    durationView.setText(durationStr);

                    long time = data.getCreateTime();
                    timeView.setText(DateTimeUtil.formatDateTime(time));
                }

                // 草稿类型标签
                if(session instanceof SMLvSession){
                    labelView.setImageResource(R.drawable.dk_label_cc);
                }else if(session instanceof RecordSession){
                    labelView.setImageResource(R.drawable.dk_label_sv);
                }else{
                    // A null session, or a session of any other type, gets a transparent label.
                    labelView.setImageResource(R.color.dk_transparent);
                }

                String url = data.getCoverPath();
                if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
                    url = "file://" + url;
                }
                DraweeHelper.forView(coverView)
                        .placeholder(R.color.fx_sv_img_emtry)
                        .load(url)
                        .roundingParams(RoundingParams.fromCornersRadius(cornerRadius))
                        .display();

                // The more button and the whole row share this holder's onClick, which tells them
                // apart by identity.
                moreButton.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }
        }


        @Override
        public void onClick(View v) {
            // The more button opens the action menu and the row opens the draft. Each call is
            // skipped when no listener was given.
            if(v == moreButton){
                if(listener != null){
                    listener.onMoreClick(draft);
                }
            }else if(v == itemView){
                if(listener != null){
                    listener.onDraftOpen(draft);
                }
            }
        }
    }

    /**
     * Footer row holder: it only shows the inflated end-of-list layout and binds nothing.
     */
    private class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data) {

        }
    }

    /**
     * Callbacks implemented by the adapter's owner. The rows here call only onMoreClick and
     * onDraftOpen.
     */
    public interface OnDraftActionListener {
        void onDeleteRequest(VideoDraft draft);

        void onDraftEdit(VideoDraft draft);

        void onMoreClick(VideoDraft draft);

        void onDraftOpen(VideoDraft draft);

        void onFooterClick();
    }

}
