package com.zaltatro.shortvideo.media.api.player;

import com.zaltatro.shortvideo.media.api.effect.CurveAnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureTemplateCallback;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.effect.EditFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;
import com.zaltatro.shortvideo.media.json.PictureTemplateJsonParam;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects of an edit preview (EditPlayerView): each change is applied on the player's GL
 * thread and kept, so that it is applied again when the player is rebuilt.
 */
public class EditEffectWrapper {

    private EditPlayerGLManager mGLManager = null;
    private final List<EffectChange> mChanges = new ArrayList<>();

    private interface EffectChange {
        void apply(EditFilterGroupManager manager);
    }

    /** Attaches the wrapper to a (new) player and applies every kept change. */
    public void attach(EditPlayerGLManager glManager) {
        mGLManager = glManager;
        List<EffectChange> changes;
        synchronized (mChanges) {
            changes = new ArrayList<>(mChanges);
        }
        for (EffectChange change : changes) {
            post(change);
        }
    }

    public void detach() {
        mGLManager = null;
    }

    private void apply(final EffectChange change) {
        synchronized (mChanges) {
            mChanges.add(change);
        }
        post(change);
    }

    private void post(final EffectChange change) {
        final EditPlayerGLManager glManager = mGLManager;
        if (glManager != null) {
            glManager.postEffect(new Runnable() {
                @Override
                public void run() {
                    EditFilterGroupManager manager = glManager.getFilterManager();
                    if (manager != null) {
                        change.apply(manager);
                    }
                }
            });
        }
    }

    /** Time effect type (0 none). */
    public void setTimeEffect(final int effectType) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setTimeEffectType(effectType);
            }
        });
    }

    /** One colour filter (lookup picture) at the strength (0..1). */
    public void filterSetOnlyOne(final String filterPath, final float strength) {
        filterSwitch(filterPath, strength, null, 0f, 0f);
    }

    /** Two colour filters split at offset (0..1) while swiping from one to the other. */
    public void filterSwitch(final String leftFilter, final float leftStrength, final String rightFilter,
                             final float rightStrength, final float offset) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.filterSwitch(leftFilter, leftStrength, rightFilter, rightStrength, offset);
            }
        });
    }

    public void setPictureParam(final PictureParamNode node) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setPictureParam(node);
            }
        });
    }

    public void setTranslateParam(final List<TranslateParamNode> nodes) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setTranslateParam(nodes);
            }
        });
    }

    public void setPictureDynamicParam(final List<PictureDynamicParamNode> nodes) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setPictureDynamicParam(nodes);
            }
        });
    }

    public void setSplitScreenParam(final List<SplitScreenParamNode> nodes) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setSplitScreenParam(nodes);
            }
        });
    }

    public void setCurveAnimationParam(final List<CurveAnimationParamNode> nodes) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setCurveAnimationParam(nodes);
            }
        });
    }

    public void setDynamicLyricParam(final int showMode, final long offsetMs, final boolean show) {
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setDynamicLyricParam(showMode, offsetMs, show);
            }
        });
    }

    /**
     * Shows the pictures through the picture template described by jsonPath; callback is told
     * which picture is shown.
     *
     * @return the template's length in seconds (0 when it can't be read)
     */
    public float setPictureTemplateParam(String jsonPath, List<String> imgFilePathList, PictureTemplateCallback callback) {
        PictureTemplateJsonParam json = new PictureTemplateJsonParam(jsonPath);
        final PictureTemplateParam param = new PictureTemplateParam();
        param.pictureTemplateFrameParamNodeList = json.getPictureTemplateFrameParamNodeList();
        param.mFrameRate = json.frameRate;
        param.pictureTemplateImgFilePathList = imgFilePathList;
        param.mPictureTemplateCallback = callback;
        apply(new EffectChange() {
            @Override
            public void apply(EditFilterGroupManager manager) {
                manager.setPictureTemplateParam(param);
            }
        });
        return json.getDurationS();
    }

    /** Forgets every kept change (the next player starts without effects). */
    public void clear() {
        synchronized (mChanges) {
            mChanges.clear();
        }
    }
}
