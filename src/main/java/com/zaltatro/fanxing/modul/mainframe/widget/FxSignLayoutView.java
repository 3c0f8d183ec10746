/*
 * Lays out up to seven sign-in day cells plus an action button, a gift tip and a details entry,
 * and forwards taps to a listener together with the current activity id. setData copies the first
 * seven items of the entity's gift list into the cells, hides unused cells, shows the gift tip for
 * activity type 1 and remembers the activity id. If no shown item has receiveState 1, it turns the
 * action button into a fixed, recoloured, non-clickable label. onClick sends action-button taps to
 * onReceiveClick and taps on the second clickable view to onDetailClick.
 */
package com.zaltatro.fanxing.modul.mainframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.fanxing.common.widget.FxCornerTextView;
import com.zaltatro.fanxing.modul.signin.entity.NewSignEntity;
import com.zaltatro.shortvideoapp.R;

import java.util.List;

public class FxSignLayoutView extends LinearLayout implements View.OnClickListener{
	/**
	 * Seven cells in layout order; cell i shows list item i.
	 */
	private FxSignItemView[] itemViews;
	private FxCornerTextView actionButton;
	private View giftTipView;
	private View moreView;
	private OnSignActionListener listener;
	/**
	 * Set by setData and passed to the listener on each click; null until data with a non-empty
	 * list arrives.
	 */
	private String actId;
	/**
	 * Index of the last shown item with receiveState 1, or -1 when there is none.
	 */
	private int receivedIndex = -1;
	
	public FxSignLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FxSignLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	/**
	 * May be null, in which case clicks do nothing.
	 */
	public void setFxSignLayoutCallBack(OnSignActionListener fxSignLayoutCallBack){
		this.listener = fxSignLayoutCallBack;
	}
	
	private void initViews(){
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.me, this);
		itemViews = new FxSignItemView[7];
		itemViews[0] = (FxSignItemView) findViewById(R.id.ako);
		itemViews[1] = (FxSignItemView) findViewById(R.id.akp);
		itemViews[2] = (FxSignItemView) findViewById(R.id.akq);
		itemViews[3] = (FxSignItemView) findViewById(R.id.akr);
		itemViews[4] = (FxSignItemView) findViewById(R.id.aks);
		itemViews[5] = (FxSignItemView) findViewById(R.id.akt);
		itemViews[6] = (FxSignItemView) findViewById(R.id.aku);
		actionButton = (FxCornerTextView) findViewById(R.id.akv);
		giftTipView = findViewById(R.id.akw);
		moreView = findViewById(R.id.aky);
		// This view handles both clicks and tells them apart by id in onClick.
		actionButton.setOnClickListener(this);
		findViewById(R.id.akx).setOnClickListener(this);
	}
	
	public void setData(NewSignEntity entity){
		// A null entity or a null or empty list leaves every view, actId and receivedIndex
		// unchanged.
		if(entity != null && entity.actGiftList != null && entity.actGiftList.size() > 0){
			List<NewSignEntity.SignActItem> actItems = entity.actGiftList;
			receivedIndex = -1;
			// Lists longer than seven are cut to the first seven: with 10 items all cells are
			// filled, and items 7 to 9 are never shown or checked for receiveState.
			if(actItems.size() >= itemViews.length){
				for (int index = 0; index < itemViews.length; index++) {
					 NewSignEntity.SignActItem item = actItems.get(index);
					itemViews[index].setData(item);
					itemViews[index].setTag(item);
					itemViews[index].setVisibility(VISIBLE);
					if (item.receiveState == 1) {
						receivedIndex = index;
					}
				}
			}else{
				for (int index = 0; index < actItems.size(); index++) {
					 NewSignEntity.SignActItem item = actItems.get(index);
					itemViews[index].setData(item);
					itemViews[index].setTag(item);
					itemViews[index].setVisibility(VISIBLE);
					if (item.receiveState == 1) {
						receivedIndex = index;
					}
				}
				// With 4 items, cells 0 to 3 are filled and cells 4 to 6 are hidden.
				for(int index = actItems.size(); index < itemViews.length; index++){
					itemViews[index].setVisibility(GONE);
				}
			}
			giftTipView.setVisibility(entity.actType == 1 ? VISIBLE : GONE);
			actId = entity.actId;
			// Only the no-received case touches the button; otherwise its text, colour and
			// clickability stay as they were.
			if(receivedIndex == -1){
				actionButton.setText("已领取");
				actionButton.setCorBackgroundColor(getResources().getColor(R.color.hl));
				actionButton.setClickable(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.akv://领取
			if(listener != null){
				listener.onReceiveClick(actId);
			}
			break;

		case R.id.akx://更多
			if(listener != null){
				listener.onDetailClick(actId);
			}
			break;
			
		default:
			break;
		}
	}

	
	public interface OnSignActionListener {
		void onReceiveClick(String actId);
		
		void onDetailClick(String actId);
	}
	
}
