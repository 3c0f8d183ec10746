/*
 * Runs a search screen that finds either songs or beat music, chosen by the audio_search_from
 * intent extra, and shows the results in one swipeable list. Typing asks the presenter for keyword
 * hints. The keyboard search action, the retry view, keyword events and scrolling to the last row
 * all start a paged search. The presenter answers through showPage, onHints, onSearchResult,
 * onHistories and showLoading. The fields page, lastKeyword and hasNextPage carry the paging state
 * between those callbacks. A tapped beat goes through a device check, a server usability check, a
 * download and a segment fetch, and then opens the segment chooser; its results come back through
 * onActivityResult and setResult.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.download.BeatDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordBeatEntity;
import com.zaltatro.fanxing.shortvideo.protocol.RecordPlayProtocol;
import com.zaltatro.fanxing.shortvideo.search.adapter.SearchHistoryAdapter;
import com.zaltatro.fanxing.shortvideo.search.entity.SearchResult;
import com.zaltatro.fanxing.shortvideo.search.model.KeywordHolder;
import com.zaltatro.fanxing.shortvideo.search.model.SearchKeywordSource;
import com.zaltatro.fanxing.shortvideo.song.adapter.SongListAdapter;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.fanxing.shortvideo.widget.SwipeListView;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.fromting.SvChoseAudioFragment;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol.AudioSegmentRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.view.adapter.BeatListAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordManager;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Acts as the presenter's host view, so every UI change the presenter asks for goes through the
 * overridden view methods below.
 */
public class SVSearchActivity extends BaseUIActivity implements SearchContract.SearchHostView {

    private EditText keywordEdit;

    private SearchHistoryAdapter hintAdapter;
    private SongListAdapter songAdapter;
    private BeatListAdapter beatAdapter;
    /**
     * Copied from the hasNext flag of the latest result; the scroll listener only requests another
     * page while it is true.
     */
    private boolean hasNextPage;
    private SwipeListView resultListView;
    private SearchContract.HistoryView presenter;
    /**
     * Cleared around the programmatic setText in the keyword event handler, so filling the box
     * from an event does not start a hint query.
     */
    private boolean listenTextChange = true;
    /**
     * Keyword whose results fill the list now; a result for a different non-empty keyword replaces
     * the list, and any other result is appended. Resetting it to an empty string makes the next
     * result replace the list.
     */
    private String lastKeyword = "";
    /**
     * Page number sent with the next search; it starts at 1, grows by one after each result that
     * has a next page, and goes back to 1 on a new keyword or a fresh search.
     */
    private int page = 1;
    /**
     * Width in pixels of the row area revealed by a swipe; also added to or taken from the info
     * view's right padding when a row opens or closes.
     */
    private int rightViewWidth;
    /**
     * Intent extra passed to the player and the song adapter; when it is 0, closed song rows show
     * the more icon.
     */
    private int audioMode;
    /**
     * 1 selects song search and the song adapter, and 2 selects beat search and the beat adapter;
     * the lifecycle, scroll and result code branch on it as well.
     */
    private int searchFrom = 1;
    /**
     * Passed to the beat adapter and the segment chooser; the value 4 also sets resultEnabled and
     * makes the chooser start for a result.
     */
    private int beatAudioFrom;
    /**
     * Built from audioMode in onCreate, used for song playback and beat downloads, and released in
     * onDestroy.
     */
    private RecordMaterialManager player;

    private View hintLayout;
    private Dialog loadingDialog;
    private View resultLayout;

    private View noNetworkView;
    private View noDataView;
    /**
     * Read from the intent and handed to the presenter once, before any query is made.
     */
    private int audioFilter;
    /**
     * A picked beat goes back to the caller (the beat list asks for it with beat_audio_from 4).
     */
    private boolean resultEnabled;
    /**
     * Set first thing in onDestroy so that keyword events arriving after teardown are ignored.
     */
    private boolean destroyed;

