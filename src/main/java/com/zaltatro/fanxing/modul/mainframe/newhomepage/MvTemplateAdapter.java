/*
 * Horizontal card list of SvMvTemplateEntity templates built on HolderAdapter. Card sizes come
 * from fixed dp values set in the constructor. onCreateViewHolder restyles the play count text and
 * sizes the root and cover, and the holder's bindTemplate fills the user count, title and cover
 * from the entity. Clicks go from the holder to its click listener when that listener is an
 * SvNewCategoryAdapter.OnItemClickListener, passing the position and the constant 2.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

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
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.common.util.ViewTagUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.facebook.drawee.view.SimpleDraweeView;

public class MvTemplateAdapter extends HolderAdapter<SvMvTemplateEntity,MvTemplateAdapter.MvTemplateViewHolder> {
	private int padding;
	private int coverWidth;
	private int coverHeight;

	/**
	 * Example at density 3: padding 13dp is 39px, cover width 102dp is 306px and height 306 / 0.75
	 * = 408px, giving a 3:4 card.
	 */
	public MvTemplateAdapter(int[] wh, int padding) {
		Context context = BaseCommonApplication.getAppContext();
		this.padding = ScreenUtils.dpToPx(context,13.0f);
		coverWidth = Math.round(ScreenUtils.dpToPx(context,102.0f));
		coverHeight = Math.round(coverWidth/0.75f);
	}

	@Override
	public void onBindViewHolder(MvTemplateViewHolder holder, int position) {
		onBindHolder(holder, position);
	}

	@Override
	public MvTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_new_category_ka_dian_mv_item, parent, false);
		MvTemplateViewHolder viewHolder = new MvTemplateViewHolder(itemView);
		applyItemLayout(viewHolder,viewType);
		return viewHolder;
	}

	private void applyItemLayout(final MvTemplateViewHolder viewHolder,int viewType) {
		if (viewHolder == null) return;

		TextView playNumsTv = viewHolder.itemView.getPlayNumsTv();
		// Play count gets 12sp text, 8dp horizontal padding and 5dp bottom and right margins.
		playNumsTv.setTextSize(12f);

		int dp = ScreenUtils.dpToPx(playNumsTv.getContext(), 8.0f);
		playNumsTv.setPadding(dp,0,dp,0);

		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playNumsTv.getLayoutParams();

		layoutParams.bottomMargin = layoutParams.rightMargin =  ScreenUtils.dpToPx(playNumsTv.getContext(),5.0f);


		if (viewHolder.rootView != null) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.rootView.getLayoutParams();
			if (lp == null) return;
			switch (viewType){
				default:
					lp.width = coverWidth +padding;
					viewHolder.rootView.setPadding(0,0,padding,0);
					break;
				case 1:
					lp.width = coverWidth +padding*2;
					viewHolder.rootView.setPadding(padding,0,padding,0);
					break;
			}
			lp.width = coverWidth +padding;
			viewHolder.rootView.setPadding(0,0,padding,0);
			viewHolder.rootView.setLayoutParams(lp);
		}

		if(viewHolder != null && viewHolder.itemView != null && viewHolder.itemView.getCoverIv() != null) {
			ViewGroup.LayoutParams imgLp = viewHolder.itemView.getCoverIv().getLayoutParams();

			if(imgLp != null){
				imgLp.width = coverWidth;
				imgLp.height= coverHeight;

				viewHolder.itemView.getCoverIv().setLayoutParams(imgLp);
			}
		}
	}


	@Override
	public int getItemViewType(int position) {
		// The last position is type 1 and all others are 0; with 4 items, only position 3 is 1.
		return position != getItemCount() -1 ? 0 : 1;
	}

	static class MvTemplateViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SvMvTemplateEntity>  {
		public int position4;
		public SVDayMvItemView itemView;
		/** The row's root view (the holder's own itemView, hidden by the typed field above). */
		public View rootView;

		public MvTemplateViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			// The cast throws ClassCastException unless the inflated root is an SVDayMvItemView.
			this.itemView = (SVDayMvItemView) itemView;

			// The listener is set once per holder and reads the position at click time, so a
			// recycled holder reports its current row.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseRecyclerAdapter.OnItemClickListener clickListener = getClickListener();

					if (clickListener instanceof SvNewCategoryAdapter.OnItemClickListener) {
						((SvNewCategoryAdapter.OnItemClickListener) clickListener).onItemClick(v, getPosition(),
								2);

					}
				}
			});
		}

		@Override
		public void bindTemplate(SvMvTemplateEntity musicMvTemplateInfo){
			final SVDayMvItemView childItemView = itemView;
			position4 = getPosition();



			// conf.cover is preferred, and audio.cover is used only when it is empty. The user
			// count is set only when conf is present, and is cleared otherwise.
			BeatEntity.ConfBean conf = musicMvTemplateInfo.conf;
			AudioEntity audio = musicMvTemplateInfo.audio;

			String cover = null;
			childItemView.getAuthorTv().setText("");
			if(conf != null ){
				childItemView.getAuthorTv().setText(StringUtils.formatCount(conf.users)+"人使用");
				cover = conf.cover;
			}
			if(audio != null && TextUtils.isEmpty(cover)){
				cover = audio.cover;
			}

			// The title is res.name if not empty, else audio_name. With neither, the title is
			// cleared.
			childItemView.getTitleTv().setText("");
			if(musicMvTemplateInfo.res != null && !TextUtils.isEmpty(musicMvTemplateInfo.res.name) ){
				childItemView.getTitleTv().setText(musicMvTemplateInfo.res.name);
			}
			else if(audio != null){
				childItemView.getTitleTv().setText(audio.audio_name);
			}

			SimpleDraweeView coverIv = childItemView.getCoverIv();
			// The cover URL is stored as the view tag, so a rebind with the same URL skips
			// reloading; the tag is set before the load starts.
			if(!ViewTagUtils.isTagEqual(coverIv, cover))
			{
				coverIv.setTag(cover);
				DraweeHelper.forView(coverIv).url(cover).flag(true).placeholder( R.drawable.dk_temp_emty)
						.roundingParams(RoundingParams.fromCornersRadius((float) ScreenUtils.dpToPx(childItemView.getContext(), 4.0f))).load();
			}

		}
	}

}
