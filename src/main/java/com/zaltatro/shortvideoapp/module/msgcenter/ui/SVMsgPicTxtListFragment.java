/*
 * Shows the assistant message list, plays GIFs in the rows on screen, and routes each row click to
 * a screen or request chosen by the row's action_type. The fragment creates a GifListPlayer and
 * registers itself as the player's VisibleItemProvider, so the player asks getVisibleGifItems
 * which rows are on screen. Later pages go through MsgPicTxtListPresenter.mergeNextPage before the
 * base class receives them. The footer follows presenter.hasNextPage(). GIF playback restarts only
 * after a first-page load. Whenever scrolling settles, and once after the first non-empty load,
 * the fragment counts the visible share-reward rows and reports them as statistics.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.listplaygif.GifItem;
import com.zaltatro.fanxing.modul.listplaygif.GifListPlayer;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.song.api.AppealStatusProtocol;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAdapter2;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.presenter.MsgPicTxtListPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 小助手列表gif
 */
public class SVMsgPicTxtListFragment extends SVBaseListFragment implements GifListPlayer.VisibleItemProvider {
    /**
     * Built once in createAdapter and returned on every later call; the click listener and the
     * scroll counting both read rows from this instance.
     */
    private MsgAdapter2 msgAdapter;
    /**
     * Holds the dialog for the appeal-status request; each new request dismisses and replaces it
     * before showing its own.
     */
    private Dialog loadingDialog;

    /**
     * Created in onCreate but attached to recyclerView only in onViewCreated, because the player
     * needs the list view and the view exists only from then on.
     */
    private GifListPlayer gifPlayer;
    /**
     * Becomes true after the first non-empty load, so the posted idle-scroll report runs at most
     * once for each fragment instance.
     */
    private boolean hasScrolledToFirst;

    @Override
    public void setPresenter(Object obj) {
        // bindPresenter is empty here, so this call only casts obj; a value that is not a
        // ListContract.ListPresenter throws ClassCastException.
        bindPresenter((ListContract.ListPresenter) obj);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gifPlayer = new GifListPlayer();
        // From this point the player calls getVisibleGifItems on this fragment to learn which rows
        // to animate.
        gifPlayer.setItemProvider(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshLayout != null) {
            refreshLayout.setBackgroundColor(0xfff4f4f4);
        }
        // Attaching is skipped when either the player or the list view is null.
        if (gifPlayer != null && recyclerView != null) {
            gifPlayer.attachRecyclerView(recyclerView);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Resume and pause both call the same method, which chooses start or stop from isResumed()
        // and the user-visible hint rather than from which callback called it.
        updateGifPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateGifPlayback();
    }

    private void updateGifPlayback() {
        if (gifPlayer != null) {
            // Playback needs both conditions; a resumed fragment whose visible hint is false is
            // stopped.
            if (this.isResumed() && getUserVisibleHint()) {
                gifPlayer.startPlay(true);
            } else {
                gifPlayer.stopPlay();
            }
        }
    }



    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        // getVisibleGifItems and onScrollStateChanged cast the layout manager to
        // HorizontalLayoutManager, so returning any other type here makes them throw
        // ClassCastException.
        return new HorizontalLayoutManager(getActivity());
    }

