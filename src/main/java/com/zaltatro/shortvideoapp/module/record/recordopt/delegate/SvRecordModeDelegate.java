/*
 * Presents a bottom-anchored dialog with two horizontal lists for choosing the recording time
 * limit and the recording speed. A choice is written to the presenter, which also serves as the
 * limit controller and speed provider, then announced by sending a message, and limit changes are
 * additionally posted on EventBus. init needs the presenter already set, since setupLists reads
 * its lists and session. Every dismissal, including the one made by hide, reports mode 0 to the
 * presenter.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.zaltatro.fanxing.common.widget.SvHorizontalListView;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.controller.RecordLimitController;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SvRecordTimeLimit;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.cutmuisc.event.RecordLimitChangedEvent;
import com.zaltatro.shortvideoapp.module.record.recordopt.adapter.SpeedAdapter;
import com.zaltatro.shortvideoapp.module.record.recordopt.adapter.TimeLimitAdapter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.SpeedListProvider;
import com.zaltatro.shortvideoapp.module.record.recordopt.model.SpeedItem;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class SvRecordModeDelegate extends RecordBasePresenter<RecordContract.RecordPresenter> {
	private SvHorizontalListView limitListView;
	private SvHorizontalListView speedListView;
	private SpeedAdapter speedAdapter;
	private TimeLimitAdapter limitAdapter;
	private Dialog modeDialog;

	@Override
	public void handleMessage(Message msg) {

	}

	public SvRecordModeDelegate(Activity activity) {
		super(activity);
	}

	@Override
	public int getId() {
		return 10;
	}

	@Override
	protected void init() {
		Context context = getContext();
		View root = LayoutInflater.from(context).inflate(R.layout.sv_record_mode_layout, null);
		// Width and height are applied to the dialog window below: full screen width, content
		// height, pinned to the bottom.
		limitListView = (SvHorizontalListView) root.findViewById(R.id.sv_record_limit_hlv);
		speedListView = (SvHorizontalListView) root.findViewById(R.id.sv_record_speed_hlv);
        int width = ScreenUtils.getScreenWidth(context);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		modeDialog = new BaseDialog(context, R.style.Fx_Sv_Sense_Ar_Dialog);
		modeDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = modeDialog.getWindow();
		if (dialogWindow != null) {
            // Removing the decor padding and the dim flag lets the list panel span edge to edge
            // without darkening the camera view behind it.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.gravity = Gravity.BOTTOM;
            lp.width = width;
            lp.height = height;
            dialogWindow.setAttributes(lp);
        }
		modeDialog.setContentView(root);
		modeDialog.setCanceledOnTouchOutside(true);
		// Runs on any dismissal, whether from hide() or a touch outside, so the presenter always
		// gets mode 0 when the dialog closes.
		modeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				presenter.onModeChanged(0);
			}
		});
		setupLists();
	}

    @Override
    public void show() {
        super.show();
        // Any exception from showing the dialog is printed and dropped, so show() never throws to
        // its caller; hide() treats dismissal the same way.
        try {
            if (modeDialog != null && !modeDialog.isShowing()) {
                modeDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hide() {
        super.hide();
        try {
            if (modeDialog != null && modeDialog.isShowing()) {
                modeDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupLists() {
		final RecordLimitController limitProvider = presenter;
		limitAdapter = new TimeLimitAdapter(getContext());
		limitAdapter.setData(limitProvider.getTimeLimits());
		int mCurrentLocateIndex = limitProvider.getCurrentIndex();
		limitAdapter.setSelectedPosition(mCurrentLocateIndex);
		final RecordSession session = presenter.getRecordSession();
		boolean isSwitchEnabled = PublishManager.getInstance().isStateReady();
		// Limits can only be switched when the publish state is ready and the session is not in
		// multi-show mode; multi-show also clears the selection.
		limitAdapter.setEnabled(!session.isMultiShowMode() && isSwitchEnabled);
		if (session.isMultiShowMode()) {
			limitAdapter.setSelectedPosition(-1);
		}
		limitListView.setAdapter(limitAdapter);
		limitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.debug("SvRecordModeDelegate", "record limit changing : " + position);
				limitProvider.getCurrentIndex();
				final SvRecordTimeLimit limit = limitAdapter.getItem(position);
				if (limit != null) {
					RecordSession session = presenter.getRecordSession();
					if (session != null) {
						// A limit is refused when more has already been recorded than it allows,
						// e.g. 12345 ms recorded against a 10000 ms limit shows 12.3 seconds in
						// the toast; equal values are accepted.
						boolean overMinLimit = session.getRecordedDuration() > limit.getMaxMs();
						if (overMinLimit) {
							ToastUtils2.makeTextToast(getContext(), String.format(Locale.getDefault(), "选择时长不能小于%.1f秒", session.getRecordedDuration() / 1000f));
						} else {
							// Controller limit, controller index and adapter selection are all
							// updated to the same position before message 29 is sent, so handlers
							// see the new limit.
							limitProvider.setTimeLimit(limit);
							limitProvider.setCurrentIndex(position);
							limitAdapter.setSelectedPosition(position);
							presenter.sendMessage(29, Message.obtain());

							EventBus.getDefault().post(new RecordLimitChangedEvent(limit));
						}
					}
				}
			}
		});

		final SpeedListProvider speedPresenter = presenter;
		speedAdapter = new SpeedAdapter(getContext());
		speedListView.setAdapter(speedAdapter);
		speedAdapter.setData(speedPresenter.getSpeedList());
		SpeedItem entity = speedPresenter.getSelectedSpeed();
		if (entity != null) {
			// The stored speed's index is used as the adapter position, so the speed list and
			// those indices must stay in the same order.
			speedAdapter.setSelectedPosition(entity.index);
		}
		speedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is highlighted and stored on the presenter before message 30 is
				// sent, so handlers read the new speed.
				speedAdapter.setSelectedPosition(position);
				presenter.setSelectedSpeed(speedAdapter.getItem(position));
				presenter.sendMessage(30, Message.obtain());
			}
		});
	}
}
