/*
 * Shows a full-width sheet at the bottom of the screen with cancel, delete and record-again
 * actions for one draft. showForDraft stores the draft and shows the record-again item only when
 * the session has audio, labelled by whether the session is an SMLvSession. Each click dismisses
 * the dialog and then calls the listener, which must be set through setListener first or the
 * action is dropped. A cancel by back press or an outside touch also reaches onFooterClick.
 */
package com.zaltatro.fanxing.shortvideo.draft.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zaltatro.fanxing.shortvideo.draft.adapter.VideoDraftAdapter;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.svmontage.SMLvSession;

/**
 * 短视频草稿功能框
 */

public class DraftOperationDialog extends BaseDialog implements View.OnClickListener {

	private View cancelView;
	/** 删除 */
	private View deleteView;

	private TextView recordSameView ;

	private VideoDraftAdapter.OnDraftActionListener listener;

	/**
	 * Set by showForDraft and handed back to the listener on delete or record-again; it is null
	 * until showForDraft has been called.
	 */
	private VideoDraft draft;

	public DraftOperationDialog(Context mContext) {
		super(mContext, R.style.Fx_Sv_Material_Dialog);
		View root = createContentView(mContext);
		if(root != null){
			setContentView(root);
			// Width is the full screen width and height wraps the content. The decor padding is
			// cleared so the content reaches the window edges.
			int width = ScreenUtils.getScreenWidth(mContext);
			int height = ViewGroup.LayoutParams.WRAP_CONTENT ;

			Window dialogWindow = getWindow();
			if (dialogWindow != null) {
				View decorView = dialogWindow.getDecorView();
				decorView.setPadding(0, 0, 0,0);

				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.gravity = Gravity.BOTTOM;
				lp.width =  width;
				lp.height = height;
				dialogWindow.setAttributes(lp);
			}
        }
        // An outside touch cancels the dialog, which reaches onFooterClick through the cancel
        // listener.
        setCanceledOnTouchOutside(true);
	}

	private View createContentView(Context context){
		View rootView = LayoutInflater.from(context).inflate(R.layout.sv_multi_func_dialog,null);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        deleteView = rootView.findViewById(R.id.tv_del);
		recordSameView = (TextView) rootView.findViewById(R.id.tv_record_same);

        cancelView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
		recordSameView.setOnClickListener(this);

		// 监听cancel事件
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onFooterClick();
				}
			}
		});
		
		return rootView;
	}

	public void showForDraft(VideoDraft videoDraft){
		this.draft = videoDraft;
		boolean isCC = false;
		if(videoDraft.getSession() instanceof SMLvSession){
			isCC = true;
		}
		// getSession() must not return null here, or this line throws NullPointerException.
		updateRecordSameText(videoDraft.getSession().getAudioEntity() != null, isCC);
		show();
	}

	public void updateRecordSameText(boolean showSameItem, boolean isCC){
		recordSameView.setVisibility(showSameItem ? View.VISIBLE : View.GONE);
		recordSameView.setText(isCC ? "再串一个" : "再拍一个");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_cancel) {
			// dismiss() does not fire the OnCancelListener, so onFooterClick is called once here,
			// not twice.
			dismiss();
			if (listener != null) {
				listener.onFooterClick();
			}
		} else if (v.getId() == R.id.tv_del) {
			dismiss();
			if (listener != null) {
				listener.onDeleteRequest(draft);
			}
        }else if(v.getId() == R.id.tv_record_same){
        	dismiss();
            if (listener != null){
                listener.onDraftEdit(draft);
            }
		}
	}

	public void setListener(VideoDraftAdapter.OnDraftActionListener listener) {
		this.listener = listener;
	}
}
