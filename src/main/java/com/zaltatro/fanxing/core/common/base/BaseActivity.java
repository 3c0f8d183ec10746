/*
 * Base screen that hooks each lifecycle step into statistics reporting, session start, optional
 * active-duration tracking and a splash re-show, and releases global registrations, toasts and the
 * loading dialog on destroy. onPause records the time when the app has left the foreground. The
 * next onResume of the top activity compares that time with now and, after more than two hours,
 * asks the splash helper for an image to show. Subclasses opt into duration tracking through
 * shouldTrackDuration. They react to login, logout and user-info events by overriding the empty
 * hooks that the EventBus handlers call.
 */
package com.zaltatro.fanxing.core.common.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.SplashHelper;
import com.zaltatro.fanxing.core.common.base.config.AppContextHolder;
import com.zaltatro.fanxing.core.common.events.StatisticsManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastHelper;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.login2.ActiveSessionManager;
import com.zaltatro.fanxing.core.modul.user.model.UserInfoEvent;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AbsFragmentActivity;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.ActivityController;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.event.MessageEvent;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.util.ScreenUtils;

import java.util.List;

import de.greenrobot.event.EventBus;

@SuppressLint("Registered")
public class BaseActivity extends AbsSlideFragmentActivity {

	private Dialog loadingDialog;
    private ActiveDurationHelper durationTracker;
    protected Toast toast;
    /**
     * Wall-clock time of the last pause that left the app in the background, or 0 when none is
     * pending.
     */
    protected long lastPauseTime = 0;

	@Override
	public AbsFragmentActivity getSelf() {
		return self();
	}

	@Override
	protected boolean isSlideEnabled() {
		return true;
	}

    protected boolean shouldTrackDuration() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContextHolder.init(getApplicationContext());
        // The tracker exists only when a subclass opts in, so every use of it below is
        // null-checked.
        if (shouldTrackDuration()) {
            durationTracker = new ActiveDurationHelper();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
	protected void onResume() {
        long currTime = System.currentTimeMillis();
		StatisticsManager.onResume(this);
        ActiveSessionManager.startIfIdle();
        // Only the topmost activity considers the splash, so a screen resumed beneath another
        // never shows it.
        if (AppGlobal.getTopActivity() == this) {
            // Zero means no background pause was recorded, so an ordinary in-app resume skips the
            // check.
            if (lastPauseTime > 0) {
                // 2 * 60 * 60 * 1000 is 7,200,000 ms, or two hours. A resume 7,200,001 ms after
                // the pause shows the splash; exactly two hours does not.
                if  ((currTime - lastPauseTime) > 2 * 60 * 60 * 1000) {
                    SplashHelper helper = SvHelperProvider.getHelpers().splashHelper;
                    if (helper != null) {
                        SvSplashImageEntity entity = helper.getSplashImage(this);
                        if (entity != null) {
                            helper.showSplash(this, entity);
                        }
                    }
                }
            }
        }
        // Cleared on every resume so one background trip triggers the check at most once.
        lastPauseTime = 0;
		if (durationTracker != null) {
			durationTracker.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
        StatisticsManager.onPause(this);
        // Only a pause that leaves the app in the background is timed. Moving to another screen of
        // the app records nothing.
        if (!ScreenUtils.isAppForeground(this)) {
            lastPauseTime = System.currentTimeMillis();
        }
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every touch on this screen to the global app state before normal dispatch.
		AppGlobal.dispatchTouch(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (durationTracker != null) {
			durationTracker.stop();
		}
	}

	/**
	 * Returns the tracker's active time, passing reset through, or 0 when this screen does not
	 * track duration.
	 */
	public long takeDuration(boolean reset) {
		long duration = 0L;
		if (durationTracker != null) {
			duration = durationTracker.getActiveDuration(reset);
		}
		return duration;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to every non-null fragment of the support fragment manager, so
		// fragments see results delivered to the activity. A null list or null entries are
		// skipped.
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = fm.getFragments();
		if (fragments != null && !fragments.isEmpty()) {
			for (Fragment frag : fragments) {
				if (frag != null) {
					frag.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        lastPauseTime = 0;
		// Drops this activity from global tracking and from EventBus so neither keeps a reference
		// after destruction.
		AppGlobal.onActivityRemoved(this);
		EventBus.getDefault().unregister(this);
        ToastHelper.cancel(this);
        ToastUtils.release(this);
		// Dismisses and clears the loading dialog so it is not left tied to a destroyed screen.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void finish() {
        // Cancels any toast this screen still shows as soon as it starts closing, and drops the
        // reference.
        if (toast != null) {
            toast.cancel();
        }
        toast = null;
		super.finish();
	}

	@Override
	protected ActivityController createController() {
		return new DelegateGroup();
	}

	public void showToast(String message) {
        // Any exception from showing the toast is swallowed, so a failed toast never interrupts
        // the caller.
        try {
            ToastHelper.show(this, message);
        } catch (Exception ignore) {
        }
	}

    public void showToastRes(int resId) {
        showToast(getString(resId));
    }

    public void showLongToast(String message) {
        try {
            ToastHelper.showLong(this, message);
        } catch (Exception ignore) {
        }
    }

	/** Shows or hides the system status bar over this screen. */
	public void setStatusBarVisible(boolean visible) {
		// FLAG_FULLSCREEN hides the status bar; clearing it shows the bar again.
		if (visible) {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public BaseActivity self() {
		return this;
	}

	@Override
	public ImageLoader getImageLoader() {
		return AppGlobal.getImageLoader();
	}

	/**
	 * EventBus 消息处理
	 */
	public void onEventMainThread(MessageEvent event) {
		if (event != null) {
			// Value 257 calls onUserLogin, 258 onUserLoginFailed and 260 onUserLogout; any other
			// value is ignored.
			switch (event.what) {
			case 257: {
				onUserLogin();
				break;
			}

			case 258: {
				onUserLoginFailed();
				break;
			}

			case 260: {
				onUserLogout();
				break;
			}

			default:
				break;
			}
		}
	}

	public void onEventMainThread(UserInfoEvent event){
		// Skips events once the activity is finishing and events whose type is 0; every other type
		// goes to onUserEvent.
		if(!isFinishing() && event.type != 0){
			onUserEvent(event.type);
		}
	}

	/**
	 * Empty hooks for subclasses, called on the main thread by the EventBus handler above.
	 */
	public void onUserLogin() {
	}

	public void onUserLoginFailed() {
	}

	public void onUserLogout() {
	}

	public void onUserEvent(int event){}


    public void showConfirmDialog(String msg) {
        // The simple class name is captured so the confirm callback can decide whether this screen
        // closes after OK.
        final String tagName = getClass().getSimpleName();
        final String positive = getString(R.string.fx_common_ok);
        DialogUtils.showDialog(BaseActivity.this, null,
                msg, positive, false,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.cancel();
                        // 以下页面确认后关闭
                        String name = tagName;
                        String[] classNames = {"UpdateUserInfoActivity", "HaveSeenActivity",
                                "MessageListActivity", "MyFollowNotifySettingActivity",
                                "PhotoFullScreenActivity", "PhotoCommentListActivity",
                                "PhotoListActivity", "BuyMountActivity", "MallActivity",
                                "AlipayActivity", "MobileCardActivity", "UnionpayActivity",
                                "SongMainActivity"};
                        // Closes the activity only when its simple class name exactly matches a
                        // listed screen, so renaming a listed class stops it closing. Other
                        // screens only dismiss the dialog.
                        for (String cls : classNames) {
                            if (name.equals(cls)) {
                                BaseActivity.this.finish();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
    }
}
