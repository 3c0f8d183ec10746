package com.zaltatro.shortvideoapp.module.effect.sound.delegate;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.effect.sound.SvSoundEffectTrackView;
import com.zaltatro.shortvideoapp.module.effect.sound.entity.SvSoundEffectEntity;
import com.zaltatro.shortvideoapp.module.effect.sound.model.EffectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The sound effect editor's controls: the track with the placed effects, one button per effect
 * (hold it while the preview plays to apply the effect over that time), undo and play/pause.
 */
public class SoundEffectController extends BaseLifecycle implements EffectModel.Listener {

    private final EffectModel model;
    private final List<SvSoundEffectEntity> effectEntities = new ArrayList<>();
    private SvSoundEffectTrackView trackView;
    private ImageView playButton;
    private View undoButton;
    private int pressStartMs = -1;

    public SoundEffectController(Activity activity, EffectModel model) {
        super(activity);
        this.model = model;
        effectEntities.add(new SvSoundEffectEntity(android.R.drawable.ic_btn_speak_now, "回声", 1, android.R.color.holo_blue_light));
        effectEntities.add(new SvSoundEffectEntity(android.R.drawable.ic_menu_manage, "机器人", 2, android.R.color.holo_green_light));
        effectEntities.add(new SvSoundEffectEntity(android.R.drawable.ic_menu_share, "合唱", 3, android.R.color.holo_orange_light));
        effectEntities.add(new SvSoundEffectEntity(android.R.drawable.ic_menu_view, "大厅", 4, android.R.color.holo_purple));
        model.addListener(this);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        trackView = (SvSoundEffectTrackView) view.findViewById(R.id.sv_sound_effect_track);
        playButton = (ImageView) view.findViewById(R.id.sv_sound_effect_play);
        undoButton = view.findViewById(R.id.sv_sound_effect_undo);
        ViewGroup effectList = (ViewGroup) view.findViewById(R.id.sv_sound_effect_list);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isPlaying()) {
                        model.pausePlay();
                    } else {
                        model.play();
                    }
                }
            });
        }
        if (undoButton != null) {
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.undo();
                }
            });
        }
        if (effectList != null) {
            effectList.removeAllViews();
            for (SvSoundEffectEntity entity : effectEntities) {
                effectList.addView(createEffectButton(entity));
            }
        }
        refreshTrack(model.getEffects());
        updateUndo();
    }

    private View createEffectButton(final SvSoundEffectEntity entity) {
        LinearLayout item = new LinearLayout(getActivity());
        item.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (8 * getActivity().getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(getActivity());
        icon.setImageResource(entity.mIconRes);
        item.addView(icon);
        TextView label = new TextView(getActivity());
        label.setText(entity.mDesc);
        item.addView(label);
        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        pressStartMs = model.getCurrentPosition();
                        model.play();
                        v.setPressed(true);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        model.pausePlay();
                        if (pressStartMs >= 0) {
                            model.addEffect(entity.mEffectType, pressStartMs, model.getCurrentPosition());
                        }
                        pressStartMs = -1;
                        return true;
                    default:
                        return true;
                }
            }
        });
        return item;
    }

    private void refreshTrack(List<EffectParam> effects) {
        if (trackView != null) {
            trackView.setMaxProgressValue(model.getDuration());
            trackView.setEffectList(effects);
            trackView.refreshTrack();
        }
    }

    private void updateUndo() {
        if (undoButton != null) {
            undoButton.setVisibility(model.getEffects().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onEffectsChanged(List<EffectParam> effects) {
        refreshTrack(effects);
        updateUndo();
    }

    @Override
    public void onTabSelected(int tab) {
        refreshTrack(model.getEffects());
    }

    @Override
    public void onProgress(int positionMs, int durationMs) {
        if (trackView != null) {
            trackView.setMaxProgressValue(durationMs);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playButton != null) {
            playButton.setSelected(playing);
        }
    }

    @Override
    public void onDestroy() {
        model.removeListener(this);
        super.onDestroy();
    }
}