    @Override
    public HolderAdapter<SVMsgPixTxtEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgPixTxtEntity>> createAdapter() {
        if (msgAdapter == null) {
            msgAdapter = new MsgAdapter2(4);
            msgAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // If the login check fails, nothing happens, and neither click statistic is
                    // sent.
                    if (!LoginChecker.check()) return;
                    // Positions outside the data, such as the footer's position when it equals
                    // getDataSize(), are ignored.
                    if (position < 0 || position >= msgAdapter.getDataSize()) {
                        return;
                    }
                    SVMsgPixTxtEntity item = msgAdapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    // This event goes out for every accepted click, before the action_type branch,
                    // with the type and id turned into strings.
                    StatisticsReporter.onEvent("dk_msg_assistant_list_enter_click", item.action_type + "", item.id + "");
                    // id stays empty for action types that do not set it (103, 117, 119, 120, 124,
                    // 126, 130, unknown), so the second event carries "" for those rows.
                    String id = "";
                    if (item.action_type == 111) {    //话题
                        // Every branch that needs extra returns when extra is null; the second
                        // event is skipped then, but the first event has already been sent.
                        if (item.extra == null) {
                            return;
                        }
                        PageRouter.openTopicFromActivity(getActivity(), item.extra.topicId, "话题");
                        id = item.extra.topicId;
                    } else if (item.action_type == 112 || item.action_type == 125) {    //视频
                        if (item.extra == null) {
                            return;
                        }
                        // The player receives a one-item list with only the video id set, and
                        // opens at position 0 of page 0.
                        OpusInfo info = new OpusInfo();
                        info.setId(item.extra.videoId);
                        ArrayList<OpusInfo> list = new ArrayList<OpusInfo>();
                        list.add(info);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("key.from", 127);
                        mBundle.putInt("key.position", 0);
                        mBundle.putInt("key.page.index", 0);
                        PageRouter.openPlayer(getActivity(), mBundle, list);
                        id = item.extra.videoId;
                        // Type 125 rows also report a share-reward click, chosen
                        // case-insensitively from extra.event; any other event value reports
                        // nothing here.
                        if (item.action_type == 125) {
                            String event = null;
                            if ("share_type_1".equalsIgnoreCase(item.extra.event)) {
                                event = "dk_share_reward_hot_msg_click";
                            } else if ("share_type_2".equalsIgnoreCase(item.extra.event)) {
                                event = "dk_share_reward_vip_msg_click";
                            }
                            if (!TextUtils.isEmpty(event)) {
                                StatisticsReporter.onEvent(event, id);
                            }
                        }
                    } else if (item.action_type == 103) {    //h5
                        if (item.extra == null) {
                            return;
                        }
                        PageRouter.openBrowser(getActivity(), item.extra.activityUrl);
                    } else if (item.action_type == 116) {   //audio
                        if (item.extra == null) {
                            return;
                        }
                        PageRouter.openAudioEntity(getActivity(), item.extra.audio_id, "", item.extra.user_audio_id, 8);
                        id = item.extra.audio_id;
                    } else if (item.action_type == 117) {
                        // nothing to open, only the click statistics below
                    } else if (item.action_type == 119) {    //上传权限申诉
                        // An upload-permission appeal is type 1 and sends no video ids.
                        requestAppealStatus(1, null, null);
                    } else if (item.action_type == 120) {    //视频申诉
                        if (item.extra == null) {
                            return;
                        }
                        // A video appeal is type 2 and sends both the row's video id and its
                        // oriVideoId.
                        requestAppealStatus(2, item.extra.videoId, item.extra.oriVideoId);
                    } else if (item.action_type == 124) {
                        // Without a non-empty vip_code nothing is copied, opened or shown.
                        if (item.extra == null || TextUtils.isEmpty(item.extra.vip_code)) {
                            return;
                        }
                        String vipCode = item.extra.vip_code;
                        // The code goes to the clipboard before the browser opens, so the toast
                        // shows after the copy.
                        ClipboardUtil.copyToClipboard(getContext(), vipCode);
                        PageRouter.openBrowser(getActivity(), item.extra.activityUrl);
                        ToastUtils2.makeTextToast(getContext(), "兑换码复制成功");
                    } else if (item.action_type == 126 || item.action_type == 130) {
                        if (item.extra == null) {
                            return;
                        }
                        // The row's long lvid is handed to openOpusByLvid, which wraps it in a
                        // one-item list.
                        openOpusByLvid(item.extra.lvid);
                    }
                    // Runs after any branch that did not return, including 117 and unknown types,
                    // as long as extra.event is non-empty.
                    if (item.extra != null && !TextUtils.isEmpty(item.extra.event)) {
                        StatisticsReporter.onEvent("dk_msg_assistant_list_enter_click2", item.extra.event, id);
                    }
                }
            });
        }
        return msgAdapter;
    }

    @Override
    protected ListContract.ListPresenter createPresenter() {
        // The presenter receives this fragment and the fragment's arguments.
        return new MsgPicTxtListPresenter(this, getArguments());
    }

    @Override
    protected int getMessageType() {
        return 5;
    }

    /**
     * Left empty, so the presenter used in onLoadSuccess is the inherited field, not one set by
     * setPresenter.
     */
    @Override
    public void bindPresenter(ListContract.ListPresenter presenter) {
    }

    @Override
    public void setContentShown(boolean shown) {
        super.setContentShown(shown);
        // Runs after the base class has updated the content, and shows the assistant empty hint
        // only when there is no data and a tertiary delegate exists.
        if (isDataEmpty() && getTertiaryDelegate() != null) {
            getTertiaryDelegate().showEmptyMessage(R.string.dk_msg_tab_assistant_empty_hint);
        }
    }

    @Override
    public void onLoadFailed(boolean isShowErrorView, int errorCode, String msg) {
        super.onLoadFailed(isShowErrorView, errorCode, msg);
    }

    /**
     * Left empty; the footer is driven instead by presenter.hasNextPage() in onLoadSuccess.
     */
    @Override
    public void setHasNextPage(boolean hasNextPage) {
    }

    @Override
    public void onLoadSuccess(boolean firstPage, List list) {
        // For a later page, the presenter merges the rows already in the adapter with the new
        // page, so the base class receives the merged list instead of the raw page.
        if (!firstPage && presenter != null && presenter instanceof MsgPicTxtListPresenter) {
            list = ((MsgPicTxtListPresenter) presenter).mergeNextPage(msgAdapter.getItems(), list);
        }
        super.onLoadSuccess(firstPage, list);
        if (presenter != null && msgAdapter != null) {
            // The footer shows once the presenter reports no further page.
            msgAdapter.setFooterShown(!presenter.hasNextPage());
        }
        // Called after the base class has taken the list.
        restartGifPlayback(firstPage);
        // The check uses the merged list. The first non-empty load posts a synthetic idle-scroll
        // call so the share-reward rows visible without any scrolling are also counted; posting
        // runs it after this method returns.
        if (!ListUtils.isEmpty(list) && !hasScrolledToFirst) {
            hasScrolledToFirst = true;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                }
            });
        }
    }

    /**
     * Does nothing for later pages; only a first-page load restarts the player.
     */
    public void restartGifPlayback(boolean firstPage) {
        if (firstPage) {
            if (gifPlayer != null) {
                gifPlayer.restartPlay();
            }
        }
    }

    @Override
    public List<GifItem> getVisibleGifItems() {
        // Returns null when the list view or layout manager is missing, when no row is visible, or
        // when the adapter is null.
        List<GifItem> list = null;
        if (recyclerView != null) {
            HorizontalLayoutManager layoutManager = (HorizontalLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (lastVisiblePosition >= 0) {
                    // A first position below zero is clamped to 0 while the last one is valid; for
                    // example first -1 and last 3 give the range 0..3.
                    if (firstVisiblePosition < 0) {
                        firstVisiblePosition = 0;
                    }
                    if (firstVisiblePosition <= lastVisiblePosition && msgAdapter != null) {
                        list = msgAdapter.getVisibleGifItems(recyclerView, firstVisiblePosition, lastVisiblePosition);
                    }
                }
            }
        }
        return list;
    }

    private void requestAppealStatus(final int type, final String videoId, final String oriVideoId) {
        // Any dialog from an earlier request is dismissed first, so repeated clicks do not stack
        // loading dialogs.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        this.loadingDialog = DialogUtils.showLoadingDialog(getContext(), false);
        AppealStatusProtocol protocol = new AppealStatusProtocol(getActivity());
        // The user id is sent as a string; videoId and oriVideoId are null for type 1.
        protocol.fetchAppealStatus(UserSession.getUserId() + "", type, videoId, oriVideoId, new BaseProtocol.JsonObjectHandler() {
            @Override
            public void onJsonObject(JSONObject response) {
                // Each of the three callbacks dismisses the dialog; none of them clears the field,
                // so the next request dismisses it again.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // The dialog is already dismissed before this check, so a destroyed view or a null
                // response ends the request with no further UI.
                if (!viewCreated || response == null)
                    return;
                // appealed: 是否已申诉; forbidUpload: 是否禁止上传; oriAppealResult: 原创申诉结果
                int applied = response.optInt("appealed");
                // optInt returns 0 for a missing field. For type 1, forbidUpload 1 with appealed 1
                // shows the in-progress dialog, and forbidUpload 1 with anything else opens
                // feedback type 3. Any other forbidUpload value, including a missing one, shows
                // the success toast.
                if (type == 1) {
                    int forbidUpload = response.optInt("forbidUpload");
                    if (forbidUpload == 1) {
                        if (applied == 1) {
                            DialogUtils.showAlertDialog(getContext(), "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", null);
                        } else {
                            Intent intent = new Intent(getActivity(), DKFeedBackActivity.class);
                            intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                            startActivity(intent);
                        }

                    } else {
                        ToastUtils2.makeTextToast(getActivity(), "你的申诉已经通过，可以上传视频啦~");
                    }
                } else if (type == 2) {
                    // For type 2, an earlier appeal shows a dialog for oriAppealResult 3, 1 or 2
                    // and nothing for other values. Without an earlier appeal, feedback opens with
                    // both video ids.
                    int oriAppealResult = response.optInt("oriAppealResult");
                    if (applied == 1) {
                        if (oriAppealResult == 3) {
                            DialogUtils.showAlertDialog(getContext(), "申诉提示", "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", null);
                        } else if (oriAppealResult == 1) {
                            DialogUtils.showAlertDialog(getContext(), (CharSequence) null, "该申诉视频鉴定为原创，无须重新申诉", "确定", (DialogUtils.OnDialogClickListener) null);
                        } else if (oriAppealResult == 2) {
                            DialogUtils.showAlertDialog(getContext(), (CharSequence) null, "该申诉视频鉴定为非原创，无须重新申诉", "确定", (DialogUtils.OnDialogClickListener) null);
                        }
                    } else {
                        DKFeedBackActivity.startWithVideo(getActivity(), -1, videoId, oriVideoId);
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // Unlike onJsonObject, the network-error and failure callbacks do not check
                // viewCreated before showing their toast.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                ToastUtils2.makeResToast(getActivity(), R.string.no_network_tip_toast);
            }

            @Override
            public void onFail(Integer id, String msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                ToastUtils2.makeTextToast(getActivity(), "请求失败");
            }
        });
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int state) {
        // The base class handles every state first; counting runs only when scrolling becomes
        // idle.
        super.onScrollStateChanged(view, state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            HorizontalLayoutManager layoutManager = (HorizontalLayoutManager) view.getLayoutManager();
            if (layoutManager != null) {
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                if (Logger.isDebug) {
                    Logger.debug("handleScrollStateChange: firstVisible=" + firstVisiblePosition + ",lastVisible" + lastVisiblePosition);
                }
                // A last position below zero means nothing is visible, so no statistics are sent.
                if (lastVisiblePosition >= 0) {
                    if (firstVisiblePosition < 0) {
                        firstVisiblePosition = 0;
                    }
                    // last may equal getDataSize(), which is where the footer sits; the loop's own
                    // bound then stops before it. For example, with 10 rows and visible positions
                    // 7..10, only rows 7..9 are counted.
                    if (firstVisiblePosition <= lastVisiblePosition && lastVisiblePosition <= msgAdapter.getDataSize()) {
                        // count the visible share reward messages per share type
                        SparseIntArray array = new SparseIntArray();
                        SVMsgPixTxtEntity entity;
                        int type;
                        int count;
                        for (int i = firstVisiblePosition; i <= lastVisiblePosition && i < msgAdapter.getDataSize(); i++) {
                            entity = msgAdapter.getItem(i);
                            if (entity != null && entity.action_type == 125 && entity.extra != null) {
                                // An event other than the two share types leaves type at 0, and
                                // such a row is not counted.
                                type = 0;
                                if ("share_type_1".equalsIgnoreCase(entity.extra.event)) {
                                    type = 1;
                                } else if ("share_type_2".equalsIgnoreCase(entity.extra.event)) {
                                    type = 2;
                                }
                                if (type > 0) {
                                    // get(type, 0) starts a missing key at zero; two share_type_1
                                    // rows and one share_type_2 row give {1:2, 2:1}.
                                    count = array.get(type, 0) + 1;
                                    array.put(type, count);
                                }
                            }

                        }
                        int size = array.size();
                        String event;
                        String value;
                        // One event goes out for each share type present, with its count as a
                        // string; {1:2, 2:1} sends the hot-show event with "2" and the VIP-show
                        // event with "1". Each idle stop reports the visible rows again, so a row
                        // is counted every time scrolling settles while it is on screen.
                        if (size > 0) {
                            for (int i = 0; i < size; i++) {
                                event = "";
                                type = array.keyAt(i);
                                count = array.valueAt(i);
                                if (type == 1) {
                                    event = "dk_share_reward_hot_msg_show";
                                } else if (type == 2) {
                                    event = "dk_share_reward_vip_msg_show";
                                }
                                if (!TextUtils.isEmpty(event)) {
                                    value = String.valueOf(count);
                                    StatisticsReporter.onEvent(event, value);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void openOpusByLvid(long lvid) {
        // The player opens at position 0 of a one-item list that carries only the lvid, converted
        // to a string.
        Bundle bundle = new Bundle();
        bundle.putInt("key.from", 134);
        //打开视频
        OpusInfo opusInfo = new OpusInfo();
        opusInfo.lvid = lvid + "";
        List<OpusInfo> lvidlist = new ArrayList<>();
        lvidlist.add(opusInfo);
        bundle.putInt("key.position", 0);
        // The long user id is narrowed to int, which keeps only its low 32 bits.
        bundle.putInt("key.user.id", (int) UserSession.getUserId());
        PageRouter.openBunchVideo(getActivity(), bundle, lvidlist);
    }
}
