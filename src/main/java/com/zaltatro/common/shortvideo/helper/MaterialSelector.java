/*
 * A routed service that starts material selection. The four selectBeat overloads range from no
 * options to many, and each reports through a MaterialListener.
 */
package com.zaltatro.common.shortvideo.helper;

import android.content.Context;

import com.zaltatro.route.RouteService;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;

public interface MaterialSelector extends RouteService {
    void selectBeat(Context context, BeatEntity beatEntity,
            MaterialListener listener);

    /**
     * In the largest overload, the int values mainMusic, clip and framePosition come before the
     * entity and modifyFrom after it. Swapped positional arguments still compile, so check the
     * order at each call.
     */
    void selectBeat(Context context, int mainMusic, int clip, int framePosition, BeatEntity beatEntity, int modifyFrom, boolean hasBeat, boolean sourceWeb, MaterialListener listener);

    /**
     * This overload takes longs where the one above takes ints. With literal arguments, their
     * types decide which overload is called.
     */
    void selectBeat(Context context, long second, long budget, boolean hasBeat, boolean silent, BeatEntity beatEntity, MaterialListener listener);

    void selectBeat(Context context, MaterialListener listener);

    /** Picks media with the default options, as selectBeat(context, listener). */
    default void pickMaterial(Context context, MaterialListener listener) {
        selectBeat(context, listener);
    }
}
