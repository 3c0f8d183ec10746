/*
 * Runs the view side of the video publish screen. attachView binds the widgets, passes the
 * description, toggles and taps to a PublishPresenter, and then calls onViewReady. The presenter
 * answers through the PublishViewContract methods (showCover, showTopic, showAtUsers,
 * showPartners, showSongConfirm), which fill in the rows. The presenter must be set through
 * attachPresenter or setPresenter before attachView, because attachView and every listener call
 * it. publish() submits behind a dialog that blocks the back key. startPublish cancels the upload
 * on an IO thread, then ends the session and finishes the activity. Both dialogs record themselves
 * in activeDialog, so onDestroy can dismiss whichever was shown last.
 */
package com.zaltatro.fanxing.shortvideo.publish;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.entity.UserInfoHolder;
import com.zaltatro.fanxing.core.modul.user.model.PhoneCode;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.publish.PublishPresenter;
import com.zaltatro.fanxing.shortvideo.controller.publish.PublishViewContract;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.event.VideoEvent;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.DrawableUtils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.rx.BaseAction;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.ShadowHelper;
import com.zaltatro.shortvideoapp.widget.SvRoundRectRatioRelativeLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import ui.span.RoundedSpan;

public class PublishView extends BaseLifecycle implements View.OnClickListener, PublishViewContract {

    private EditText descEdit;
    private TextView descCountView;
    private Button confirmButton;
    /**
     * Floating copy of the confirm button: shown while the keyboard is up and placed above it by
     * adjustConfirmMargin.
     */
    private Button confirmButton2;
    private View draftButton;
    private TextView topicView;
    /**
     * Both dialogs are created on first use and reused after that.
     */
    private Dialog publishDialog;
    private Dialog loadingDialog;
    private CheckBox saveCheckBox;
    private TextView atUserView;
    private SVFrescoImageView coverImage;
    private View coverLayout;
    /**
     * Set by startPublish and cleared when that chain finishes; dismissing the loading dialog
     * unsubscribes it.
     */
    Subscription subscription;
    private PublishPresenter presenter;
    /**
     * The dialog shown most recently; onDestroy dismisses it.
     */
    private Dialog activeDialog;
    /**
     * Null when built from an Activity, and then getRecordDuration returns 0.
     */
    private final SvPreUploadFragment fragment;
    private CheckBox syncKgCheckBox;
    private TextView partnerView;
    private TextView multiShowView;
    /**
     * Views of the song-confirmation row, which only showSongConfirm makes visible.
     */
    private View songRow;
    private TextView songText;
    private View songYesView;
    private View songNoView;

    @Override
    public void attachPresenter(Object presenter) {
        // Any presenter other than a PublishPresenter fails here with ClassCastException.
        setPresenter((PublishPresenter) presenter);
    }

