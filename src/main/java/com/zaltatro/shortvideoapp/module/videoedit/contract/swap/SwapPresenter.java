package com.zaltatro.shortvideoapp.module.videoedit.contract.swap;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.ArrayList;

/**
 * Presenter of the reorder panel.
 */
public interface SwapPresenter extends Presenter {

    /** The panel closes without a change. */
    void onSwapStart();

    /** Applies the new order of the clips. */
    void onSwapFinished(ArrayList<VideoEditPlayParam> datas);
}
