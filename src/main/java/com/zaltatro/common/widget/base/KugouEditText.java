/*
 * EditText subclass that adds no behaviour; its three constructors only forward the context,
 * attributes and default style to EditText.
 */
package com.zaltatro.common.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class KugouEditText extends EditText {

	public KugouEditText(Context context) {
		super(context);
	}

	public KugouEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KugouEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
