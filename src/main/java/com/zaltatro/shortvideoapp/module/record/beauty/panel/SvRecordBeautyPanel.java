/*
 * Runs the recording page's bottom-dialog beauty panel, whose tab group switches between a filter
 * list handled by FilterPanelDelegate, four face sliders and a body panel built on first use. Face
 * values live in paramMap, keyed by ids 1 to 4, which initParams fills from the presenter and then
 * from the stored list or from fixed defaults. A slider move updates one entry, and every entry is
 * pushed to the presenter through updateBeautyParam when the view is created, on message 41, and
 * one second after each resume. onSelect must run before createContentView, onResume or onDestroy,
 * since it sets the handler and the parameters they use. hide writes the chosen id and the list
 * back to storage for the next loadCache, and lifecycle calls are passed on to both delegates.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.panel;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FilterAdapter;
import com.zaltatro.fanxing.shortvideo.controller.entrance.EntranceController;
import com.zaltatro.fanxing.shortvideo.controller.entrance.event.EntranceEvent;
import com.zaltatro.fanxing.shortvideo.utils.TipPopup;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;
import com.zaltatro.shortvideoapp.module.filter.ui.FilterPanelDelegate;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BottomDialogPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 录制页的美颜面板，包含滤镜、美颜和美体三个页签
 */

