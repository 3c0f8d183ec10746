/*
 * Fluent setup for the video material picker. Creating a builder picks one of two global
 * SelectionSpec instances through the static replaceSpec flag and resets it. The setters then
 * write limits, filters and mode into that shared spec, and start stores the result listener and
 * launches VideoMaterialActivity with the beat, segment and audio as extras. Because the spec is
 * global, a later create call with a different flag changes what SelectionSpec.getInstance returns
 * for every reader.
 */
package com.zaltatro.svmontage.material.selection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.view.activity.VideoMaterialActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectionBuilder {
    private final Context context;
    private SelectionSpec spec;
    private Bundle extras;
    private BeatEntity beat;
    private AudioSegementEntity segment;
    private AudioEntity audio;

    /**
     * Implemented by callers of start, which stores it in the shared spec's resultListener field.
     */
    public interface ResultListener {
        void onResult(List<AudioSegementEntity> segments,Context context);

        void onSessionReady(SMLvSession session);
    }

    public static SelectionBuilder create(Context context, boolean replace) {
        return new SelectionBuilder(context, replace);
    }

    private SelectionBuilder(Context context, boolean replace) {
        this.context = context;
        if (replace) {
            // Must be set before initSpec, because initSpec resets whichever spec getInstance
            // picks from this flag.
            SelectionSpec.replaceSpec = true;
        } else {
            SelectionSpec.replaceSpec = false;
        }
        spec = SelectionSpec.initSpec();
    }


    public SelectionBuilder setMaxSelectable(int selectable) {
        if (selectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        spec.maxSelectable = selectable;
        return this;
    }

    public SelectionBuilder setMinSelectable(int minSelectable) {
        if (minSelectable < 1) {
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        }
        spec.minSelectable = minSelectable;
        return this;
    }

    /**
     * Filters run in the order added. The list is created before the null check, so a rejected
     * null still leaves an empty list rather than null.
     */
    public SelectionBuilder addFilter(MaterialFilter filter) {
        if (spec.filters == null) {
            spec.filters = new ArrayList<>();
        }
        if (filter == null) {
            throw new IllegalArgumentException("filter cannot be null");
        }
        spec.filters.add(filter);
        return this;
    }

    public SelectionBuilder setSpanCount(int spanCount) {
        if (spanCount < 1) {
            throw new IllegalArgumentException("spanCount cannot be less than 1");
        }
        spec.spanCount = spanCount;
        return this;
    }

    public SelectionBuilder setSelectMode(int mode){
        spec.selectMode = mode;
        return this;
    }

    /**
     * Does nothing when context or listener is null. autoFinish is forced to false here,
     * overriding reset's true, and beat, segment and audio are put as extras even when unset.
     */
    public void start(ResultListener result,boolean isFinishForResult) {
        if(context == null || result == null){
            return;
        }
        spec.resultListener = result;
        spec.autoFinish = false;
        spec.finishForResult = isFinishForResult;
        Intent intent = new Intent(context, VideoMaterialActivity.class);
        // Caller extras go in first, so the three fixed keys written below overwrite any caller
        // values with the same names.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("EXTRA_DATA", beat);
        intent.putExtra("EXTRA_AUDIO_SEGEMENT_ENTITY", segment);
        intent.putExtra("EXTRA_AUDIO_ENTITY", audio);
        context.startActivity(intent);
    }

    /**
     * Sets min to 1 and max to the beat's segment count, replacing any earlier limits. A beat with
     * no segments makes setMaxSelectable throw IllegalArgumentException.
     */
    public SelectionBuilder setBeat(BeatEntity beatEntity) {
        this.beat = beatEntity;
        setMinSelectable(1);
        setMaxSelectable(beatEntity.mAudioSegements.size());
        return this;
    }

    public SelectionBuilder setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    /**
     * Copies only start and end into a new entity rather than keeping the passed one, and limits
     * selection to exactly one item.
     */
    public SelectionBuilder setSegment(AudioSegementEntity audioSegement, AudioEntity audio) {
        this.segment = new AudioSegementEntity();
        this.segment.setStart(audioSegement.getStart());
        this.segment.setEnd(audioSegement.getEnd());
        this.audio = audio;
        setMinSelectable(1);
        setMaxSelectable(1);
        return this;
    }

    public SelectionBuilder setSelectFrom(int selectFrom) {
        spec.selectFrom = selectFrom;
        return this;
    }

    public SelectionBuilder setSelectIndex(int index) {
        spec.selectIndex = index;
        return this;
    }
}
