/*
 * Runs the record-mode tab bar. It maps each tab to a record mode and swaps the matching fragment
 * into R.id.fl_record. initViews() builds the navigator and applies the presenter's initial tab. A
 * tab click or message 40 selects a tab, and showRecordMode() then creates the three fragments
 * once and replaces the container content for modes 1 and 2. Mode 0 first needs the dynamic
 * resources on disk, loading them behind a dialog if absent, and then removes every fragment.
 * After that it checks upload privilege and may open the material page after 300 ms. savedIndex is
 * the tab restored when loading fails or is cancelled.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.api.UploadPrivilegeProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.widget.ExpandView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.download.EmptyTaskListener;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.tab.MagicIndicator;
import com.zaltatro.shortvideo.widget.tab.TabContainerHelper;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.CommonNavigator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.base.NavigatorAdapter;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.base.PagerIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.base.PagerTitle;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.zaltatro.shortvideo.widget.tab.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.callback.ImportCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.tab.VideoBeatFragment;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.MaterialFragment;

public class RecordModeTabs extends RecordBasePresenter<RecordContract.RecordPresenter> implements ImportCallback {

    /**
     * Mode values passed to the presenter. In showRecordMode(), MODE_TEMPLATE shows beatFragment,
     * MODE_SELECTIN shows templateFragment, and any other value goes down the MODE_LOCAL path.
     */
    private final static int MODE_LOCAL = 0;
    private final static int MODE_SELECTIN = 1;
    private final static int MODE_TEMPLATE = 2;
    /**
     * Starts at -1 so the first showRecordMode() call always runs. For mode 0 it is set only
     * inside resetToRecordMode(), after the resources are ready.
     */
    private int currentMode = -1;
    private View contentView;
    private ExpandView expandView;
    /**
     * Tab index recorded whenever a mode is actually entered; the resource cancel and failure
     * paths reselect it so the tab bar matches the visible mode.
     */
    private int savedIndex;
    private MaterialFragment materialFragment;
    private VideoBeatFragment templateFragment;
    private VideoBeatFragment beatFragment;

    MagicIndicator tabIndicator;
    CommonNavigator navigator;
    /**
     * The tab drawn with the light text scheme; every other tab uses the dark scheme. It is 1 when
     * the template tab exists, otherwise 0.
     */
    private int defaultTab = 0;

    /**
     * Read once per instance from remote config, with a default of 1 (enabled); it fixes both the
     * tab count and the tab-to-mode mapping.
     */
    private boolean templateEnabled = DKConfigHelper.getInt("sv_enable_template", 1) == 1;
    public String[] tabTitles;

    public TabContainerHelper tabHelper = new TabContainerHelper();

    private boolean uploadAllowed = false;
    private boolean uploadInfoLoaded = false;
    private TextView hintView = null;
    /**
     * True while the material fragment is in the container; show() keeps the tab bar invisible
     * during that time.
     */
    private boolean materialShown = false;


    public RecordModeTabs(Activity act) {
        super(act);
        if(templateEnabled) {
            defaultTab = 1;
        }
        // Three titles with the template tab, otherwise two; getCount() and every index mapping
        // below depend on this length.
        tabTitles=templateEnabled?new String[]{"模板", "拍摄", "卡点"}:new String[]{"拍摄", "卡点"};
    }

    private void initNavigator(View rootView) {
        // The guard makes a second initViews() call skip rebuilding the navigator and reapplying
        // the initial tab.
        if (tabIndicator == null) {
            tabIndicator = rootView.findViewById(R.id.sv_record_limit_alv);
            navigator = new CommonNavigator(getContext()) {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    // Recoloring is posted so it runs after the base selection handling returns.
                    // For example, with three tabs, selecting position 1 (defaultTab) turns tab 1
                    // white and the others translucent white, while selecting position 2 turns tab
                    // 2 dark and tabs 0 and 1 translucent dark.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < tabTitles.length; i++) {
                                TextView tv = (TextView) getPagerTitleView(i);
                                // A title view that has not been created yet ends the loop,
                                // because later ones would be missing too.
                                if (tv == null) {
                                    break;
                                }
                                if (position == defaultTab) {
                                    if (i == defaultTab) {
                                        tv.setTextColor(Color.parseColor("#FFFFFF"));
                                    } else {
                                        tv.setTextColor(Color.parseColor("#80ffffff"));
                                    }
                                } else {
                                    if (i == position) {
                                        tv.setTextColor(Color.parseColor("#1F1F1F"));
                                    } else {
                                        tv.setTextColor(Color.parseColor("#4d1f1f1f"));
                                    }
                                }
                            }
                        }
                    });
                }
            };
            navigator.setAdapter(new NavigatorAdapter() {
                // The indicator size is converted from dp to px once per adapter, not on each
                // getIndicator() call.
                int lineWidth = ScreenUtils.dip2px(AppGlobal.getApplication(), 10);
                int lineHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 5);

                @Override
                public int getCount() {
                    return tabTitles.length;
                }

                @Override
                public PagerTitle getTitleView(Context context, final int index) {
                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setText(tabTitles[index]);
                    simplePagerTitleView.setNormalTextSize(12);
                    simplePagerTitleView.setNormalColor(Color.parseColor("#4d1f1f1f"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#1F1F1F"));
                    simplePagerTitleView.setSelectedBold(true);

                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tab index to mode: with three tabs, 0 becomes 1, 1 becomes 0, and 2
                            // becomes 2. With two tabs, 0 becomes 0 and 1 becomes 2. The message
                            // 40 handler applies the reverse mapping, so a change here needs a
                            // matching change there.
                            tabHelper.handlePageSelected(index, true);
                            int i = 0;

                            if (!templateEnabled) {
                                i = index == 1 ? 2 : 0;
                            } else {
                                if (index == 0) {
                                    i = 1;
                                } else if (index == 2) {
                                    i = 2;
                                }
                            }

                            selectRecordMode(i);

                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public PagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);

                    indicator.setMode(2);

                    indicator.setColors(Color.parseColor("#ffffdd22"));
                    indicator.setLineWidth(lineWidth);
                    indicator.setLineHeight(lineHeight);
                    indicator.setRoundRadius(lineHeight);
                    return indicator;
                }
            });
            tabIndicator.setNavigator(navigator);
            tabHelper.attach(tabIndicator);

            // The initial tab comes from the presenter and uses the same mapping as a click. For
            // example, index 2 with three tabs enters mode 2 (beatFragment) straight away, and
            // navigator must already be set because showRecordMode() reads its index.
            int defaultIndex = presenter.getSelectedIndex();
            tabHelper.jumpTo(defaultIndex);
            savedIndex = defaultIndex;

            int i=0;
            if(!templateEnabled) {
                i = defaultIndex == 1 ? 2 : 0;
            }else{
                if(defaultIndex==0){
                    i=1;
                }else if(defaultIndex==2){
                    i=2;
                }
            }

            selectRecordMode(i);
        }


    }


    @Override
    public void show() {
        super.show();
        // rootView is replaced in initViews(), so only the mode layout is hidden and the material
        // page stays visible above it.
        if (materialShown) {
            // keep the tab bar hidden while the material page is on top
            rootView.setVisibility(View.INVISIBLE);
        }
        RecordSession session = presenter.getRecordSession();
        // tabIndicator is used without a null check here, so initViews() must have run before
        // show().
        if (session.isForChuanchuanRecord()) {
            tabIndicator.setVisibility(View.GONE);
        } else {
            tabIndicator.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Footage exists: the mode can no longer be switched, so the tabs are hidden until the
     * segments are deleted again.
     */
    public void showDeleteHint() {
        if (tabIndicator != null) {
            tabIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * No footage (any more): the mode tabs come back, except for chuanchuan recording.
     */
    public void hideDeleteHint() {
        if (tabIndicator == null) {
            return;
        }
        RecordSession session = presenter != null ? presenter.getRecordSession() : null;
        boolean chuanchuan = session != null && session.isForChuanchuanRecord();
        tabIndicator.setVisibility(chuanchuan ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // rootView is narrowed to the mode layout after the base initViews(), so later visibility
        // changes on rootView affect only this panel.
        rootView = view.findViewById(R.id.sv_record_show_sing_mode_rl);
        initNavigator(view);
    }

    private void requestUploadInfo() {
        UploadPrivilegeProtocol protocol = new UploadPrivilegeProtocol(getContext());
        // Only a non-null result marks the info as loaded. Upload is allowed when forbidUpload is
        // not 1 and needWarn is not 1, and uploadAllowed is never set back to false. A network
        // error or failure leaves the info unloaded, so the next resetToRecordMode() asks again.
        protocol.checkUploadPrivilege("" + UserSession.getKugouId(), new BaseProtocol.ClassObjectHandler<LocalUploadEntity>() {
            @Override
            public void onObject(LocalUploadEntity result) {
                if (result != null) {
                    if (result.forbidUpload == 1) {
                        if (result.appealing == 1) {
                        }
                    } else if (result.needWarn != 1) {
                        uploadAllowed = true;
                    }
                    uploadInfoLoaded = true;

                    // The reply is async, so the material page is considered only if the user is
                    // still in mode 0.
                    if (currentMode == MODE_LOCAL) {
                        updatePlayback();
                    }
                }
            }

            @Override
            public void onNetworkError() {
                uploadInfoLoaded = false;
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                uploadInfoLoaded = false;
            }

        });
    }

    private void resetHintColor() {
        // contentView is hidden only when expandView is set. hintView turns light grey when
        // present.
        if (expandView != null) {
            contentView.setVisibility(View.GONE);
            if (hintView != null) {
                hintView.setTextColor(Color.LTGRAY);
            }
        }
    }

    @Override
    protected void init() {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // switch the tab to the requested record mode
            case 40:
                // Inverse of the tab-to-mode table for the three-tab layout: mode 1 selects tab 0,
                // mode 2 selects tab 2, and any other value selects tab 1. Without the template
                // tab, mode 2 selects tab 1 and any other value selects tab 0.
                int mode = msg.arg1;
                if (!templateEnabled) {
                    if (tabHelper != null) {
                        tabHelper.handlePageSelected(mode == 2 ? 1 : 0, true);
                    }
                } else if (mode == 1) {
                    if (tabHelper != null) {
                        tabHelper.handlePageSelected(0, true);
                    }
                } else if (mode == 2) {
                    if (tabHelper != null) {
                        tabHelper.handlePageSelected(2, true);
                    }
                } else {
                    if (tabHelper != null) {
                        tabHelper.handlePageSelected(1, true);
                    }
                }
                break;
        }
    }

    private void selectRecordMode(int i) {
        showRecordMode(i);
    }

    public void showRecordMode(int mode) {
        // Selecting the active mode again does nothing. Mode 0 remains retryable while its
        // resources load, because currentMode changes only once they are ready.
        if (currentMode == mode) {
            return;
        }
        AudioEntity audioEntity = presenter.getRecordSession().getAudioEntity();

        if (mode == 0) {
            StatisticsReporter.onEvent("dk_record_tab_show");
        }
        StatisticsReporter.onEventWithValue("dk_record_all_tab_show", String.valueOf(mode));

        // Each fragment is created once and reused. beatFragment's arguments capture the session
        // audio at first creation only, so a later audio change does not reach it.
        if (beatFragment == null) {
            beatFragment = VideoBeatFragment.newInstance("一键卡点", 1);
            beatFragment.setFinishHandler(this);
            if (audioEntity != null) {
                Bundle bundle = beatFragment.getArguments();
                if (bundle != null) {
                    bundle.putString("KEY_ALBUM_AUDIO_ID", "" + audioEntity.albumAudioId);
                    bundle.putString("KEY_SONG_ID", "" + audioEntity.audio_id);
                    bundle.putString("KEY_SONG_HASH", audioEntity.hash);
                    bundle.putString("KEY_H5SOURCE", audioEntity.h5Source);
                    // Only an h5Source of exactly "2" adds the extra KEY_KANDIAN_FROM argument.
                    if (TextUtils.equals(audioEntity.h5Source, "2")) {
                        bundle.putInt("KEY_KANDIAN_FROM", 3);
                    }
                }
            }
            if (presenter.getSelectedIndex() == 1) {
                resetHintColor();
            }
        }

        if (templateFragment == null) {
            templateFragment = VideoBeatFragment.newInstance("卡点模板", 1);
            templateFragment.setFinishHandler(this);
        }

        if (materialFragment == null) {
            materialFragment = new MaterialFragment();

            // Arguments are set only when a session exists. The segment entity is added only for
            // chuanchuan recording.
            RecordSession recordSession = presenter.getRecordSession();
            Bundle bundle = new Bundle();
            if (recordSession != null) {
                bundle.putParcelable("audio_info", recordSession.getAudioEntity());
                if (recordSession.isForChuanchuanRecord()) {
                    bundle.putParcelable("key_audio_segement_entity", recordSession.getAudioSegementEntity());
                }
                materialFragment.setArguments(bundle);
            }
            // Closing the material page clears materialShown, sends message 0, and removes the
            // fragment with a close transition; commitAllowingStateLoss lets this run even after
            // the state is saved.
            materialFragment.setPagerFinishHandler(new ImportCallback() {
                @Override
                public void onImportDone() {
                    materialShown = false;
                    presenter.sendMessage(0, android.os.Message.obtain());
                    ((FragmentActivity)getActivity()).getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(materialFragment).commitAllowingStateLoss();
                }
            });
        }

        // Both fragment modes replace the container under the same tag. savedIndex is updated
        // before the swap so a later failed mode 0 load returns to this tab.
        if (mode == MODE_TEMPLATE) {
            currentMode = mode;
            savedIndex = navigator.getCurentIndex();
            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl_record, beatFragment, VideoBeatFragment.class.getSimpleName()).commitAllowingStateLoss();
            presenter.setRecordMode(mode);

            // The source falls back to "4" when the audio is missing or its h5Source is empty, and
            // the hash falls back to an empty string.
            String h5Source = "4";
            String hash = "";
            if (audioEntity != null) {

                h5Source = TextUtils.isEmpty(audioEntity.h5Source) ? "4" : audioEntity.h5Source;
                hash = audioEntity.hash;
            }
            StatsReporter.reportEntranceBeatPointShow();
            StatisticsReporter.onEventWithValues("dk_record_kadian_source", h5Source, hash);
        } else if (mode == MODE_SELECTIN) {
            currentMode = mode;
            savedIndex = navigator.getCurentIndex();
            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().replace(R.id.fl_record, templateFragment, VideoBeatFragment.class.getSimpleName()).commitAllowingStateLoss();
            presenter.setRecordMode(mode);
        } else {
            // Any mode other than 1 or 2 needs the dynamic resources. If they are missing, a toast
            // and a cancellable loading dialog appear, and resourceListener decides the outcome.
            // Cancelling drops the listener and reselects savedIndex, so the tab bar moves back to
            // the mode still on screen.
            if (!DynamicResManager.getInstance().isAllReadyOnDisk()) {
                ToastUtils2.makeTextToastWithDuration(activity, "正在加载资源", Toast.LENGTH_SHORT);
                DynamicResManager.getInstance().showLoading(activity, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DynamicResManager.getInstance().removeCallback(resourceListener);
                        tabIndicator.selectPage(savedIndex);
                    }
                });
                // Existing callbacks are cleared before resourceListener is added, so repeated
                // taps during loading do not add it twice.
                DynamicResManager.getInstance().clearCallbacks();
                DynamicResManager.getInstance().addCallback(resourceListener);
                DynamicResManager.getInstance().init(getContext());
            } else {
                resetToRecordMode();
            }
        }
    }

    /**
     * Removes all three fragments, so it relies on showRecordMode() having created them first.
     * With upload info cached it goes straight to updatePlayback(); otherwise the request's reply
     * does that later.
     */
    private void resetToRecordMode() {
        currentMode = MODE_LOCAL;
        savedIndex = navigator.getCurentIndex();
        ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().remove(templateFragment).remove(beatFragment).remove(materialFragment).commitAllowingStateLoss();
        materialShown = false;
        if (uploadInfoLoaded) {
            updatePlayback();
        } else {
            requestUploadInfo();
        }
        presenter.setRecordMode(MODE_LOCAL);
    }

    private void updatePlayback() {
        // The material page opens only when the presenter allows it, beat recording is enabled and
        // upload is allowed; entrance report 1 marks that case and 2 marks every other case.
        if (presenter.canShowMaterial() && BeatRecordManager.isBeatRecordEnabled()) {
            if (uploadAllowed) {
                StatsReporter.reportEntranceShootShow(1);
                // The 300 ms delay lets the fragment removals in resetToRecordMode() commit before
                // the material fragment replaces the container.
                ThreadExecutor.MAIN.schedule(new Runnable() {
                    @Override
                    public void run() {
                        showMaterialFragment();
                    }
                }, 300);
            } else {
                StatsReporter.reportEntranceShootShow(2);
            }
        }else{
            StatsReporter.reportEntranceShootShow(2);
        }
    }

    private void showMaterialFragment() {
        // Because this runs after a delay, it checks that the presenter exists and the activity is
        // still alive. Message 13 is sent before materialShown is set and the fragment is shown.
        if (presenter != null && getActivity() != null && !getActivity().isFinishing()) {
            presenter.sendMessage(13, android.os.Message.obtain());
            materialShown = true;
            ((FragmentActivity) getActivity()).getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fl_record, materialFragment, MaterialFragment.class.getSimpleName()).commitAllowingStateLoss();
        }
    }

    @Override
    public void onImportDone() {
        // Moves the tab bar to index 0, the template tab in the three-tab layout or the first tab
        // in the two-tab layout.
        tabHelper.jumpTo(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetHintColor();
        // Unregistering keeps a resource load still running from calling back into this destroyed
        // panel.
        DynamicResManager.getInstance().removeCallback(resourceListener);
    }

    private EmptyTaskListener resourceListener = new EmptyTaskListener() {
        @Override
        public void onFinish(Object target, int module, String extPath, int errorCode) {
            // Only error code 4 counts as a failure here. The manager is reset, the dialog is
            // hidden, and the tab returns to savedIndex.
            if (errorCode == 4) {
                ToastUtils2.makeTextToastWithDuration(activity, "资源加载失败", Toast.LENGTH_SHORT);
                DynamicResManager.getInstance().hideLoading();
                DynamicResManager.getInstance().reset();
                tabIndicator.selectPage(savedIndex);
            }
        }

        @Override
        public void onStart() {
            // The listener removes itself first so it runs only once per load. If the panel is
            // still valid, it hides the dialog and enters mode 0.
            DynamicResManager.getInstance().removeCallback(this);
            if (!isInvalid()) {
                DynamicResManager.getInstance().hideLoading();
                resetToRecordMode();
            }
        }

        @Override
        public void onStop() {
            // A stopped load is handled like a failure: a toast appears, the dialog hides and the
            // tab returns to savedIndex, but the manager is not reset.
            super.onStop();
            ToastUtils2.makeTextToastWithDuration(activity, "资源加载失败", Toast.LENGTH_SHORT);
            DynamicResManager.getInstance().hideLoading();
            tabIndicator.selectPage(savedIndex);
        }
    };


}