public class SvRecordBeautyPanel extends BottomDialogPresenter<RecordContract.RecordPresenter>
        implements FilterContract.FilterListener {


    /**
     * Id of the face option the slider edits, 1 to 4; loadCache may set it to the stored id, or to
     * 0 when none is stored, and checking a face radio button resets it.
     */
    private int currentBeautyId = 1;
    private FilterPanelDelegate facePanelDelegate;


    private RadioGroup tabRadioGroup;
    private SeekBar seekBar;
    private View beautyPanel;
    private View contentView;

    private com.zaltatro.shortvideoapp.module.record.beauty.delegate.SvBeautyBodyDelegate bodyBeautyPanel;

    private View hintAnchorView;
    private TipPopup hintPopup;
    /**
     * Set whenever showBeautyHint runs, even when the tip is then not shown.
     */
    private boolean hintShown = false;
    /**
     * Taken from the presenter in onSelect; applyParamsRunnable is posted to it.
     */
    private Handler handler;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 41 on the shared handler sends every stored value to the presenter again.
        switch (msg.what) {
            case 41:
                applyAllParams();
                break;
        }
    }

    /**
     * Shows the tip only while this dialog is not showing.
     */
    private Runnable showHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) {
                showBeautyHint();
            }
        }
    };

    private Runnable applyParamsRunnable = new Runnable() {
        @Override
        public void run() {
            applyAllParams();
        }
    };

    private void showBeautyHint() {
        hintShown = true;
        boolean enable = EntranceController.getInstance().isEntranceEnabled();
        // The tip needs the entrance enabled, a presenter and record state 0; the popup is built
        // once, reused, and anchored to the view found in bindView.
        if (enable && presenter != null && presenter.getRecordState() == 0) {
            if (hintPopup == null) {
                hintPopup = new TipPopup();
            }
            hintPopup.showTip(hintAnchorView, R.string.ai_beauty_hit);
        }
    }


    public SvRecordBeautyPanel(Activity activity) {
        super(activity);
    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public void bindView(View rootView) {
        hintAnchorView = rootView.findViewById(R.id.sv_record_beauty_stiv);
    }

    @Override
    public void onSelect(RecordContract.RecordPresenter presenter) {
        // The handler and the parameters are prepared here because createContentView, onResume and
        // onDestroy read them.
        super.onSelect(presenter);
        handler = presenter.getHandler();
        initParams();
    }

    @Override
    protected View createContentView() {
        contentView = View.inflate(getContext(), R.layout.fx_sv_videorecord_beauty_layout, null);
        // The filter delegate is built only on the first call and uses the presenter, so onSelect
        // must already have set it.
        if (facePanelDelegate == null) {
            FilterAdapter mAdapter = new FilterAdapter(getActivity(), presenter.getFilterController());
            facePanelDelegate = new FilterPanelDelegate(getActivity(), mAdapter, presenter);
            facePanelDelegate.bindView(contentView);
        }
        // 判断当前是否有 ai 身型功能
        if (EntranceController.getInstance().isEntranceEnabled()) {
        }

        // The body tab is shown only when the entrance is enabled; otherwise it keeps its layout
        // visibility until onEventMainThread reveals it.
        if (EntranceController.getInstance().isEntranceEnabled()) {
            contentView.findViewById(R.id.sv_body_tv).setVisibility(View.VISIBLE);
        }


        beautyPanel = contentView.findViewById(R.id.sv_beauty_panel);
        tabRadioGroup = (RadioGroup) contentView.findViewById(R.id.sv_beauty_tab_panel);
        faceRadioGroup = (RadioGroup) contentView.findViewById(R.id.sv_face_rg);
        seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
        valueText = (TextView) contentView.findViewById(R.id.sv_beauty_value_tv);

        faceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onBeautyTypeChecked(checkedId);
            }
        });

        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab shows one area: the filter tab shows the filter list, the beauty tab
                // shows the face sliders, and both hide the body panel through
                // onHiddenChanged(true).
                if (checkedId == R.id.sv_filter_tv) {
                    setPanelShown(true);
                    beautyPanel.setVisibility(View.GONE);
                    if (bodyBeautyPanel != null) {
                        bodyBeautyPanel.onHiddenChanged(true);
                    }
                } else if (checkedId == R.id.sv_beauty_tv) {
                    setPanelShown(false);
                    beautyPanel.setVisibility(View.VISIBLE);
                    if (bodyBeautyPanel != null) {
                        bodyBeautyPanel.onHiddenChanged(true);
                    }

                } else if (checkedId == R.id.sv_body_tv) {
                    // The body panel is made the first time its tab (shown once the entrance is
                    // enabled) is chosen.
                    if (bodyBeautyPanel == null) {
                        bodyBeautyPanel = new com.zaltatro.shortvideoapp.module.record.beauty.delegate.SvBeautyBodyDelegate(getActivity(), presenter);
                        bodyBeautyPanel.initView(contentView);
                    }
                    if (bodyBeautyPanel != null) {
                        bodyBeautyPanel.onHiddenChanged(false);
                    }
                    // Opening the body tab hides the filter list and the face sliders and reports
                    // a tab click event.
                    setPanelShown(false);
                    beautyPanel.setVisibility(View.GONE);
                    StatisticsReporter.onEvent("dk_record_beautybody_tab_click");
                }

            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (Logger.enabled) {
                    Logger.debug("SvRecordBeautyPanelDele", "onProgressChanged: " + progress);
                }
                // The new progress goes to the entry for the selected id, and that entry's current
                // value after updateValue is sent to the presenter; with no entry, as for id 0,
                // only the label changes.
                SvBeautyParam param = paramMap.get(currentBeautyId);
                if (param != null) {
                    param.updateValue(progress);
                    presenter.updateBeautyParam(param.mId, param.mType, param.mCurValue);
                }
                // The label shows the raw slider progress, so progress 51 reads as "51%".
                valueText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Every value is pushed once the views exist, so rendering matches the restored settings
        // before the slider is touched.
        applyAllParams();
        // When this changes the checked button, it fires onBeautyTypeChecked, which resets
        // currentBeautyId and moves the slider; ids outside 1 to 4 map to the whitening button, so
        // a stored 0 ends as id 1.
        faceRadioGroup.check(radioIdFromBeautyId(currentBeautyId));
        return contentView;
    }


    @Override
    protected void configureDialog() {
        super.configureDialog();
        // The dialog window is set to full screen width and 180 dp height.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ScreenUtils.dipToPx(getContext(), 180.0F);
        }
        // Cancelling runs the panel's own onCancel first and then asks the presenter for mode 0.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SvRecordBeautyPanel.this.onCancel(dialog);
                presenter.onModeChanged(0);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // If the body tab was left selected, its panel is activated again; when the entrance is
        // enabled the body tab is then checked, and the tab listener builds the body panel if it
        // does not exist yet.
        if (tabRadioGroup.getCheckedRadioButtonId() == R.id.sv_body_tv
                && bodyBeautyPanel != null) {
            bodyBeautyPanel.setBodyActivated(true);
        }
        if (EntranceController.getInstance().isEntranceEnabled()) {
            tabRadioGroup.check(R.id.sv_body_tv);
        }


    }

    public void setBeautyActivated(boolean activate) {
        if (bodyBeautyPanel != null) {
            bodyBeautyPanel.setBodyActivated(activate);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // Nothing is checked or saved before the panel is initialized; after that, each hide
        // stores the selected id, the key version and the parameter list.
        if (initialized) {
            if (tabRadioGroup.getCheckedRadioButtonId() == R.id.sv_body_tv
                    && bodyBeautyPanel != null) {
                bodyBeautyPanel.setBodyActivated(true);
            }
            saveCache();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (facePanelDelegate != null) {
            facePanelDelegate.onResume();
        }
        if (bodyBeautyPanel != null) {
            bodyBeautyPanel.onResume();
        }

        // Values are sent again one second after every resume; onDestroy removes this pending
        // post.
        handler.postDelayed(applyParamsRunnable, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (facePanelDelegate != null) {
            facePanelDelegate.onPause();
        }
        if (bodyBeautyPanel != null) {
            bodyBeautyPanel.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (facePanelDelegate != null) {
            facePanelDelegate.onDestroy();
        }
        if (bodyBeautyPanel != null) {
            bodyBeautyPanel.onDestroy();
        }

        handler.removeCallbacks(applyParamsRunnable);
        if (hintPopup != null) {
            hintPopup.cancelTip();
        }
    }

    @Override
    public void onFilterSelected(int index) {
        if (facePanelDelegate != null) {
            facePanelDelegate.onFilterSelected(index);
        }
    }

    /**
     * The page's filter changed (e.g. by swiping the preview): the filter list redraws.
     */
    public void onFilterIndexChanged(int index) {
        // Handled like a selection from the filter list: the delegate is told the new index.
        onFilterSelected(index);
    }

    /**
     * Shows or hides the filter list of the filter tab.
     */
    private void setPanelShown(boolean shown) {
        // onHiddenChanged takes a hidden flag, so shown is inverted; nothing happens until the
        // delegate has a root view.
        if (facePanelDelegate != null && facePanelDelegate.getRootView() != null) {
            facePanelDelegate.onHiddenChanged(!shown);
        }
    }

    @Override
    public void onPositionReset(int index) {

    }

    /* ------------------------ Beauty ------------------------ */
    private SparseArray<SvBeautyParam> paramMap;
    /**
     * paramMap holds the entries the slider edits, and paramList is what saveCache writes; after
     * initParams both hold the same entry objects, so slider changes reach the saved list.
     */
    private List<SvBeautyParam> paramList;

    private void initParams() {
        // The map is taken from the presenter only on the first call; later calls keep that map
        // and overwrite its entries.
        if (paramMap == null) {
            paramMap = presenter.getBeautyParams();
        }
        // loadCache may replace paramList and currentBeautyId; stored entries then replace the
        // presenter's entries that have the same ids.
        loadCache();
        if (paramList != null && !paramList.isEmpty()) {
            for (SvBeautyParam param : paramList) {
                if (param != null) {
                    paramMap.put(param.mId, param);
                }
            }
        } else {
            // Without a stored list, ids 1 to 4 get fixed starting values and the type strings
            // declared below, replacing any presenter entries with those ids.
            paramMap.put(1, new SvBeautyParam(1, 0.0864F, 0.0F, 1F, "美白", ST_AR_BEAUTIFY_WHITEN_STRENGTH));
            paramMap.put(2, new SvBeautyParam(2, 0.51F, 0.0F, 1F, "磨皮", ST_AR_BEAUTIFY_SMOOTH_STRENGTH));
            paramMap.put(3, new SvBeautyParam(3, 0.15F, 0.0F, 1F, "大眼", ST_AR_MORPH_ENLARGE_EYE_RATIO));
            paramMap.put(4, new SvBeautyParam(4, 0.33F, 0.0F, 1F, "瘦脸", ST_AR_MORPH_SHRINK_FACE_RATIO));

            if (paramList == null) {
                paramList = new ArrayList<>();
            }
            // paramList is then filled from the map in ascending id order, so it also takes in any
            // other entries the presenter supplied.
            int size = paramMap.size();
            for (int i = 0; i < size; i++) {
                paramList.add(paramMap.valueAt(i));
            }
        }
    }

    private void applyAllParams() {
        // Sends each entry with its current value, in ascending id order; paramMap must already be
        // set by initParams.
        int size = paramMap.size();
        for (int i = 0; i < size; i++) {
            SvBeautyParam param = paramMap.valueAt(i);
            presenter.updateBeautyParam(param.mId, param.mType, param.mCurValue);
        }
    }

    private void onBeautyTypeChecked(int checkedId) {
        currentBeautyId = beautyIdFromRadio(checkedId);
        SvBeautyParam param = paramMap.get(currentBeautyId);
        if (param != null) {
            // Setting the slider to the stored progress fires onProgressChanged when the value
            // differs, which refreshes the label and sends that entry again.
            seekBar.setProgress(param.getProgress());
        }
    }

    /**
     * The four radio buttons map to ids 1 to 4; any other button gives 0, which initParams gives
     * no default entry.
     */
    private int beautyIdFromRadio(int radioId) {
        if (radioId == R.id.sv_beauty_whitening_rb) {
            return 1;
        } else if (radioId == R.id.sv_beauty_derm_rb) {
            return 2;
        } else if (radioId == R.id.sv_beauty_bigeyes_rb) {
            return 3;
        } else if (radioId == R.id.sv_beauty_thiningface_rb) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Reverse mapping; unknown ids fall back to the whitening button.
     */
    private int radioIdFromBeautyId(int id) {
        if (id == 1) {
            return R.id.sv_beauty_whitening_rb;
        } else if (id == 2) {
            return R.id.sv_beauty_derm_rb;
        } else if (id == 3) {
            return R.id.sv_beauty_bigeyes_rb;
        } else if (id == 4) {
            return R.id.sv_beauty_thiningface_rb;
        } else {
            return R.id.sv_beauty_whitening_rb;
        }
    }

    private void saveCache() {
        SpUtils.put(AppGlobal.getApplication(), BEAUTY_CUR_ID_KEY, currentBeautyId);
        SpUtils.put(AppGlobal.getApplication(), BEEAUTY_KEY_VERSION_KEY, BEEAUTY_KEY_VERSION);
        // paramList is stored as JSON; an empty result is not written, so the previously stored
        // values stay.
        String json = JsonUtils2.toJson(paramList);
        Logger.debug(TAG, "saveCache: " + json);
        if (!TextUtils.isEmpty(json)) {
            SpUtils.put(AppGlobal.getApplication(), BEAUTY_CUR_VALUE_KEY, json);
        }
    }

    private void loadCache() {
        // Stored data is read only when the stored key version is at least BEEAUTY_KEY_VERSION.
        // With no version stored, the default 0 fails this test, and data stored under version 3
        // is ignored too, so defaults apply.
        int beautyKeyVersion = (int) SpUtils.get(AppGlobal.getApplication(), BEEAUTY_KEY_VERSION_KEY, 0);
        if (beautyKeyVersion >= BEEAUTY_KEY_VERSION) {
            // A missing id reads as 0, which the radio check in createContentView maps to
            // whitening.
            currentBeautyId = (int) SpUtils.get(AppGlobal.getApplication(), BEAUTY_CUR_ID_KEY, 0);
            String json = (String) SpUtils.get(AppGlobal.getApplication(), BEAUTY_CUR_VALUE_KEY, null);
            Logger.debug(TAG, "getFromCache: " + json);
            if (!TextUtils.isEmpty(json)) {
                paramList = JsonUtils2.fromJson(json, new TypeToken<List<SvBeautyParam>>() {
                }.getType());
            }
        }
    }
    /* ------------------------ Beauty END ------------------------ */


    private TextView valueText;
    private RadioGroup faceRadioGroup;


    /**
     * The body tab is revealed when the entrance becomes enabled after the view was built;
     * contentView must already exist.
     */
    public void onEventMainThread(EntranceEvent event) {
        // contentView must exist before this event arrives; this handler only reveals the tab and
        // never hides it again.
        if (EntranceController.getInstance().isEntranceEnabled()) {
            contentView.findViewById(R.id.sv_body_tv).setVisibility(View.VISIBLE);
        }
    }


    private final static String TAG = "SvRecordBeautyPanelDele";

    /**
     * Version written by saveCache; raising it makes loadCache ignore every value stored under a
     * lower version.
     */
    private final static int BEEAUTY_KEY_VERSION = 4;
    private final static String BEEAUTY_KEY_VERSION_KEY = "key_version";
    private final static String BEAUTY_CUR_VALUE_KEY = "beauty_values";
    private final static String BEAUTY_CUR_ID_KEY = "beauty_cur_id";


    /**
     * Type strings passed as the type of the default entries in initParams.
     */
    private final static String ST_AR_MORPH_SHRINK_FACE_RATIO = "ST_AR_MORPH_SHRINK_FACE_RATIO";
    private final static String ST_AR_MORPH_ENLARGE_EYE_RATIO = "ST_AR_MORPH_ENLARGE_EYE_RATIO";
    private final static String ST_AR_BEAUTIFY_SMOOTH_STRENGTH = "ST_AR_BEAUTIFY_SMOOTH_STRENGTH";
    private final static String ST_AR_BEAUTIFY_WHITEN_STRENGTH = "ST_AR_BEAUTIFY_WHITEN_STRENGTH";

}
