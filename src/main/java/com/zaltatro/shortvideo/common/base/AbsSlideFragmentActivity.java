/*
 * Base activity that wraps its content view in a sliding menu whose left menu is an empty,
 * transparent view, so swiping the page fully open finishes the activity without a transition.
 * Whichever setContentView or addContentView variant runs first builds and attaches the menu, and
 * later calls reuse it. onPostCreate runs the slide hook, then attaches the controller to the menu
 * view once, if a controller exists by then. Each lifecycle callback is forwarded to that
 * controller after the super call, and subclasses supply the controller and may turn sliding off
 * or follow scroll progress.
 */
package com.zaltatro.shortvideo.common.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.widget.slidingmenu.CustomViewAbove;
import com.zaltatro.shortvideo.widget.slidingmenu.SlidingMenu;

public abstract class AbsSlideFragmentActivity extends AbsFragmentActivity {

	/**
	 * Built lazily by initSlidingMenu and null until then, or for good when isSlidingMenuEnabled
	 * returns false; every public setter below checks it for that reason.
	 */
	private SlidingMenu slidingMenu;

	/**
	 * 代理
	 */
	private ActivityController controller;
	/**
	 * 拖动效果
	 */
	private int slideStyle = 0;

	/**
	 * 是否已经初始化完成
	 */
	private boolean slideInitialized = false;

