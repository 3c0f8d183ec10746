/*
 * Shows a bottom-dialog panel of music choices for the recording screen and passes each choice to
 * a RecordStateListener. The host shows or hides the optional rows for using its own music,
 * cutting and clearing through setters. These work before or after the view exists: each flag is
 * stored and applied at once if the row exists, and applied again in createContentView. Clearing
 * asks for confirmation first, and the cancel row and a dialog cancel both end in onStop.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordStateListener;

/**
 *  拍摄混音面板
 */
public class SvRecordMusicPanelDelegate extends BottomDialogPresenter<RecordStateListener> implements View.OnClickListener {

    private View cancelView, changeMusicView, noMusicView, useMineMusicView, cutMusicView;
    private Dialog clearConfirmDialog;
    /**
     * Cutting is shown unless the host turns it off; using own music and clearing stay hidden
     * until enabled.
     */
    private boolean hasMineMusic, hasClearMusic, cutMusicEnabled = true;


    public SvRecordMusicPanelDelegate(Activity mContext) {
        super(mContext);
    }

    @Override
    protected void init() {
        super.init();
    }

    //使用自己音乐，如果原先不支持，则隐藏
    public void setHasMineMusic(boolean hasMineMusic) {
        this.hasMineMusic = hasMineMusic;
        // The row is null until createContentView runs, which then applies the stored flag.
        if (useMineMusicView != null) {
            useMineMusicView.setVisibility(hasMineMusic ? View.VISIBLE : View.GONE);
        }
    }

    //裁剪音乐，如果原先不支持，则隐藏
    public void setCutMusicVisible(boolean hasCutMusic) {
        cutMusicEnabled = hasCutMusic;
        if (cutMusicView != null) {
            cutMusicView.setVisibility(hasCutMusic ? View.VISIBLE : View.GONE);
        }
    }

    //清空音乐
    public void setHasClearMusic(boolean hasClearMusic) {
        this.hasClearMusic = hasClearMusic;
        if (noMusicView != null) {
            noMusicView.setVisibility(hasClearMusic ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    protected View createContentView() {
        View contentView = View.inflate(getContext(), R.layout.sv_record_music_panel_layout, null);
        cancelView = contentView.findViewById(R.id.sv_record_music_panel_cancel_tv);
        cancelView.setOnClickListener(this);
        //切换音乐
        changeMusicView = contentView.findViewById(R.id.sv_record_music_panel_change_music_tv);
        changeMusicView.setOnClickListener(this);
        //使用自己音乐
        useMineMusicView = contentView.findViewById(R.id.sv_record_music_panel_use_mine_music_tv);
        useMineMusicView.setOnClickListener(this);
        //裁剪音乐
        cutMusicView = contentView.findViewById(R.id.sv_record_music_panel_cut_music_tv);
        cutMusicView.setOnClickListener(this);

        //清空音乐
        noMusicView = contentView.findViewById(R.id.sv_record_music_panel_no_music_tv);
        noMusicView.setOnClickListener(this);

        // Applies visibility flags that were set before the panel's view was created.
        if (useMineMusicView != null) {
            useMineMusicView.setVisibility(hasMineMusic ? View.VISIBLE : View.GONE);
        }
        if (cutMusicView != null) {
            cutMusicView.setVisibility(cutMusicEnabled ? View.VISIBLE : View.GONE);
        }

        if (noMusicView != null) {
            noMusicView.setVisibility(hasClearMusic ? View.VISIBLE : View.GONE);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Rows map to listener callbacks as follows: cancel to onStop, change to onPrepare, cut to
        // onResume, use own music to onPause; clear only opens the confirmation dialog.
        int id = v.getId();
        //取消
        if (id == R.id.sv_record_music_panel_cancel_tv) {
            presenter.onStop();
        } else if (id == R.id.sv_record_music_panel_change_music_tv) {//切换音乐
            presenter.onPrepare();
            StatisticsReporter.onEvent("dk_video_editor_change_music_show");
        } else if (id == R.id.sv_record_music_panel_cut_music_tv) {//裁剪音乐
            presenter.onResume();
            StatisticsReporter.onEvent("dk_video_editor_music_clip_click");
        } else if (id == R.id.sv_record_music_panel_no_music_tv) {//不使用音乐
            showClearMusicDialog();
            StatisticsReporter.onEvent("dk_video_editor_music_no_use");
        } else if (id == R.id.sv_record_music_panel_use_mine_music_tv) {//使用自己音乐
            presenter.onPause();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // presenter can be null here, so it is checked before onStop; the base cancel handling
        // runs afterwards either way.
        if (presenter != null) {
            presenter.onStop();
        }
        super.onCancel(dialog);
    }

    @Override
    public int getId() {
        return 11;
    }


    private void showClearMusicDialog() {
        // A stored dialog that is not showing is shown again; if none exists or the stored one is
        // showing, a new dialog is built and stored.
        if (clearConfirmDialog != null && !clearConfirmDialog.isShowing()) {
            clearConfirmDialog.show();
        } else {
            clearConfirmDialog = DialogUtils.showConfirmDialog(getContext(), "",
                    "是否清空当前背景音乐？", "确定清空", "不清空", false,
                    true, new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface f) {
                            // Only the confirm button calls onStart to clear the music; both
                            // buttons dismiss the dialog.
                            presenter.onStart();//清空音乐
                            f.dismiss();
                        }

                        @Override
                        public void onCancel(DialogInterface f) {
                            f.dismiss();

                        }
                    });
        }


    }


}