    public PublishView(SvPreUploadFragment fragment) {
        // Passes the fragment's current activity to the base class; Fragment.getActivity returns
        // null if the fragment is not attached yet.
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    /**
     * A page hosted without SvPreUploadFragment (the template pre-upload page): no stay time is
     * tracked for it.
     */
    public PublishView(android.app.Activity activity) {
        super(activity);
        this.fragment = null;
    }

    /**
     * The fragment hands its view over (DelegateFragment.onViewCreated).
     */
    @Override
    public void attachView(View rootView) {
        // Runs before the lookups below, which read the rootView field that this class never
        // assigns itself.
        super.attachView(rootView);
        songRow = rootView.findViewById(R.id.rl_song);
        songText = (TextView) rootView.findViewById(R.id.tv_song);
        songYesView = rootView.findViewById(R.id.tv_song_yes);
        songNoView = rootView.findViewById(R.id.tv_song_no);
        songYesView.setOnClickListener(this);
        songNoView.setOnClickListener(this);

        descEdit = (EditText) rootView.findViewById(R.id.fx_sv_publish_desc_edit_text);
        descCountView = (TextView) rootView.findViewById(R.id.fx_sv_publish_desc_count_tv);
        confirmButton = (Button) rootView.findViewById(R.id.fx_sv_publish_confirm_btn);
        confirmButton2 = (Button) rootView.findViewById(R.id.fx_sv_publish_confirm_btn2);
        draftButton = rootView.findViewById(R.id.fx_sv_publish_draft_btn);

        topicView = (TextView) rootView.findViewById(R.id.fx_sv_publish_topic);
        saveCheckBox = (CheckBox) rootView.findViewById(R.id.fx_sv_publish_save_cb);
        atUserView = (TextView) rootView.findViewById(R.id.dk_sv_publish_atuser_tv);
        partnerView = (TextView) rootView.findViewById(R.id.dk_sv_publish_partner_tv);
        multiShowView = (TextView) rootView.findViewById(R.id.dk_sv_publish_multi_show_tv);
        coverImage = (SVFrescoImageView) rootView.findViewById(R.id.dk_sv_cover_photo_iv);
        coverLayout = rootView.findViewById(R.id.dk_sv_cover_layout);

        syncKgCheckBox = (CheckBox) rootView.findViewById(R.id.sv_sync_kg_cb);
        atUserView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        confirmButton2.setOnClickListener(this);
        draftButton.setOnClickListener(this);
        topicView.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
        multiShowView.setOnClickListener(this);
        // These listeners are attached before the setChecked calls further down, so those calls
        // also report statistics and reach the presenter whenever they change a box's state.
        syncKgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Reports "1" when the box is checked and "2" when it is unchecked.
                StatisticsReporter.report("dk_publish_sync_dynamic", checked ? "1" : "2");
                presenter.setSyncKg(checked);
            }
        });
        saveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                StatsReporter.reportBeatPointPublishClick(2, presenter.getSource());
                if (!checked) {
                    StatisticsReporter.onEvent("dk_publish_tab_save_close");
                }
                presenter.setSaveDraft(checked);
            }
        });
        // Stays true when no presenter is set; otherwise a config value picks it, and a missing
        // key defaults to 1, meaning checked.
        boolean saveChecked = true;
        if (presenter != null) {
            RecordSession recordSession = presenter.getRecordSession();
            // Without a record session there is nothing to publish: the host is finished and the
            // rest of the binding is skipped.
            if (recordSession == null) {
                finishHost();
                return;
            }
            if (recordSession.isBeatMode()) {
                //默认选中
                saveChecked = DKConfigHelper.getInt("video_save_photo_kadian", 1) == 1;
            } else {
                //默认选中
                saveChecked = DKConfigHelper.getInt("video_save_photo_general", 1) == 1;
            }
            saveCheckBox.setChecked(saveChecked);
            // Called directly because setChecked only fires the listener when the state actually
            // changes.
            presenter.setSaveDraft(saveChecked);
            syncKgCheckBox.setChecked(recordSession.mSyncKg);

            updateCostarIcon(recordSession.isAllowCostar());
        }


        descEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_NONE or an Enter key event only hides the keyboard and returns true
                // to mark the action handled; any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ScreenUtils.hideKeyboard(getContext(), descEdit);
                    return true;
                }
                return false;
            }
        });

        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toast fires on every edit while the text is 30 characters or longer, for
                // example again on the 31st; the text itself is not cut here.
                if (s.toString().length() >= 30) {
                    ToastUtils2.makeResToastWithGravity(getContext(), R.string.fx_sv_unsupported_title_len, Gravity.CENTER);
                }
                // The presenter receives the whole current text on every change, and the counter
                // shows its length.
                presenter.setDesc(descEdit.getText().toString());
                descCountView.setText(String.valueOf(s.length()));
            }
        });

        // Same id as the coverLayout field, looked up again with the concrete type so setSize can
        // be called; this local shadows the field, which is why the field is written
        // this.coverLayout below.
        SvRoundRectRatioRelativeLayout coverLayout = (SvRoundRectRatioRelativeLayout) rootView.findViewById(R.id.dk_sv_cover_layout);
        coverLayout.setSize(ScreenUtils.dp(getContext(), 94), ScreenUtils.dp(getContext(), 130));

        setupDrawables();

        // Called only once every widget is bound, so any show* call the presenter makes in
        // response finds its views.
        presenter.onViewReady();
        if (!presenter.hasCover()) {
            // Hidden when there is no cover; a later showCover with a non-null Uri makes it
            // visible again.
            this.coverLayout.setVisibility(View.GONE);
        }
        // After 300 ms, opens the keyboard on the description field and shows the floating confirm
        // button.
        descEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenUtils.showKeyboard(activity, descEdit);
                confirmButton2.setVisibility(View.VISIBLE);
            }
        }, 300);
        // Taps on empty parts of the page close the keyboard.
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenUtils.hideKeyboard(getActivity(), descEdit);
            }
        });
    }

    /**
     * Gives the topic and @-user rows a left icon at its intrinsic size and a shared right arrow
     * tinted with the secondary text color, sized to 6 by 11 dp. Bounds are set by hand because
     * setCompoundDrawables draws nothing without them.
     */
    private void setupDrawables() {
        int color = ContextCompat.getColor(getContext(), R.color.skin_primary_text);
        color = ContextCompat.getColor(getContext(), R.color.skin_secondary_text);
        Drawable rightForwardDrawable = ContextCompat.getDrawable(getContext(), R.drawable.group_arrow_right);
        Drawable huatiDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sv_pub_huati);
        huatiDrawable.setBounds(0, 0, huatiDrawable.getIntrinsicWidth(), huatiDrawable.getIntrinsicHeight());
        Drawable atUserDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sv_pub_at_user);
        atUserDrawable.setBounds(0, 0, atUserDrawable.getIntrinsicWidth(), atUserDrawable.getIntrinsicHeight());
        rightForwardDrawable = DrawableUtils.tintDrawable(rightForwardDrawable, color, PorterDuff.Mode.SRC_IN);
        rightForwardDrawable.setBounds(0, 0, ScreenUtils.dp(getContext(), 6), ScreenUtils.dp(getContext(), 11));
        topicView.setCompoundDrawables(huatiDrawable, null, rightForwardDrawable, null);
        atUserView.setCompoundDrawables(atUserDrawable, null, rightForwardDrawable, null);

        ImageView draftIv = (ImageView) rootView.findViewById(R.id.sv_pub_draft_iv);
        Drawable draftDrawable = draftIv.getDrawable();
        // Tints the draft icon with a fixed opaque color; SRC_IN keeps the icon's shape and
        // replaces its color.
        draftDrawable = DrawableUtils.tintDrawable(draftDrawable, 0xFF220000, PorterDuff.Mode.SRC_IN);
        draftIv.setImageDrawable(draftDrawable);
    }

    @Override
    public void showCover(Uri coverUrl) {
        // A null Uri is ignored and the layout's visibility is left as it is.
        if (coverUrl != null) {
            if (coverLayout.getVisibility() != View.VISIBLE) {
                coverLayout.setVisibility(View.VISIBLE);
            }
            DraweeHelper.forView(coverImage).load(coverUrl)
                    .placeholder(R.color.skin_cover)
            .build();
        }
    }

    @Override
    public void showDraftButton() {
        draftButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAtUser() {
        atUserView.setVisibility(View.GONE);
    }

    @Override
    public long getRecordDuration(boolean remember) {
        // Delegates to the fragment, which takes the flag; the Activity-hosted page always gets 0.
        return fragment != null ? fragment.takeDuration(remember) : 0;
    }

    @Override
    public void showSongConfirm(String songTips) {
        // Does nothing until attachView has bound the song views.
        if (songText != null){
            songText.setText("视频里面的音乐是不是《"+songTips+"》？");
            songRow.setVisibility(View.VISIBLE);
            // Cleared to 0 until the user confirms the song in onClick.
            presenter.getRecordSession().ocr_flag = 0;
            StatsReporter.reportCommonPublishSpotShow();

            //处理阴影
            int color = 0x4CD8D8D8;
            // The shadow uses a translucent gray and no horizontal offset; it is pushed down by
            // half of a 7 dp size.
            int divider_size = ScreenUtils.dp(AppGlobal.getApplication(), 7);
            ShadowHelper.apply(songRow, new ShadowHelper.Builder(color)
                    .setOffsetX(0)
                    .setBlurRadius(4f)
                    .setOffsetY(divider_size/2f)
                    .setAlpha(0xff));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives the video up: startPublish cancels the running upload, ends the session and, once
     * that is done, finishes the activity.
     */
    public void discardPublish() {
        startPublish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing before the activity goes away keeps a showing dialog from outliving its
        // window; the presenter must be non-null for the next call.
        dismissActiveDialog();
        presenter.onViewDestroyed();
    }

    private void dismissActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            // Cleared so that a second call does nothing.
            activeDialog = null;
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean isActivityGone() {
        // True when there is no activity or when it is already finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    public void setPresenter(PublishPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton || v == confirmButton2) {
            // publish() may return early on an empty title; the statistics below are still
            // reported in that case.
            publish();
            StatsReporter.reportBeatPointPublishClick(4, presenter.getSource());
            StatisticsReporter.report("dk_publish_tab_publish", ""+presenter.getSource());
            if (GuideManager.isShowingGuide()) {
                StatisticsReporter.report("dk_beatpoint_newuser_flow", "10");
                GuideManager.setGuideToPublishing(true);
            }
        } else if (v == atUserView) {
            presenter.onAtUserClick();
        } else if (v == draftButton) {
            presenter.onDraftClick();
        } else if (v == topicView) {
            presenter.onTopicClick();
        } else if (v == coverLayout) {
            presenter.onCoverClick();
        } else if (v == multiShowView) {
            // Flips the session's allow-costar flag and redraws the switch; only turning it off is
            // reported.
            boolean allowed = presenter.getRecordSession().isAllowCostar();
            presenter.getRecordSession().setAllowCostar(!allowed);
            updateCostarIcon(!allowed);
            if (allowed) {
                StatisticsReporter.onEvent("dk_publish_tab_costar_close");
            }
        } else if (v == songYesView) {
            StatsReporter.reportPublishDistinguishClickYes();
            ToastUtils2.makeTextToast(getContext(), "已为你关联此音乐");
            // Both answers set songFlag to 1, and ocr_flag tells them apart: 1 for yes, 0 for no.
            presenter.getRecordSession().ocr_flag = 1;
            presenter.getRecordSession().setSongFlag(1);
            songRow.setVisibility(View.GONE);
        } else if (v == songNoView) {
            StatsReporter.reportPublishDistinguishClickNo();
            presenter.getRecordSession().ocr_flag = 0;
            presenter.getRecordSession().setSongFlag(1);
            songRow.setVisibility(View.GONE);
        }
    }

    /**
     * Left label icon plus an on or off switch image; intrinsic bounds are used, so no setBounds
     * is needed.
     */
    private void updateCostarIcon(boolean allowed) {
        Drawable start = ContextCompat.getDrawable(getContext(), R.drawable.dk_pub_label_icon_hy_36x36);
        Drawable expand = ContextCompat.getDrawable(getContext(), allowed ? R.drawable.sv_switch_on_bg : R.drawable.sv_switch_off_bg);
        multiShowView.setCompoundDrawablesWithIntrinsicBounds(start, null, expand, null);
    }

    private void dismissPublishDialog() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
        }
    }

    private void showPublishDialog() {
        if (publishDialog == null) {
            publishDialog = DialogUtils.createDialog(getContext(), (CharSequence) "处理中");
            // The dialog cannot be dismissed by touching outside; the key listener consumes BACK,
            // so only dismissPublishDialog closes it.
            publishDialog.setCanceledOnTouchOutside(false);
            publishDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //屏蔽BACK按键
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }

        if (!publishDialog.isShowing()) {
            publishDialog.show();
        }
        activeDialog = publishDialog;
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createDialog(getContext(), (CharSequence) "处理中");
            // Dismissal by any path, including dismissLoadingDialog, unsubscribes the current
            // subscription; if the dialog goes away before the work finishes, the startPublish
            // result may no longer be delivered and the activity stays open.
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (subscription != null) {
                        subscription.unsubscribe();
                    }
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        activeDialog = loadingDialog;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void publish() {
        String title = descEdit.getText().toString();

        // An empty title cancels the submit and puts the user back in the field with the keyboard
        // and the floating button showing.
        if (TextUtils.isEmpty(title)) {
            ToastUtils2.makeTextToast(getContext(), getContext().getString(R.string.fx_sv_publish_title_empty));
            descEdit.requestFocus();
            ScreenUtils.showKeyboard(getContext(), descEdit);
            confirmButton2.setVisibility(View.VISIBLE);
            return;
        }

        // The keyboard and floating button are hidden before the blocking dialog appears.
        ScreenUtils.hideKeyboard(activity, descEdit);
        confirmButton2.setVisibility(View.GONE);
        showPublishDialog();

        //发布
        presenter.submit(title, new Action1() {
            @Override
            public void call(Object obj) {
                handleResult((Boolean) obj);
            }

            public void handleResult(Boolean success) {
                if (success) {
                    presenter.onPublishSuccess();
                }
                dismissPublishDialog();
            }
        });
    }

    @Override
    public void showTopic(String topic) {
        // Null or empty shows the placeholder string resource.
        if (TextUtils.isEmpty(topic)) {
            topicView.setText(R.string.fx_sv_select_topic);
        } else {
            topicView.setText(topic);
        }
    }

    @Override
    public void setTitle(String title) {
        // setText also fires the TextWatcher, so the presenter's description and the counter
        // follow.
        descEdit.setText(title);
    }

    @Override
    public void showAtUsers(List<SVMineFansFollowListEntity.SVMineFansFollowEntity> users) {
        // Null or empty shows the default prompt. Otherwise the first nickname is trimmed and, for
        // more than one user, a count is appended; for example, three users give the first name
        // followed by "等3人". The view is made visible in every case, undoing hideAtUser.
        if (users == null || users.isEmpty()) {
            atUserView.setText("提醒ta");
        } else {
            String nameTip = users.get(0).nick_name.trim();
            if (users.size() > 1) {
                nameTip += "等" + users.size() + "人";
            }
            atUserView.setText(nameTip);
        }
        atUserView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPartners(List<SVMultiShowVideoEntity> partners) {
        // Null or empty input leaves the view as it was.
        if (partners == null || partners.isEmpty()) return;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        List<Long> kuIds = new ArrayList<Long>();
        //去重
        for (SVMultiShowVideoEntity entity : partners) {
            long kugouId = entity.kugou_id;
            String nickname = entity.nick_name;
            // Preview entries stand for the current user: the session id replaces the entry's id,
            // and the nickname comes from UserInfoHolder, falling back to the session nickname.
            if (entity.isPreviewMode()) {
                //预览模式，使用自己的用户信息代替
                kugouId = UserSession.getKugouId();

                UserInfoHolder userInfo = UserSession.getUserInfo();
                if (userInfo != null) {
                    nickname = userInfo.getNickName();
                } else {
                    nickname = UserSession.getNickname();
                }
            }
            // Duplicates are dropped by id; the list holds boxed Long values and contains compares
            // them with equals, so ids match by value. For example, entries with ids 5, 5 and 7
            // yield two mentions.
            if (!kuIds.contains(kugouId)) {
                kuIds.add(kugouId);
                builder.append("@").append(nickname).append(" ");
            }
        }
        String label = "参演者 ";
        // The label goes in before the spans are set, so the offsets below are positions in the
        // final text.
        builder.insert(0, label);
        // The label has length 4 and its space is at index 3, so the rounded span covers only that
        // space (3 to 4); the color span runs from index 4 to the end, over the mentions.
        builder.setSpan(new RoundedSpan(ScreenUtils.dp(getContext(), 15)), label.indexOf(" "), label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(0xFF886666), label.length(), builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        partnerView.setText(builder);
        partnerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishHost() {
        // Needs a live activity; getActivity() is not checked for null.
        getActivity().finish();
    }


    public void startPublish() {
        // Observable.just emits once; the cancel runs on an IO thread and the result is handled
        // back on the main thread. The map returns null, and handleResult does not read that value
        // except to hand it to BaseAction.
        showLoadingDialog();
        subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String obj) {
                        VideoUploadManager.getInstance().cancelUpload();
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseAction<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        handleResult(success);
                    }

                    public void handleResult(Boolean success) {
                        // This dismissal also fires the loading dialog's dismiss listener, which
                        // unsubscribes this same subscription.
                        dismissLoadingDialog();
                        if (presenter != null) {
                            //告诉presenter当前拍视频的session结束了
                            presenter.onSessionEnd();
                        }
                        // At this point activeDialog is the loading dialog, unless another dialog
                        // was shown after it; its window is set up before the activity finishes.
                        if (activeDialog != null) {
                            DialogUtils.setupWindow(activeDialog.getWindow());
                        }

                        getActivity().finish();
                        // Cleared so a later dismissal of the loading dialog has nothing left to
                        // unsubscribe.
                        subscription = null;
                        super.call(success);
                    }
                });
    }

    /**
     * Named after the event-bus main-thread handler convention; null events, and events that
     * arrive before a presenter is set, are ignored.
     */
    public void onEventMainThread(VideoEvent event) {
        if (event != null && presenter != null) {
            presenter.onVideoEvent(event.value);
        }
    }

    /**
     * A PhoneCode event is passed on to the presenter as a change of user.
     */
    public void onEventMainThread(PhoneCode event) {
        if (event != null && presenter != null) {
            presenter.onUserChanged();
        }
    }


    /**
     * The floating confirm button follows the keyboard.
     */
    public void setKeyboardVisible(boolean visible) {
        setConfirmButtonVisible(visible);
    }

    /**
     * The height left above the keyboard, in pixels: the confirm button sits just above it.
     */
    public void setVisibleHeight(int visibleHeight) {
        // The keyboard height is taken as screen height minus visible height, floored at 0; for
        // example, a 1920 px screen with 1200 px visible gives 720 px, and a visible height larger
        // than the screen gives 0.
        int keyboardHeight = ScreenUtils.getScreenHeight(getContext()) - visibleHeight;
        adjustConfirmMargin(Math.max(0, keyboardHeight));
    }

    @Override
    public void setConfirmButtonVisible(boolean visible) {
        confirmButton2.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void adjustConfirmMargin(int keyboadHeight) {
        // Assumes the button's parent is a RelativeLayout. The right margin is 10 dp and the
        // bottom margin is 30 dp plus the keyboard height in pixels; setLayoutParams applies the
        // new margins.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) confirmButton2.getLayoutParams();
        rl.setMargins(0, 0, ScreenUtils.dp(getContext(), 10), ScreenUtils.dp(getContext(), 30) + keyboadHeight);
        confirmButton2.setLayoutParams(rl);
    }
}