	/**
	 * Extra receiver for the menu's page events; each forward is skipped while it is null.
	 */
	private CustomViewAbove.OnPageChangeListener pageChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read right after super.onCreate, so it is set before a subclass's own setContentView
		// builds the menu and passes this style to attachToActivity.
		slideStyle = getIntent().getIntExtra(":slideStyle",
				SlidingMenu.SLIDING_CONTENT);
		// Color 0 is fully transparent, so the window adds no fill of its own behind the content
		// while it is dragged aside.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onSlideFinished is a hook that runs here and again in finish, each time only while
		// isSlideEnabled returns true.
		if (isSlideEnabled()) {
			onSlideFinished();
		}
		// 调用代理类处理onPostCreate信息
		setupController();
	}

	/**
	 * 横向拖动功能是否开启
	 */
	protected boolean isSlideEnabled() {
		return true;
	}

	/**
	 * 在onPostCreate和finish里调用
	 */
	protected void onSlideFinished() {
	}

	@Override
	public void finish() {
		super.finish();
		// The hook runs after super.finish, so the activity already reports isFinishing when
		// subclasses see it.
		if (isSlideEnabled()) {
			onSlideFinished();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 初始化slidingMenu
	 */
	protected void initSlidingMenu() {
		// Each content-setting override calls this, and the null check means only the first call
		// builds, configures and attaches a menu.
		if (slidingMenu == null) {
			// The menu side is a blank transparent view, so dragging the content right reveals no
			// menu of its own.
			View menu = new View(this);
			menu.setBackgroundColor(Color.TRANSPARENT);
			slidingMenu = createSlidingMenu();
			slidingMenu.setMenu(menu);
			slidingMenu.setMode(SlidingMenu.LEFT);
			// TOUCHMODE_FULLSCREEN lets a drag start anywhere on the content; setTouchMode can
			// change this later.
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			// OnOpenedListener
			slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				@Override
				public void onOpened() {
					Logger.d("***********SlidingMenu.OnOpened->finish activity!!!***************");
					// Reaching the fully opened state means the page was swiped away, so the
					// activity ends with no exit animation.
					closeWithoutAnimation();
				}
			});
			// OnClosedListener
			slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
				}
			});
			// OnPageChangeListener
			slidingMenu
					.setOnPageChangeListener(new CustomViewAbove.OnPageChangeListener() {

						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
							// The subclass hook gets the scroll values first, then the optional
							// listener gets the same arguments.
							onSlideScrolled(position, positionOffset, positionOffsetPixels);
							if (pageChangeListener != null) {
								pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
							}
						}

						@Override
						public void onPageSelected(int position) {
							if (pageChangeListener != null) {
								pageChangeListener.onPageSelected(position);
							}
						}

						@Override
						public void onPageScrollStateChanged(int newState) {
							if (pageChangeListener != null) {
								pageChangeListener.onPageScrollStateChanged(newState);
							}
						}
					});

			// Attaches the configured menu to this activity with the style taken from the
			// launching intent.
			slidingMenu.attachToActivity(this, this.slideStyle, true);
			slidingMenu.setFadeEnabled(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(android.view.View)
	 */
	@Override
	public void setContentView(View v) {
		super.setContentView(v);
		// The menu is built only after super has installed the content.
		if (this.isSlidingMenuEnabled()) {
			initSlidingMenu();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int resId) {
		super.setContentView(resId);
		if (this.isSlidingMenuEnabled()) {
			initSlidingMenu();
		}
		// Unlike setContentView(View), this variant and the two below also run
		// WindowHelper.setupWindow after the menu step.
		WindowHelper.setupWindow(this, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#setContentView(android.view.View,
	 * android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		if (this.isSlidingMenuEnabled()) {
			initSlidingMenu();
		}
		WindowHelper.setupWindow(this, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#addContentView(android.view.View,
	 * android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addContentView(View v, ViewGroup.LayoutParams params) {
		super.addContentView(v, params);
		if (this.isSlidingMenuEnabled()) {
			initSlidingMenu();
		}
		WindowHelper.setupWindow(this, true);
	}

	protected SlidingMenu createSlidingMenu() {
		return new SlidingMenu(this);
	}

	/**
	 * 是否使用sildingmenu
	 */
	protected boolean isSlidingMenuEnabled() {
		return true;
	}

	/**
	 * 滑动回调，子类可重写
	 */
	protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * 拖动区域控制
	 * 
	 * @param modeAbove
	 */
	public void setTouchMode(int modeAbove) {
		// Calls made before the menu exists are dropped, not queued, so calling this before any
		// content is set has no effect.
		if (slidingMenu != null) {
			slidingMenu.setTouchModeAbove(modeAbove);
		}
	}

	/**
	 * 手势滑动控制
	 * 
	 * @param enabled
	 *            是否开启
	 */
	public void setSlidingEnabled(boolean enabled) {
		if (slidingMenu != null) {
			slidingMenu.setSlidingEnabled(enabled);
		}
	}

	/**
	 * Same as setSlidingEnabled.
	 */
	public void setSlideEnable(boolean enabled) {
		setSlidingEnabled(enabled);
	}

	/**
	 * 关闭,不要动画
	 */
	protected void closeWithoutAnimation() {
		this.finish();
		// Passing 0 for both animations right after finish suppresses the exit transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * 添加slidingMenu要忽略的view，该方法不会在控件销毁时删除节点，要注意有可能页面销毁后还存在控件引用
	 * 
	 * @param view 要忽略的view
	 */
	public void addSlidingIgnoredView(final View view) {
		// Null views and calls made before the menu exists are ignored.
		if (slidingMenu != null && view != null) {
			slidingMenu.addIgnoredView(view);
		}
	}

	/**
	 * 删除slidingMenu要忽略的view
	 * 
	 * @param view
	 */
	public void removeIgnoredView(final View view) {
		if (slidingMenu != null && view != null) {
			slidingMenu.removeIgnoredView(view);
		}
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 功能描述:Activity全局View便于其它地方使用该view处理逻辑
	 */
	public View getMenuView() {
		// Returns the SlidingMenu itself as a View, or null when no menu was built;
		// setupController attaches the controller to this value.
		return getSlidingMenu();
	}

	/**
	 * 初始化controller，仅执行一次
	 */
	protected void setupController() {
		// The flag makes this body run once even if called again; the controller is attached only
		// if getController or addDelegate created it before onPostCreate.
		if(!slideInitialized){
			slideInitialized = true;
			if (controller != null && !controller.isAttached()) {
				controller.attach(getMenuView());
			}
			// Runs even when there is no controller or no menu.
			onSlideReady();
		}
	}

	/**
	 * slidingMenu已经初始化完成
	 */
	protected void onSlideReady() {

	}
	
	protected boolean shouldCreateController() {
		return true;
	}


	/**
	 * 获取当前页面所持有的管理类
	 * 
	 * @return 页面控制器(管理类)
	 */
	public ActivityController getController() {
		// Creates the controller on first call when shouldCreateController allows; otherwise
		// returns whatever is stored, possibly null.
		if (shouldCreateController(   ) && controller == null) {
			controller = createController();
		}
		return controller;
	}

	/*----------5大生命周期管理委托逻辑START--------*/
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle calls reach the controller only after getController or addDelegate has created
		// it; earlier events are not replayed.
		if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (controller != null) {
			controller.onPause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (controller != null) {
			controller.onStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (controller != null) {
			controller.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.onDestroy();
		}
	}

	/**
	 * 向当前页面管理类添加一个委托
	 *
	 * @param delegate 委托
	 */
	protected void addDelegate(ActivityDelegate delegate) {
		// Requires shouldCreateController to return true; otherwise getController yields null and
		// the next line throws NullPointerException.
		if (controller == null) {
			controller = getController();
		}
		controller.addDelegate(delegate);
	}
	/**
	 * 创建控制器
	 *
	 * @return 当前页面控制器
	 */
	protected abstract ActivityController createController();

	/*----------5大生命周期管理委托逻辑END--------*/
}
