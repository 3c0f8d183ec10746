/*
 * Shows AR props in a bottom dialog: a ViewPager of item pages with a circle indicator, plus
 * loading and retry views. SvSenseArProvider, acting as presenter, does the loading and reports
 * status codes through updateStatus, possibly from another thread. Those codes are applied on the
 * main thread to switch which view is visible. Selection and close events are passed to a Callback
 * set with setMaterialSelectListener, and dismissing the dialog counts as a close.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.CircleIndicator;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BottomDialogPresenter;
import com.zaltatro.shortvideoapp.module.record.sensear.adapter.SvSenseARPagerAdapter;

public class SvRecordArDelegate extends BottomDialogPresenter<ArContract.ArPresenter> implements
    ArContract.ArView {


  /**
   * Static handler shared by all instances. Posts carry their instance as token, and onDestroy
   * clears only that instance's queued posts.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  private CircleIndicator indicator;
  private ViewPager viewPager;
  private View loadingView;
  private View refreshView;
  private ArContract.Callback<SvDaojuItemEntity> materialSelectListener;

  public SvRecordArDelegate(Activity activity) {
    super(activity);
    // The presenter is given this delegate as its ArView, and it calls back into updateStatus and
    // onMaterialSelected.
    presenter = new SvSenseArProvider(this);
  }

  @Override public int getId() {
    return 4;
  }

  @Override public void show() {
    // 0: 未加载, 2: 加载失败
    if (presenter.getStatus() == 0 ||
        presenter.getStatus() == 2) {
      presenter.load();
    }
    super.show();
  }

  @Override
  protected View createContentView() {
    Context context = getContext();
    View contentView = LayoutInflater.from(context).inflate(R.layout.fx_sv_sense_ar_dialog_layout, null);
    final int width = ScreenUtils.getScreenWidth(context);
    final int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // The dialog is created here, full screen width and wrap-content height at the bottom of the
    // screen; clearing FLAG_DIM_BEHIND leaves the camera view behind it undimmed.
    dialog = new BaseDialog(context, R.style.Fx_Sv_Sense_Ar_Dialog);
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    if (window != null) {
      window.getDecorView().setPadding(0, 0, 0, 0);
      WindowManager.LayoutParams params = window.getAttributes();
      params.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      params.gravity = Gravity.BOTTOM;
      params.width = width;
      params.height = height;
      window.setAttributes(params);
    }
    viewPager = (ViewPager) contentView.findViewById(R.id.fx_sv_sense_ar_vp);
    indicator = (CircleIndicator) contentView.findViewById(R.id.circle_indicator);
    indicator.setFillColor(context.getResources().getColor(R.color.skin_basic_widget));
    indicator.setStrokeColor(context.getResources().getColor(R.color.skin_common_widget));
    loadingView = contentView.findViewById(R.id.fx_common_loading_layout);
    refreshView = contentView.findViewById(R.id.fx_common_refresh_layout);
    SvSenseARPagerAdapter adapter = new SvSenseARPagerAdapter(context, presenter, presenter);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(0);
    // Keeps the indicator in step with the pager; onDestroy removes it again.
    viewPager.addOnPageChangeListener(pageChangeListener);
    return contentView;
  }

  @Override
  protected void init() {
    super.init();
    // Relies on the dialog already existing, which createContentView provides. Any dismissal,
    // including a touch outside, reaches the listener through onClose.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        onClose();
      }
    });
  }

  @Override
  public void updateStatus(int status) {
    // Calls on the main thread apply the status at once. Other threads post it with this instance
    // as the token and the current uptime, so it runs as soon as possible and can be cancelled in
    // onDestroy.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      applyStatus(status);
    } else {
      mainHandler.postAtTime(new Runnable() {
        @Override
        public void run() {
          applyStatus(status);
        }
      }, SvRecordArDelegate.this, SystemClock.uptimeMillis());
    }
  }

  private void applyStatus(int status) {
    // A status that arrives before the views are initialized is dropped, not queued.
    if (!initialized) {
      return;
    }
    // Status 0 hides all three views, 1 shows loading, 2 shows the retry view, and 3 shows the
    // pager.
    switch (status) {
      case 0:
        Logger.log("SvRecordARDelegate","ISenseArProvider.Status.NONE");
        viewPager.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        break;
      case 1:
        Logger.log("SvRecordARDelegate","ISenseArProvider.Status.LOADING");
        viewPager.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        refreshView.setVisibility(View.GONE);
        break;
      case 2:
        Logger.log("SvRecordARDelegate","ISenseArProvider.Status.LOAD_FAILED");
        viewPager.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.VISIBLE);
        break;
      case 3:
        Logger.log("SvRecordARDelegate","ISenseArProvider.Status.LOAD_SUCCEED");
        viewPager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
        // After refreshing the adapter, the pager goes back to page 0 and onPageSelected is called
        // directly, so the indicator updates even when page 0 was already current and no
        // page-change event fires.
        if (viewPager.getAdapter() instanceof SvSenseARPagerAdapter) {
          ((SvSenseARPagerAdapter) viewPager.getAdapter()).refresh();
        }
        viewPager.setCurrentItem(0);
        pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        break;
      default:
        break;
    }
  }

  @Override
  public void onMaterialSelected(SvDaojuItemEntity itemEntity) {
    if (materialSelectListener != null) {
      materialSelectListener.onMaterialSelected(itemEntity);
    }
  }

  @Override
  public void onClose() {
    if (materialSelectListener != null) {
      materialSelectListener.onClose();
    }
  }

  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
      // The indicator shows the presenter's count and the current page, for example update(3, 1)
      // on the second of three pages, and is hidden when the count is 0.
      if (indicator != null) {
        if (presenter.getCount() > 0) {
          indicator.setVisibility(View.VISIBLE);
          indicator.update(presenter.getCount(), viewPager.getCurrentItem());
        } else {
          indicator.setVisibility(View.GONE);
        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };

  /**
   * Passing null clears the receiver, after which onMaterialSelected and onClose do nothing.
   */
  public void setMaterialSelectListener(ArContract.Callback<SvDaojuItemEntity> materialSelectListener) {
    this.materialSelectListener = materialSelectListener;
  }

  @Override
  public void handleMessage(Message message) {

  }

  @Override
  public void onDestroy() {
    // Removes the page listener and the external callback, then drops any queued status posts so
    // applyStatus cannot run after teardown, and finally destroys the presenter.
    super.onDestroy();
    if(viewPager != null) {
      viewPager.removeOnPageChangeListener(pageChangeListener);
    }
    setMaterialSelectListener(null);
    if (mainHandler != null) {
      mainHandler.removeCallbacksAndMessages(this);
    }
    if(presenter != null) {
      presenter.destroy();
    }
  }

  @Override
  public void showToast(int message) {
    // message is a string resource id, shown as a centred toast.
    ToastUtils2.showResToastWithGravity(getContext(), message, Gravity.CENTER);
  }
}
