package com.zaltatro.fanxing.shortvideo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.shortvideo.controller.EditController;
import com.zaltatro.fanxing.shortvideo.controller.EffectProvider;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.EditEffectViewImpl;
import com.zaltatro.fanxing.shortvideo.controller.impl.EffectListProvider;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.media.player.EditPlayer;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The video-effect editor of the session being made (opened from the preview page, or from a
 * draft left in this step). The merged video plays on top; holding an effect below applies it
 * from the current position while the video plays, releasing ends it. The last effect can be
 * taken back; "save" keeps the effects in the session, "back" drops the ones added here.
 */
public class EditShortVideoActivity extends BaseUIActivity implements EditController {

    private static final long TICK = 40;

    public static void start(Context context) {
        Intent intent = new Intent(context, EditShortVideoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecordSession session;
    private EditEffectViewImpl editView;
    private EffectProvider effectProvider;
    private EditPlayerView playerView;
    private SeekBar seekBar;
    private final List<RecordSession.EffectNode> originalNodes = new ArrayList<RecordSession.EffectNode>();
    private RecordSession.EffectNode addingNode;
    private int appliedEffect = -1;
    private boolean tracking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playerView != null && !tracking) {
                int position = playerView.getCurrentPosition();
                if (addingNode != null) {
                    addingNode.endTime = Math.max(addingNode.startTime, position);
                } else {
                    applyEffectAt(position);
                }
                editView.setPositionMs(position);
            }
            handler.postDelayed(this, TICK);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance().getSession(4);
        if (session == null) {
            finish();
            return;
        }
        session.setSrc(3);
        originalNodes.addAll(session.getNodes());
        effectProvider = new EffectListProvider(this);
        enableTitleBar(false);
        setContentView(R.layout.fx_sv_edit_short_video_activity);
        View root = findViewById(android.R.id.content);
        editView = new EditEffectViewImpl();
        editView.initView(root);
        editView.setController(this);
        editView.setSurfaceMaskVisible(true);
        handler.post(tick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (editView != null) {
            editView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (editView != null) {
            if (addingNode != null) {
                stopEffect();
            }
            pause();
            editView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (playerView != null) {
            playerView.stop();
        }
        if (editView != null) {
            editView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    // ------------------------------------------------------------ EditController

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public RecordSession getSession() {
        return session;
    }

    @Override
    public RecordSession getRecordSession() {
        return session;
    }

    @Override
    public EffectProvider getEffectProvider() {
        return effectProvider;
    }

    @Override
    public List<RecordSession.EffectNode> getEffectList() {
        return session.getNodes();
    }

    @Override
    public void setPlayerView(EditPlayerView view) {
        playerView = view;
        if (view == null) {
            return;
        }
        view.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(EditPlayer player) {
                editView.updateProgressMaxValue(player.getDuration());
                editView.setSurfaceMaskVisible(false);
            }
        });
        view.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(EditPlayer player) {
                if (addingNode != null) {
                    stopEffect();
                }
                editView.setPlaying(false);
            }
        });
        view.setDataSource(session.getMergePath());
        view.seekTo(0);
    }

    @Override
    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public boolean isPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    @Override
    public void play(boolean fromCurrent) {
        if (playerView == null) {
            return;
        }
        if (!fromCurrent) {
            playerView.seekTo(0);
        }
        playerView.start();
        editView.setPlaying(true);
    }

    @Override
    public void pause() {
        if (playerView != null) {
            playerView.pause();
        }
        if (editView != null) {
            editView.setPlaying(false);
        }
    }

    @Override
    public void startEffect(int effectIndex) {
        if (playerView == null || addingNode != null) {
            return;
        }
        int position = playerView.getCurrentPosition();
        addingNode = new RecordSession.EffectNode(effectIndex, position, position);
        session.addNode(addingNode);
        setEffect(effectIndex);
        play(true);
    }

    @Override
    public void stopEffect() {
        if (addingNode == null) {
            return;
        }
        if (playerView != null) {
            addingNode.endTime = Math.max(addingNode.startTime, playerView.getCurrentPosition());
        }
        if (addingNode.endTime <= addingNode.startTime) {
            session.getNodes().remove(addingNode);
        }
        addingNode = null;
        pause();
        setEffect(-1);
        editView.refreshRevokeState();
    }

    @Override
    public boolean isAddingEffect() {
        return addingNode != null;
    }

    @Override
    public boolean canRevoke() {
        return session != null && !session.getNodes().isEmpty();
    }

    @Override
    public void revoke() {
        RecordSession.EffectNode node = session.removeLastNode();
        if (node != null && playerView != null) {
            playerView.seekTo(node.startTime);
        }
        editView.refreshRevokeState();
    }

    @Override
    public void back() {
        if (addingNode != null) {
            stopEffect();
        }
        session.clearEffect();
        for (RecordSession.EffectNode node : originalNodes) {
            session.addNode(node);
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void next() {
        if (addingNode != null) {
            stopEffect();
        }
        session.setSrc(4);
        SessionManager.getInstance().updateSession(session);
        setResult(Activity.RESULT_OK);
        finish();
    }

    // ------------------------------------------------------------ the timeline

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && playerView != null) {
            playerView.seekTo(progress);
            applyEffectAt(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
        pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        if (playerView != null) {
            playerView.seekTo(bar.getProgress());
        }
    }

    private void applyEffectAt(int position) {
        setEffect(session.checkEffectType(new RecordSession.EffectNode(-1, position)));
    }

    private void setEffect(int effectType) {
        if (playerView != null && effectType != appliedEffect) {
            appliedEffect = effectType;
            playerView.getEditEffectWrapper().setTimeEffect(effectType);
        }
    }
}
