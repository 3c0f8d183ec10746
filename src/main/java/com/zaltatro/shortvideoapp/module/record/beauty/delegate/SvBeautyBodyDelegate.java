/*
 * Runs the body-beauty panel of the recording screen: a radio group picks a body part (panel index
 * 0–6, or -1 for none), and a seek bar sets that part's level in paramArray. An overlay on the
 * window's decor view plays a pulsing hint or a short confirmation. The constructor loads the
 * levels and the last selection from SpUtils. initView must run next, because it inflates the
 * panel, attaches the listeners and builds the overlay that later calls use. UI work is posted as
 * Runnables on the presenter's handler; onPause drops the pending show and tips runnables, and
 * onDestroy drops all four after saving the levels and selection.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.delegate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.beauty.BeautyEvent;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyBodyParam;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

import java.util.List;

public class SvBeautyBodyDelegate extends BaseLifecycle implements RadioGroup.OnCheckedChangeListener,SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "SVBeautyBodyDelegate";
    private RecordContract.RecordPresenter recordPresenter;
    private RadioGroup radioGroup;
    private SeekBar seekBar;
    private TextView valueText,noEffectText;
    private View seekBarLayout;

    /**
     * Panel index from toIndex: 0–6 for a body part, -1 for the no-effect choice. It is also the
     * key into paramArray.
     */
    private int selectedIndex; //选中的参数位置

    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;

    private View tipsView,recordingView,recOkView;
    /**
     * True while the overlay shows the confirmation state rather than the pulsing recording hint.
     * It is set by showRecordingTips and cleared when no-effect is chosen.
     */
    private volatile boolean recOk;

    /**
     * Becomes true the first time the panel is shown or activated. Nothing in this class sets it
     * back to false.
     */
    private boolean active;
    private Handler handler;

    /** The param of each part (toIndex order: 瘦身, 瘦头, 瘦肩, 瘦腰, 丰臀, 瘦腿, 长腿) by its SvBeautyBodyParam id. */
    private static final int[] PART_PARAM_IDS = {4, 6, 0, 1, 5, 2, 3};

    /**
     * The levels are the recorder's own (presenter.getBodyParams()), filled on first use from the
     * saved ones (saveCache) or, with none saved, at the middle of the bar (no change).
     */
    public SvBeautyBodyDelegate(android.app.Activity activity, RecordContract.RecordPresenter presenter) {
        super(activity);
        recordPresenter = presenter;
        handler = presenter.getHandler();
        paramArray = presenter.getBodyParams();
        // Restores the last choice, which may be -1 if no-effect was saved. It defaults to 0 when
        // nothing was saved.
        selectedIndex = (int) SpUtils.get(AppGlobal.getContext(), "body_cur_index", 0);
        // Levels are filled only when the array is still empty, so a second delegate on the same
        // presenter keeps the current levels.
        if (paramArray.size() == 0) {
            List<SvBeautyBodyParam> saved = JsonUtils2.fromJson((String) SpUtils.get(AppGlobal.getContext(), "body_para_values", ""),
                    new com.google.gson.reflect.TypeToken<List<SvBeautyBodyParam>>() { }.getType());
            for (int i = 0; i < PART_PARAM_IDS.length; i++) {
                // The saved list is used only when it holds exactly 7 entries, and it is taken by
                // position. Entry i must therefore be the param for panel index i, which holds
                // because saveCache writes paramList in key order. For example, index 0 falls back
                // to build(4, 50).
                paramArray.put(i, saved != null && saved.size() == PART_PARAM_IDS.length ? saved.get(i) : SvBeautyBodyParam.build(PART_PARAM_IDS[i], 50));
            }
        }
        // paramList holds the same objects as paramArray, in key order. Changes made through
        // paramArray.get are therefore what saveCache serialises.
        paramList = new java.util.ArrayList<SvBeautyBodyParam>();
        for (int i = 0; i < paramArray.size(); i++) {
            paramList.add(paramArray.valueAt(i));
        }
    }

    public void initView(View rootView) {
        //初始化身体美化的操作面板
        ViewStub panel = (ViewStub) rootView.findViewById(R.id.sv_beauty_body_panel_vs);
        if (panel != null){
            // If the stub is already gone, the panel was inflated earlier and is looked up
            // directly.
            this.rootView = panel.inflate();
        } else {
            this.rootView = rootView.findViewById(R.id.sv_beauty_body_panel);
        }

        // Child views are found from the passed-in rootView parameter, which shadows the field.
        noEffectText = (TextView) rootView.findViewById(R.id.no_effect_tv);
        seekBarLayout = rootView.findViewById(R.id.sv_body_seekbar_rl);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.sv_body_rg);
        seekBar = (SeekBar) rootView.findViewById(R.id.sv_body_seekbar);
        valueText = (TextView) rootView.findViewById(R.id.sv_body_value_tv);

        // Seek bar and radio callbacks can only arrive after these listeners are attached, so the
        // views they use are set by then.
        seekBar.setOnSeekBarChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        buildTipsAnimators();
    }

    /**
     * Builds the overlay once. showAnimator pulses the recording view to 1.2x scale over 800 ms,
     * reversing and repeating forever. hideAnimator runs four steps in sequence: fade the
     * recording view out (400 ms), fade the confirmation in (400 ms), hold it (1500 ms), then fade
     * it out (300 ms), 2600 ms in total.
     */
    private void buildTipsAnimators(){
        tipsView = View.inflate(getActivity(),R.layout.dk_bueaty_body_tips_layout,null);
        recordingView = tipsView.findViewById(R.id.sv_beauty_recing_ll);
        recOkView = tipsView.findViewById(R.id.sv_beauty_rec_ok_ll);

        showAnimator = new AnimatorSet();
        ObjectAnimator siA1 = ObjectAnimator.ofFloat(recordingView,"scaleX",1,1.2f).setDuration(800);
        siA1.setRepeatCount(ObjectAnimator.INFINITE);
        siA1.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator siA2 = ObjectAnimator.ofFloat(recordingView,"scaleY",1,1.2f).setDuration(800);
        siA2.setRepeatCount(ObjectAnimator.INFINITE);
        siA2.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator hiA1 = ObjectAnimator.ofFloat(recordingView,"alpha",1,0).setDuration(400);
        ObjectAnimator hiA2 = ObjectAnimator.ofFloat(recOkView,"alpha",0,1).setDuration(400);
        // An alpha animation from 1 to 1 changes nothing and only keeps the confirmation on screen
        // for the hold step of the sequence.
        ObjectAnimator hiA3 = ObjectAnimator.ofFloat(recOkView,"alpha",1,1).setDuration(1500);
        ObjectAnimator hiA4 = ObjectAnimator.ofFloat(recOkView,"alpha",1,0).setDuration(300);

        hideAnimator = new AnimatorSet();
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.playSequentially(hiA1,hiA2,hiA3,hiA4);
        hideAnimator.addListener(new SimpleAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });

        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.playTogether(siA1,siA2);

        ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
        // The overlay is full width (-1 is MATCH_PARENT) and as tall as the screen minus 180 dp.
        // For example, a 1920 px screen at density 3 gives 1920 - 540 = 1380 px.
        int height = ScreenUtils.getScreenHeight(getActivity())- ScreenUtils.dip2px(getActivity(),180f);
        viewGroup.addView(tipsView,new ViewGroup.LayoutParams(-1,height));
        tipsView.setVisibility(View.GONE);
    }

    /**
     * Picks which child is visible through alpha: recOk true shows only the confirmation, false
     * shows only the recording hint.
     */
    private void showRecordingTips(boolean recOk){
        this.recOk = recOk;
        recordingView.setVisibility(View.VISIBLE);
        recOkView.setVisibility(View.VISIBLE);
        recordingView.setAlpha(recOk?0:1);
        recOkView.setAlpha(recOk?1:0);
    }

    /**
     * Maps a radio button id to a panel index, which is also the paramArray key. An unknown id
     * falls back to 0.
     */
    private int toIndex(int checkedId){
        int index = 0;
        if (checkedId == R.id.no_effect){
            index = -1;
        } else if (checkedId == R.id.shinning_body){
            index = 0;
        } else if (checkedId == R.id.shinning_header){
            index = 1;
        } else if (checkedId == R.id.shinning_shoulder){
            index = 2;
        } else if (checkedId == R.id.shinning_waist){
            index = 3;
        } else if (checkedId == R.id.fatten_ass){
            index = 4;
        } else if (checkedId == R.id.shinning_legs){
            index = 5;
        } else if (checkedId == R.id.longer_legs){
            index = 6;
        }
        return index;
    }

    /**
     * Inverse of toIndex; any index outside -1..6 maps to the shinning_body button.
     */
    private int getCheckedIdForIndex(int index){
        return index == -1?R.id.no_effect:
                index == 0?R.id.shinning_body:
                        index == 1?R.id.shinning_header:
                                index == 2?R.id.shinning_shoulder:
                                        index == 3?R.id.shinning_waist:
                                                index == 4?R.id.fatten_ass:
                                                        index == 5?R.id.shinning_legs:
                                                                index == 6?R.id.longer_legs:R.id.shinning_body;
    }

    /**
     * Writes the key version, the selected index and the JSON of paramList. The values are written
     * only when the JSON is non-empty, so a failed serialisation keeps the previous values.
     */
    private void saveCache() {
        SpUtils.put(AppGlobal.getContext(), "body_para_key_ver", Integer.valueOf(1));
        SpUtils.put(AppGlobal.getContext(), "body_cur_index", Integer.valueOf(selectedIndex));
        String value = JsonUtils2.toJson(paramList);
        Logger.log(TAG, "saveCache: "+value);
        if(!TextUtils.isEmpty(value)){
            SpUtils.put(AppGlobal.getContext(), "body_para_values", value);
        }
    }

    private void restoreChecked() {
        int num = paramArray.size();
        for (int i = 0; i < num; i++){
            SvBeautyBodyParam param = paramArray.valueAt(i);
        }
        // RadioGroup.check does nothing when the id is already checked. So a call made from
        // applyCheckedId for the current button does not re-enter onCheckedChanged.
        radioGroup.check(getCheckedIdForIndex(selectedIndex));
    }

    private SparseArray<SvBeautyBodyParam> paramArray;
    private List<SvBeautyBodyParam> paramList;
    private void applyCheckedId(int checkedId){
        selectedIndex = toIndex(checkedId);
        if (selectedIndex == -1){
            // INVISIBLE rather than GONE keeps the bar's space in the layout while the no-effect
            // text is shown.
            seekBarLayout.setVisibility(View.INVISIBLE);
            noEffectText.setVisibility(View.VISIBLE);
            refreshChecked();
            updateTipsVisibility(false);
            recOk = false;
        } else {
            restoreChecked();
            seekBarLayout.setVisibility(View.VISIBLE);
            noEffectText.setVisibility(View.GONE);
            // The hint shows only while not paused and before the confirmation has played.
            updateTipsVisibility(!paused && !recOk);
            SvBeautyBodyParam param = paramArray.get(selectedIndex);
            if (param != null){
                // If this changes the bar, onProgressChanged runs and writes the level back
                // through updateValue. The write-back returns the same level, for example 0.5 → 75
                // → 0.5.
                seekBar.setProgress(param.getProgress());
            }

        }
    }

    private void refreshChecked(){
        int num = paramArray.size();
        for (int i = 0; i < num; i++){
            SvBeautyBodyParam param = paramArray.valueAt(i);
        }
        radioGroup.check(getCheckedIdForIndex(selectedIndex));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (active){
            handler.postDelayed(showRunnable, 500);
            handler.post(tipsRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (showAnimator != null){
            showAnimator.cancel();
        }
        if (hideAnimator != null){
            hideAnimator.cancel();
        }
        if (tipsView != null){
            tipsView.setVisibility(View.GONE);
        }
        // Removes pending runnables so they cannot restart the animations or show the overlay
        // while paused.
        handler.removeCallbacks(tipsRunnable);
        handler.removeCallbacks(showRunnable);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!active){
            active = !hidden;
            if (active){
                handler.post(showRunnable);
            }
        }
        if (rootView != null){
            rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * The body beauty tab was opened (true) or left: the recording tips follow it.
     */
    public void setBodyActivated(boolean activated) {
        if (activated && !active) {
            active = true;
            handler.post(showRunnable);
        }
        if (tipsView != null) {
            updateTipsVisibility(activated);
        }
    }

    public void updateTipsVisibility(boolean visible){
        // The hint is forced off for no-effect and for record state 8. Both animators are
        // cancelled before a new state is applied.
        visible &= selectedIndex != -1 && recordPresenter.getRecordState() != 8;
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
            if (visible) {
                // showRecordingTips(false) clears recOk first, so the pulse starts whenever the
                // hint is to be visible.
                showRecordingTips(false);
                if (!recOk){
                    showAnimator.start();
                }
            }
        }
        // The overlay is shown only in record state 0. This line needs tipsView from initView.
        tipsView.setVisibility(visible && recordPresenter.getRecordState() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving must come before the clears below; an emptied list would serialise to a non-empty
        // JSON array and overwrite the saved levels.
        saveCache();
        if (paramList != null){
            paramList.clear();
        }
        if (paramArray != null){
            paramArray.clear();
        }

        if (showAnimator != null){
            showAnimator.cancel();
        }
        if (hideAnimator != null){
            hideAnimator.cancel();
        }

        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(refreshRunnable);
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(tipsRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.log(TAG, "onProgressChanged: "+progress);

        if (selectedIndex != -1){
            SvBeautyBodyParam param = paramArray.get(selectedIndex);
            if (param != null)
                param.updateValue(progress);
            valueText.setText(progress+"%");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Reports the selected part's id once per completed drag rather than on every progress
        // step.
        if (selectedIndex != -1){
            SvBeautyBodyParam param = paramArray.get(selectedIndex);
            if (param != null)
                StatisticsReporter.onEvent("  dk_record_beautybody_params_change", param.mId + "", "");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        applyCheckedId(checkedId);
        reportItemClick(checkedId);
    }

    private void reportItemClick(int checkedId) {
        int index = toIndex(checkedId);
        if (index == -1) {
            StatisticsReporter.onEvent("dk_record_beautybody_item_click", "-1", "");
        } else if (index >= 0 && index < paramArray.size()) {
            SvBeautyBodyParam param = paramArray.get(index);
            if (param != null){
                StatisticsReporter.onEvent("dk_record_beautybody_item_click", param.mId + "", "");
            }
        }
    }

    public void onEventMainThread(BeautyEvent event) {
        // Events are ignored until the panel has become active.
        if (event == null || !active) {
            return;
        }
        handler.post(showRunnable);
    }



    private Runnable showRunnable = new Runnable() {
        public void run() {
            if (getRootView() != null){
                // When selectedIndex is -1, get returns null and the bar is left alone;
                // updateTipsVisibility then keeps the hint off.
                SvBeautyBodyParam param = paramArray.get(selectedIndex);
                if (param != null)
                    seekBar.setProgress(param.getProgress());
                if (hideAnimator != null){
                    hideAnimator.cancel();
                }
                if (showAnimator != null){
                    showAnimator.cancel();
                }
                updateTipsVisibility(true);
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            refreshChecked();
        }
    };
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            // Hides the overlay only when initView has already built it.
            if (tipsView != null) {
                tipsView.setVisibility(View.GONE);
                updateTipsVisibility(false);
            }
        }
    };



    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (getRootView() != null){
                // Switches to the confirmation state, then plays the 2600 ms fade sequence that
                // ends with the overlay's content faded out.
                showRecordingTips(true);
                hideAnimator.start();
            }
        }
    };


}
