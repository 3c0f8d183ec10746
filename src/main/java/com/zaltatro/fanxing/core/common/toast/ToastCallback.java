/*
 * An interface whose single onToast method hands a Toast to a listener.
 */
package com.zaltatro.fanxing.core.common.toast;

import android.widget.Toast;

public interface ToastCallback {
	void onToast(Toast toast);
}
