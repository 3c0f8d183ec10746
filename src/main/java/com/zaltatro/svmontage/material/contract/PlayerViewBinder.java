/*
 * Lets a component be handed the MaterialPlayerView it should drive.
 */
package com.zaltatro.svmontage.material.contract;

import com.zaltatro.svmontage.material.view.deleget.MaterialPlayerView;

public interface PlayerViewBinder {

    void bindPlayerView(MaterialPlayerView player);
}
