/*
 * PopupWindow that will not show from a view whose context is not an Activity or whose Activity is
 * finishing. Otherwise, when that Activity is a PopupWindowHost, the window registers itself with
 * it before showing and unregisters on dismiss. The anchor's context is kept so dismiss reaches
 * the same host, and dismissWindow fulfils Dismissible by calling dismiss.
 */
package com.zaltatro.shortvideo.common.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 安全的PopupWindow类，防止Activity ByPass张冠李戴和在退出后Dismiss而导致的窗口泄露
 * 
 */
public class SafePopupWindow extends PopupWindow implements Dismissible {

	/**
	 * Context of the last show anchor; stays null until a show with a non-null view, and dismiss
	 * then skips unregistering.
	 */
	private Context anchorContext;

	public SafePopupWindow(Context context) {
		super(context);
	}

	public SafePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SafePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SafePopupWindow() {
		super();
	}

	public SafePopupWindow(int width, int height) {
		super(width, height);
	}

	public SafePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// 为了避免源码方面的漏洞补丁，我们需要在这里取得Activity和把窗口传递给Activity方便Activity对象在onDestory时终止一切窗口和对话框。
		if (parent != null) {
			anchorContext = parent.getContext();
			if (!(anchorContext instanceof Activity)) {
				// 如果这里是Application，乃是高权泄漏。
				return;
			}
			final Activity ac = (Activity) anchorContext;
			// A finishing Activity makes the call return without showing or registering.
			if (ac.isFinishing()) {
				return;
			}
			if ( ac instanceof PopupWindowHost) {
				((PopupWindowHost) ac).addSafeWindow(this);
			}
		}
		// Also reached with a null parent, which skips the checks and the registration.
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		if (anchor != null) {
			anchorContext = anchor.getContext();
			if (!(anchorContext instanceof Activity)) {
				// 如果这里是Application，乃是高权泄漏。
				return;
			}
			final Activity ac = (Activity) anchorContext;
			if (ac.isFinishing()) {
				return;
			}
			if (ac instanceof PopupWindowHost) {
				((PopupWindowHost) ac).addSafeWindow(this);
			}
		}
		// As in showAtLocation, a null anchor goes straight to the platform call unchecked.
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
	
	@Override
	public void dismiss() {
		// Unregisters from the host found at show time before the platform dismiss; anchorContext
		// is not cleared, so dismissing again calls removeSafeWindow again.
		if (anchorContext != null) {
			// 必须是Activity，因为在show方法中已经判断
			if (anchorContext instanceof PopupWindowHost) {
				((PopupWindowHost) anchorContext).removeSafeWindow(this);
			}
		}
		super.dismiss();
	}

	
	@Override
	public void dismissWindow() {
		dismiss();
	}
}
