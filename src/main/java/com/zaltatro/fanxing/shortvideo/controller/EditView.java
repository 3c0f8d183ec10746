package com.zaltatro.fanxing.shortvideo.controller;

import android.view.View;

/**
 * The video-effect editor's view (EditEffectViewImpl), as its controller drives it.
 */
public interface EditView {

    void initView(View root);

    void setController(EditController controller);

    void setPositionMs(int positionMs);

    void setPlaying(boolean playing);

    void refreshRevokeState();

    void setSurfaceMaskVisible(boolean visible);

    void updateProgressMaxValue(long maxMs);

    void onRefresh();

    void onResume();

    void onPause();

    void onRestart();

    void onStart();

    void onStop();

    void onDestroy();

    void onLeave();

    void destroy();
}
