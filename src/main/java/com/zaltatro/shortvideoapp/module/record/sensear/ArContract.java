/*
 * Defines the contract for the prop panel. The presenter loads the items, serves them and takes
 * item clicks, and the view shows status and toasts and passes on selection and close events
 * through Callback.
 */
package com.zaltatro.shortvideoapp.module.record.sensear;

import android.view.View;

import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

public interface ArContract {

  interface Callback<T> {

    void onMaterialSelected(T material);

    void onClose();
  }

  interface ItemListener {

    void onItemClick(View view, int extra, int position);

    void onItemLongClick(View view, int extra, int position);
  }

  interface ArPresenter extends Presenter, ItemListener {

    void attachView(View contentView);

    void load();

    int getCount();

    /**
     * Items are addressed by the pair (extra, position), the same pair used by ItemListener,
     * isItemSelected and onItemBind.
     */
    SvDaojuItemEntity getItem(int extra, int position);

    int getItemType(int position);

    int getStatus();

    View getLoadingView();

    View getRefreshView();

    boolean isItemSelected(int extra, int position);

    void onItemBind(int extra, int position, View view);

    void release();

    void destroy();

  }

  /**
   * The view also acts as the Callback that receives the selected SvDaojuItemEntity.
   */
  public interface ArView extends RecordContract.RecordPresenterView<ArPresenter>,
      Callback<SvDaojuItemEntity> {

    void updateStatus(int status);

    void showToast(int message);

    /** The prop panel's page is still there (not destroyed, activity not finishing). */
    default boolean isViewActive() {
      return !isDestroyed() && !isActivityFinished();
    }
  }
}
