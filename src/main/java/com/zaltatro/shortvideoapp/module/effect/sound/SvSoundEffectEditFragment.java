/*
 * Hosts the sound-effect editor screen inside a full-screen container activity. One EffectModel,
 * built from the launch arguments, is shared by SoundEffectController and EffectEditorHelper,
 * which are registered as the fragment's delegates. The lifecycle forwards pause, resume and
 * release to that model. When the top bar is available, it gets a save action that saves, reports
 * an event and exits, and its back button goes through the same confirm-exit path as the system
 * back. Sliding to dismiss is turned off.
 */
package com.zaltatro.shortvideoapp.module.effect.sound;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.BackHandler;
import com.zaltatro.shortvideo.common.base.SlidingCallback;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerFullActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.effect.sound.model.EffectModel;
import com.zaltatro.shortvideoapp.module.effect.sound.delegate.EffectEditorHelper;
import com.zaltatro.shortvideoapp.module.effect.sound.delegate.SoundEffectController;

public class SvSoundEffectEditFragment extends DelegateFragment implements BackHandler, SlidingCallback{
    private SoundEffectController controller;
    private EffectEditorHelper editorHelper;

    private EffectModel effectModel;
    private Dialog clearDialog;

    /**
     * Starts the editor for a result under requestCode. createIntent builds the same screen's
     * intent for callers that start it themselves.
     */
    public static void launch(Activity activity, Bundle args, int requestCode){
        SVFragContainerFullActivity.startFullForResult(activity, SvSoundEffectEditFragment.class, "调音设置", args, requestCode);
    }

    public static Intent createIntent(Context context, Bundle outArgs) {
        return SVFragContainerFullActivity.buildFullIntent(context, SvSoundEffectEditFragment.class, "调音设置", outArgs);
    }

    /**
     * The host activity is cast to AbsSlideFragmentActivity, so the fragment must run inside one,
     * or a ClassCastException is thrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AbsSlideFragmentActivity)getActivity()).setSlidingEnabled(false);
        // The model must exist before the controller and helper, since both receive it in their
        // constructors.
        effectModel = new EffectModel(getActivity(), getArguments());
        controller = new SoundEffectController( getActivity(), effectModel);
        editorHelper =new EffectEditorHelper(getActivity(), effectModel);

        addDelegate(controller);
        addDelegate(editorHelper);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_sound_effect_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When no primary delegate is available, the top-bar setup and the tab selection are both
        // skipped.
        tryLazyInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback state lives in the model, so lifecycle changes are forwarded to it.
        effectModel.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        effectModel.resume();
    }

    @Override
    protected boolean isPrimaryDelegateEnabled() {
        return false;
    }

    private void tryLazyInit(){
        TopBarDelegate delegate = getPrimaryDelegate();
        if(delegate!=null){
            delegate.setTopLeftIconRes(R.drawable.dk_pub_topbat_icon_return_white_40x40);
            delegate.setTitleColor(R.color.fx_white);

            TextView saveView = new TextView(getActivity());
            saveView.setTextColor(Color.WHITE);
            saveView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            saveView.setText("保存");
            saveView.setGravity(Gravity.CENTER);
            saveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The effect is saved before the editor exits, so the editor never exits
                    // without the save being made.
                    effectModel.saveEffect();
                    StatisticsReporter.onEvent("dk_recorder_sound_effects_save");
                    exitEditor();
                }
            });
            delegate.addTopRightView(saveView);

            // The top-bar back button takes the same path as the system back key, so unsaved
            // changes are confirmed either way.
            delegate.setBackClickListener(new TopBarDelegate.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            effectModel.selectTab(3);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Every exit path, whether save, discard or nothing to save, ends here.
     */
    private void exitEditor(){
        editorHelper.exit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static launching flag in SessionManager when the screen goes away, then
        // releases the model.
        SessionManager.launching = false;
        effectModel.release();
    }

    /**
     * With no unsaved changes, the editor exits at once. Otherwise the confirm dialog is built on
     * first use and reused after that. Confirm discards the effect, then exits; cancel only closes
     * the dialog.
     */
    private void confirmExit(){
        if(!effectModel.hasUnsavedChanges()){
            exitEditor();
            return;
        }

        if(clearDialog == null){
            clearDialog = DialogUtils.showConfirmDialog(activity, null,
                    "当前音效将被清除，是否继续返回", "退出", activity.getString(R.string.fx_sv_cancel),
                    false, true, new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            dialog.dismiss();
                            effectModel.discardEffect();
                            exitEditor();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }

        // Avoids showing the dialog again when a repeated back press arrives while it is already
        // visible.
        if(!clearDialog.isShowing()){
            clearDialog.show();
        }
    }

    /**
     * Together with the call in onCreate, keeps swipe-to-dismiss off for this screen.
     */
    @Override
    public boolean isSlidingEnabled() {
        return false;
    }

    @Override
    public void onSlideStart() {

    }

    @Override
    public boolean canSlideFinish() {
        return true;
    }

}