    @Override
    public Activity getActivity() {
        return super.getHostActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen flags are set before the content view is inflated.
        hideSystemUi();
        setContentView(R.layout.fx_sv_search_activity);
        ScreenUtils.hideKeyboardOnTouch(findView(R.id.fx_search_layout), this);

        rightViewWidth = (int) getResources().getDimension(R.dimen.fx_sv_swipeitem_width);
        audioMode = getIntent().getIntExtra("audio_mode", 0);
        searchFrom = getIntent().getIntExtra("audio_search_from", 1);
        beatAudioFrom = getIntent().getIntExtra("beat_audio_from", 1);
        resultEnabled = beatAudioFrom == 4;
        // -1 when the caller sends no duration; the value goes to the player unchanged.
        int curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);
        player = new RecordMaterialManager(audioMode);
        player.setRecordDuration(curRecordDuration);
        audioFilter = getIntent().getIntExtra("audio_filter", 0);
        // The presenter must exist before initViews, because initResultList reads the saved
        // histories from it.
        presenter = new SearchPresenter2(this);
        presenter.setAudioFilter(audioFilter);
        getFrameHelper().registerDelegate(presenter);

        initViews();
    }

    private void hideSystemUi() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // On KitKat and later the bars stay hidden with sticky immersive mode; older versions fall
        // back to low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        final int finalUiOptions = uiOptions;
        // When the system brings the bars back, the same flags are set again at once, so the
        // screen returns to fullscreen.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(finalUiOptions);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Beat search resumes the beat adapter; song search calls the player's
        // persistCurrentAudio, which is paired with restoreCurrentAudio in onPause.
        if (searchFrom == 2) {
            if (beatAdapter != null) {
                beatAdapter.setPaused(false);
            }
        } else {
            if (player != null) {
                player.persistCurrentAudio();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Beat search pauses the adapter, stops its preview and stops the shared playback manager,
        // so no audio keeps playing in the background.
        if (searchFrom == 2) {
            if (beatAdapter != null) {
                beatAdapter.setPaused(true);
                beatAdapter.stopPlay();
            }
            AudioPlaybackManager.getInstance().stop();
        } else {
            if (player != null) {
                player.restoreCurrentAudio();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, the same as the cancel button.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initViews() {
        hintLayout = findViewById(R.id.fx_id_search_hint_layout);
        resultLayout = findViewById(R.id.fx_id_search_list_layout);

        noNetworkView = findView(R.id.no_network_view);
        noNetworkView.setVisibility(View.GONE);
        // The retry view runs doSearch again with the text in the box and the current page.
        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        noDataView = findView(R.id.no_data_view);
        noDataView.setVisibility(View.GONE);

        FXInputEditText fxInputEditText = (FXInputEditText) findView(R.id.search_edit);
        // Clearing the box returns to the hint page and resets both the hints and the paging.
        fxInputEditText.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywordEdit.setText("");
                showPage(0);
                page = 1;
                if (hintAdapter != null) {
                    hintAdapter.reset();
                }
            }
        });
        fxInputEditText.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Empty text always returns to the hint page. Non-empty text fetches hints only
                // while listenTextChange is true, using beat hints in beat search and song hints
                // otherwise.
                if (TextUtils.isEmpty(text)) {
                    showPage(0);
                    if (hintAdapter != null) {
                        hintAdapter.reset();
                    }
                } else if (listenTextChange) {
                    if (searchFrom == 2) {
                        presenter.queryBeatHints(text);
                    } else {
                        presenter.queryHints(text);
                    }
                }
            }
        });
        keywordEdit = fxInputEditText.getEditText();
        keywordEdit.setCursorVisible(true);
        // Swap the cursor drawable through the hidden TextView field
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            // If the field cannot be read or written, the stack trace is printed and the default
            // cursor stays in use.
            f.setAccessible(true);
            f.set(keywordEdit, R.drawable.fx_edittext_white_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keyboard offers a search action.
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search starts only on the down event, so one key press does not search twice.
                // A fresh search clears the song list and restarts at page 1.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (songAdapter != null) songAdapter.reset();
                        // An empty lastKeyword makes onSearchResult treat the first page as a new
                        // keyword, so setData replaces the list.
                        lastKeyword = "";
                        page = 1;
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });
        // Focus and the keyboard wait 100 ms after setup, and nothing happens if the activity is
        // finishing by then.
        keywordEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    keywordEdit.requestFocus();
                    ScreenUtils.showSoftInput(getHostActivity(), keywordEdit);
                }
            }
        }, 100);

        setViewClickListener(R.id.cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        initResultList();
		showLoading(false);
    }

    private void initResultList() {
        List<String> histories = presenter.getHistories();
        RecyclerView hintRecyclerView = (RecyclerView) findView(R.id.search_hint_recyclerview);
        // Any change in the hint list's scroll state hides the keyboard.
        hintRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                ScreenUtils.hideSoftInput(SVSearchActivity.this);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        hintAdapter = new SearchHistoryAdapter();
        hintAdapter.setHistories(histories);
        HorizontalLayoutManager mLinearLayoutManager = new HorizontalLayoutManager(this);
        hintRecyclerView.setLayoutManager(mLinearLayoutManager);
        hintRecyclerView.setAdapter(hintAdapter);


        resultListView = (SwipeListView) findViewById(R.id.search_result_listview);
        resultListView.setRightViewWidth(rightViewWidth);
        // Only searchFrom 1 or 2 creates an adapter; the search, result and scroll code use the
        // same two values.
        if (searchFrom == 1) {
            songAdapter = new SongListAdapter(getHostActivity(), audioMode, player);
            songAdapter.setSource(2);
            songAdapter.setListView(resultListView);
            resultListView.setAdapter(songAdapter);
        } else if (searchFrom == 2) {
            beatAdapter = new BeatListAdapter(getHostActivity(),player,beatAudioFrom);
            beatAdapter.setListView(resultListView);
            beatAdapter.setOnItemClickListener(new BeatListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, BeatEntity beatEntity) {
                    // The device check runs first, so unsupported devices never send the usability
                    // request.
                    if(!BeatRecordManager.isBeatRecordEnabled()){
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "当前设备性能不支持此功能。");
                        return;
                    }
                    checkBeatUsable(beatEntity);
                }
            });
            beatAdapter.setOnItemSelectListener(new BeatListAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelect(BeatEntity beatEntity) {
                    // A selected beat is returned only when the caller asked for it; otherwise the
                    // selection has no effect here.
                    if (resultEnabled) {
                        Intent intent = new Intent();
                        intent.putExtra("result_intent_beat_entity", beatEntity);
                        getHostActivity().setResult(Activity.RESULT_OK, intent);
                        getHostActivity().finish();
                    }
                }
            });
            resultListView.setAdapter(beatAdapter);

        }
        resultListView.setSwipeStateListener(new SwipeListView.OnSwipeStateListener() {
            @Override
            public void onOpened(View itemView, int position) {
                //底部item部分显示的时候
                if (itemView != null && position >= 0) {
                    // The padding grows by rightViewWidth here and shrinks by the same amount in
                    // onClosed, so it stays balanced only if each open is followed by one close.
                    View infoView = itemView.findViewById(R.id.fx_sv_audio_info);
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() + rightViewWidth,
                            infoView.getPaddingBottom());

                    ImageView more = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        if (searchFrom != 2) {
                            more.setImageResource(R.drawable.dk_recording_function_icon_cutmusic_30x33);
                        } else if (beatAdapter != null) {
                            // The segment icon is set only for beats that have segments; other
                            // beat rows keep their icon as it is.
                            BeatEntity entity = (BeatEntity) beatAdapter.getItem(position);
                            if (entity != null && entity.has_segements) {
                                more.setImageResource(R.drawable.dk_kd_dark_icon_pd_48x32);
                            }
                        }
                    }
                }
            }

            @Override
            public void onClosed(View itemView) {
                //顶部部分显示的时候
                if (itemView != null) {
                    View infoView = itemView.findViewById(R.id.fx_sv_audio_info);
                    infoView.setPadding(infoView.getPaddingLeft(), infoView.getPaddingTop(), infoView.getPaddingRight() - rightViewWidth,
                            infoView.getPaddingBottom());

                    ImageView more = (ImageView) itemView.findViewById(R.id.fx_sv_audio_more);
                    if (more != null) {
                        if (searchFrom != 2) {
                            // A closed song row shows the more icon again when audioMode is 0 and
                            // has its image cleared otherwise; closed beat rows are always
                            // cleared.
                            more.setImageResource(audioMode == 0 ? R.drawable.dk_pub_list_icon_more_36x36_3x : 0);
                        } else {
                            more.setImageResource(0);
                        }
                    }
                }
            }
        });
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once the last item is visible
                int lastPosition = 0;
                // Example: with 20 loaded rows lastPosition is 19, so when a scroll state change
                // finds row 19 visible and hasNextPage is true, doSearch asks for the stored page.
                // Any state change while the last row is visible can request again.
                if (searchFrom == 1) {
                    lastPosition = songAdapter.getCount() - 1;
                } else if (searchFrom == 2) {
                    lastPosition = beatAdapter.getCount() - 1;
                }
                if (hasNextPage && resultListView.getLastVisiblePosition() == lastPosition) {
                    doSearch();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    private void checkBeatUsable(final BeatEntity entity) {
        // A beat without an audio entity is ignored with no message.
        if (entity == null || entity.audio == null) {
            return;
        }
        // player is normally set in onCreate; this creates a default instance only when it is
        // missing.
        if (player == null) {
            player = new RecordMaterialManager();
        }
        final AudioEntity audioItem = entity.audio;
        // Asks the server whether the beat can be used, sending its hash, album audio id and audio
        // id as a string; all later steps run inside this callback.
        new RecordPlayProtocol(AppGlobal.getApplication()).playRecord(audioItem.hash, audioItem.albumAudioId, audioItem.audio_id + "", 1, new BaseProtocol.ClassObjectHandler<RecordBeatEntity>() {
            @Override
            public void onObject(final RecordBeatEntity result) {
                if (result.can_use) {
                    // The play value from the reply is copied into the returned beat entity,
                    // because that entity, not the tapped one, goes on to prepareBeat.
                    result.kadian.play = result.play;
                    // When the server offers a replacement beat, the user confirms by name in a
                    // dialog before recording; cancelling stops the flow.
                    if (result.is_replace) {
                        showLoading(false);
                        String dialogTitle = getString(R.string.fx_sv_replace_audio_tip, result.kadian.audio.audio_name);
                        String originName = getString(R.string.fx_sv_start_record);
                        String cancel = getString(R.string.fx_sv_cancel);
                        DialogUtils.showMessageDialog(SVSearchActivity.this, dialogTitle, originName, cancel, false, new DialogUtils.DialogCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog) {
                                prepareBeat(result.kadian);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        prepareBeat(result.kadian);
                    }
                } else {
                    // A beat that cannot be used gets one of two messages, chosen by the audition
                    // flag of the tapped audio.
                    if (audioItem.audition) {
                        ToastUtils2.makeResToastWithDuration(AppGlobal.getApplication(), R.string.fx_sv_beat_list_can_not_use_tip_v1, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils2.makeResToastWithDuration(AppGlobal.getApplication(), R.string.fx_sv_beat_list_can_not_use_tip_v2, Toast.LENGTH_SHORT);
                    }
                    showLoading(false);
                }
            }

            @Override
            public void onNetworkError() {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), "网络异常，请稍后重试");
                showLoading(false);
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), "网络异常，请稍后重试");
                showLoading(false);
            }
        });
    }

    private void prepareBeat(final BeatEntity entity) {
        // The callback can fire with several states; each call hides the loading dialog, and only
        // states 1 and -1 take further action.
        player.downloadBeat(getHostActivity(), entity, new BeatDownloadCallback(entity) {
            @Override
            public void onBeatStateChanged(BeatEntity beatEntity, int state, int errCode) {
                // On success (state 1), the downloaded path, lyric path and lyric offset are
                // copied into the entity passed in before its segments are checked.
                if (state == 1) {
                    if (beatEntity != null && beatEntity.audio != null) {
                        entity.audio.path = beatEntity.audio.path;
                        entity.audio.lyricPath = beatEntity.audio.lyricPath;
                        entity.audio.lyricAdjustMs = beatEntity.audio.lyricAdjustMs;
                    }
                    ensureSegments(entity);
                } else if (state == -1) {
                    // Error -102 still continues to segments with only the audio path copied; -106
                    // and all other codes stop with a toast.
                    if (errCode == -102) {
                        // Continue with whatever audio path is available
                        if (beatEntity != null && beatEntity.audio != null) {
                            entity.audio.path = beatEntity.audio.path;
                        }
                        ensureSegments(entity);
                    } else if (errCode == -106) {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "资源下载失败");
                    } else {
                        ToastUtils2.makeTextToast(AppGlobal.getApplication(), "音乐下载失败");
                    }
                }
                showLoading(false);
            }
        });
    }

    private void ensureSegments(final BeatEntity entity) {
        // Segments already on the entity skip the network request and open the chooser directly.
        if (entity.mAudioSegements != null && !entity.mAudioSegements.isEmpty()) {
            openSegmentChooser(entity);
            showLoading(false);
            return;
        }
        final AudioEntity audioEntity = entity.audio;
        AudioSegmentRequest protocol = new AudioSegmentRequest(getHostActivity());
        // The request is keyed by album audio id and hash; the reply is filtered against the
        // entity before the chooser opens.
        protocol.requestSegments(audioEntity.albumAudioId, audioEntity.hash, new BaseProtocol.ListHandler<AudioSegementEntity>() {
            @Override
            public void onList(List<AudioSegementEntity> data) {
                AudioSegementEntity.filter(entity, data);
                // The flag can only be cleared here. Example: true with an empty or null list
                // becomes false, while false stays false even when segments arrive.
                entity.has_segements &= data != null && !data.isEmpty();
                showLoading(false);
                openSegmentChooser(entity);
            }

            @Override
            public void onNetworkError() {
                // A network error goes through the failure path with a fixed code and message, so
                // both cases show a toast.
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                showLoading(false);
                // An empty server message is replaced by a generic retry message.
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "操作失败，请重试";
                }
                ToastUtils2.makeTextToast(getHostActivity(), errorMessage);
            }
        });
    }

    private void openSegmentChooser(BeatEntity entity) {
        // Without segments the flow ends here with no message, even after a download.
        if (entity == null || entity.mAudioSegements == null || entity.mAudioSegements.isEmpty()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", entity);
        bundle.putInt("KEY_KANDIAN_FROM", beatAudioFrom);
        // beatAudioFrom 4 starts the chooser for a result with request code 1000, which
        // onActivityResult handles; other values start it with no result.
        if (beatAudioFrom == 4) {
            SvChoseAudioFragment.startForResult(getHostActivity(), bundle, 1000);
        } else {
            SvChoseAudioFragment.start(getHostActivity(), bundle);
        }
    }

    @Override
    protected void onSlideScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onSlideScrolled(position, positionOffset, positionOffsetPixels);
        // Example: an offset of -0.55 gives 0.55, which lies in the band, so the keyboard hides
        // near the middle of the slide; each frame inside the band hides it again.
        float offset = Math.abs(positionOffset);
        if (offset > 0.5F && offset < 0.6F) {
            ScreenUtils.hideSoftInput(getHostActivity());
        }
    }

    @Override
    public void showPage(int page) {
		showLoading(false);
        // Every page switch, including a switch to results, stops the shared playback.
        AudioPlaybackManager.getInstance().stop();
        // 0 shows hints, 1 shows results, 2 shows the no-network view and 3 shows the no-data
        // view; any other value changes no visibility.
        switch (page) {
            case 0:
                hintLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);

                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
            case 1:
                hintLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);

                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                break;
            case 2:
                hintLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);

                noNetworkView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                break;
            case 3:
                hintLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);

                noNetworkView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onHints(String keyword, List<String> queryList) {
        if (hintAdapter != null) hintAdapter.showSearchResults(keyword, queryList);
    }

    @Override
    public void showLoading(boolean state) {
        // The dialog is created on first use and then shown again or dismissed; dismissing before
        // it exists does nothing.
        if (state) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.showLoadingDialog(this);
            } else {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null) loadingDialog.dismiss();
        }
    }

    @Override
    public void onSearchResult(String keyword, SearchResult searchResult, int source) {
        // Example: page 1 comes back with hasNext true, so page becomes 2 and the next scroll asks
        // for page 2. If page 2 comes back with hasNext false, page stays 2 and the no-more toast
        // appears, while a first page with no next page shows no toast.
        if (searchFrom == 1) {
            if (songAdapter != null) {
                hasNextPage = searchResult.audioListEntity.hasNext;
                if (hasNextPage) {
                    page++;
                } else if (page != 1) {
                    ToastUtils2.makeTextToastWithDuration(this, "没有更多数据了", Toast.LENGTH_SHORT);
                }
                // A new non-empty keyword replaces the list and becomes lastKeyword; the same
                // keyword, or an empty one, appends the next page.
                if (!TextUtils.isEmpty(keyword) && !keyword.equals(lastKeyword)) {
                    lastKeyword = keyword;
                    songAdapter.setData(keyword, searchResult.audioListEntity.list);
                } else {
                    songAdapter.appendData(keyword, searchResult.audioListEntity.list);
                }
            }
        } else if (searchFrom == 2) {
            if (beatAdapter != null) {
                hasNextPage = searchResult.beatListEntity.hasNext;
                if (hasNextPage) {
                    page++;
                } else if (page != 1) {
                    ToastUtils2.makeTextToastWithDuration(this, "没有更多数据了", Toast.LENGTH_SHORT);
                }
                if (!TextUtils.isEmpty(keyword) && !keyword.equals(lastKeyword)) {
                    // Beat results scroll back to the top when the keyword changes, so the new
                    // first page is in view.
                    resultListView.smoothScrollToPosition(0);
                    lastKeyword = keyword;
                    beatAdapter.setData(keyword, searchResult.beatListEntity.list);
                } else {
                    beatAdapter.appendData(keyword, searchResult.beatListEntity.list);
                }
            }
        }
    }

    @Override
    public void onHistories(List<String> histories) {
        // Histories are ignored until initResultList has created the hint adapter.
        if (hintAdapter != null) {
            hintAdapter.setHistories(histories);
        }
    }

    private void doSearch() {
        // The text is trimmed, so a box with only spaces counts as empty and shows a toast instead
        // of searching.
        String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            toast = ToastUtils2.makeResToast(this, R.string.fx_search_empty_tips);
        } else {
            // A changed keyword restarts at page 1; the same keyword sends the stored page, which
            // onSearchResult has already moved to the next page.
            if (!keyword.equals(lastKeyword)) {
                page = 1;
            }
            ScreenUtils.hideSoftInput(getHostActivity());
            if (searchFrom == 1) {
                // Searches started from the box, retry or scrolling always use the sing filter.
                presenter.searchAudio(keyword, page, SearchPresenter2.FILTER_SING);
            } else if (searchFrom == 2) {
                presenter.searchBeat(keyword, page, SearchPresenter2.FILTER_SING);
            }
        }
    }

    public void onEventMainThread(SearchKeywordSource event) {
        // Events are dropped once the activity is finishing or destroyed, because they touch
        // views.
        if (getHostActivity() != null && !getHostActivity().isFinishing() && !destroyed) {
            final String keyword = event.keyword;
            // The flag brackets setText, so this text change does not start a hint query.
            listenTextChange = false;
            keywordEdit.setText(keyword);
            listenTextChange = true;
            if (!TextUtils.isEmpty(keyword)) {
                keywordEdit.setSelection(keyword.length());
                ScreenUtils.hideSoftInput(getHostActivity());
                // The all filter resets paging for a new keyword before searching. The
                // high-quality filter searches with the page as it stands, and any other source
                // only fills the box without searching.
                if(event.source == SearchPresenter2.FILTER_ALL){
                    if (!keyword.equals(lastKeyword)) {
                        page = 1;
                    }
                    if (searchFrom == 1) {
                        presenter.searchAudio(keyword, page, SearchPresenter2.FILTER_ALL);
                    } else if (searchFrom == 2) {
                        presenter.searchBeat(keyword, page, SearchPresenter2.FILTER_ALL);
                    }
                } else if(event.source == SearchPresenter2.FILTER_HIGH_QUALITY){
                    if (searchFrom == 1) {
                        presenter.searchAudio(keyword, page, SearchPresenter2.FILTER_HIGH_QUALITY);
                    } else if (searchFrom == 2) {
                        presenter.searchBeat(keyword, page, SearchPresenter2.FILTER_HIGH_QUALITY);
                    }
                }
            }
        }
    }

    public void onEventMainThread(final KeywordHolder event) {
        if (event != null && getHostActivity() != null && !getHostActivity().isFinishing()) {
            // An empty keyword asks to clear all histories, and a non-empty one asks to delete
            // that single entry; each confirm reloads the adapter from the presenter.
            if (StringUtils.isEmpty(event.keyword)) {
                DialogUtils.showConfirmDialog(this, null, "确定要清空所有搜索历史吗", "确定", "取消", new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        presenter.clearHistories();
                        if (hintAdapter != null) hintAdapter.setHistories(presenter.getHistories());
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            } else {
                DialogUtils.showConfirmDialog(this, null, "确定删除该条历史记录吗？", "确定", "取消", new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        presenter.deleteHistory(event.keyword);
                        if (hintAdapter != null) hintAdapter.setHistories(presenter.getHistories());
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set and the dialog dismissed before super.onDestroy, so no late event or
        // dialog outlives the activity.
        destroyed = true;
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        // A statistics event with the last keyword is sent only when a beat search showed results
        // and none of them was selected.
        if(searchFrom == 2 && beatAdapter != null && !beatAdapter.getData().isEmpty() && !beatAdapter.hasSelected()){
            StatisticsReporter.onEvent("dk_beatpoint_music_search", lastKeyword, "3");
        }
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        // The volume keys change the music stream with the system volume UI shown and are
        // consumed; any other key goes to the base handler.
        boolean handleEvent = true;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Logger.debug("SVSearchActivity", "KEYCODE_VOLUME_UP");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.debug("SVSearchActivity", "KEYCODE_VOLUME_DOWN");
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            default:
                handleEvent = super.handleKeyDown(keyCode, event);
                break;
        }
        return handleEvent;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 forwards its data unchanged and finishes without a transition animation.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            overridePendingTransition(0, 0);
            finish();
        } else if ((requestCode == 999 || requestCode == 1000) && resultCode == RESULT_OK && data != null) {
            // Requests 999 and 1000, which includes the chooser started with 1000, report the
            // active duration to two stats sinks before the data is forwarded.
            long phoneTime = getActiveDuration(true);
            StatsReporter.report("music", 1, phoneTime);
            VideoUploadManager.getInstance().stats.setActiveDuration(phoneTime);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
