package com.zaltatro.fanxing.modul.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;

/**
 * Numeric keypad attached to the bottom of a given root view. That root must be a RelativeLayout
 * because inflateKeyboard casts it.
 */
public class StarBeansKeyboard {
	private Context context;
	private View keyboardView;
	/** 数字键盘按键 **/
	private TextView oneKey, twoKey, threeKey, fourKey, fiveKey, sixKey, sevenKey, eightKey, nineKey;
	private TextView zeroKey;
	private TextView actionKey;
	private View deleteKey;
	private View rootLayout;
	private IKeyBoard keyBoardListener;


	/**
	 * Inflates and attaches right away, so each new instance adds another keyboard to the root.
	 */
	public StarBeansKeyboard(View rootLayout,Context context){
		this.rootLayout = rootLayout;
		this.context = context;
		inflateKeyboard();
	}

	private void inflateKeyboard() {
		View keyboard = View.inflate(context,R.layout.fx_starbeans_keyboard_layout,null);
		keyboardView = keyboard;
		bindKeys(keyboard);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The keypad spans the full width, takes its own height and is pinned to the parent's
		// bottom.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
		keyboard.setLayoutParams(params);
		((RelativeLayout)rootLayout).addView(keyboard);
	}

	/**
	 * Every row reuses the ids item1 to item3, so each lookup must be scoped to its row. Rows 1 to
	 * 3 hold the digits 1 to 9; row 4 holds the action, zero and delete keys.
	 */
	private void bindKeys(View keyboard) {
		View keyLayout1 = keyboard.findViewById(R.id.fx_starbeans_keyboard_layout1);
		View keyLayout2 = keyboard.findViewById(R.id.fx_starbeans_keyboard_layout2);
		View keyLayout3 = keyboard.findViewById(R.id.fx_starbeans_keyboard_layout3);
		View keyLayout4 = keyboard.findViewById(R.id.fx_starbeans_keyboard_layout4);
		oneKey = (TextView) keyLayout1.findViewById(R.id.fx_keyboard_item1);
		twoKey = (TextView) keyLayout1.findViewById(R.id.fx_keyboard_item2);
		threeKey = (TextView) keyLayout1.findViewById(R.id.fx_keyboard_item3);

		fourKey = (TextView) keyLayout2.findViewById(R.id.fx_keyboard_item1);
		fiveKey = (TextView) keyLayout2.findViewById(R.id.fx_keyboard_item2);
		sixKey = (TextView) keyLayout2.findViewById(R.id.fx_keyboard_item3);

		sevenKey = (TextView) keyLayout3.findViewById(R.id.fx_keyboard_item1);
		eightKey = (TextView) keyLayout3.findViewById(R.id.fx_keyboard_item2);
		nineKey = (TextView) keyLayout3.findViewById(R.id.fx_keyboard_item3);
		zeroKey = (TextView) keyLayout4.findViewById(R.id.fx_keyboard_item2);
		deleteKey =  keyLayout4.findViewById(R.id.fx_keyboard_item3);
		actionKey = (TextView) keyLayout4.findViewById(R.id.fx_keyboard_item1);
		// The labels matter because a click sends the key's text as the input.
		zeroKey.setText("0");
		oneKey.setText("1");
		twoKey.setText("2");
		threeKey.setText("3");
		fourKey.setText("4");
		fiveKey.setText("5");
		sixKey.setText("6");
		sevenKey.setText("7");
		eightKey.setText("8");
		nineKey.setText("9");
		oneKey.setOnClickListener(keyClickListener);
		twoKey.setOnClickListener(keyClickListener);
		threeKey.setOnClickListener(keyClickListener);
		fourKey.setOnClickListener(keyClickListener);
		fiveKey.setOnClickListener(keyClickListener);
		sixKey.setOnClickListener(keyClickListener);
		sevenKey.setOnClickListener(keyClickListener);
		eightKey.setOnClickListener(keyClickListener);
		nineKey.setOnClickListener(keyClickListener);
		zeroKey.setOnClickListener(keyClickListener);
		// The action key shares the digit listener, so it sends whatever text it shows, such as
		// the cancel label after showActionButton.
		actionKey.setOnClickListener(keyClickListener);
		deleteKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestDelete();
			}
		});
	}


	/**
	 * With no listener set, input and delete requests are dropped.
	 */
	public void inputWord(String input) {
		if (keyBoardListener != null) {
			keyBoardListener.onWordInput(input);
		}
	}

	public void requestDelete() {
		if (keyBoardListener != null) {
			keyBoardListener.onDelete();
		}
	}

	public void setKeyBoardListener(IKeyBoard keyBoardListener) {
		this.keyBoardListener = keyBoardListener;
	}

	public void show(){
		if (keyboardView != null)
			keyboardView.setVisibility(View.VISIBLE);
	}

	public void hide(){
		if (keyboardView != null)
			keyboardView.setVisibility(View.GONE);
	}


	public View.OnClickListener keyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every view given this listener must be a TextView, since it is cast here.
			TextView textView = (TextView) v;
			String item = textView.getText().toString();
			inputWord(item);
		}
	};

	/**
	 * Gives the action key a white background and the cancel label.
	 */
	public void showActionButton(){
		if (actionKey != null){
			actionKey.setBackgroundResource(R.color.fx_white);
			actionKey.setText(R.string.fx_fastlogin_mobile_code_cancel);
		}
	}



}
