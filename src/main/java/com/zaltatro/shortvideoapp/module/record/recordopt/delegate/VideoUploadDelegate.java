/*
 * Checks whether the logged-in user may upload videos, shows a notice when uploads are barred or
 * need a warning, and otherwise opens a media picker that feeds the chosen clips into a record
 * session. checkUploadPermission queries the server; its callback either shows a notice dialog or
 * calls checkLoginAndProceed. checkLoginAndProceed gates on record prerequisites and entrance
 * config, then calls openMaterialPicker. openMaterialPicker picks the montage or the template flow
 * from the presenter's record session. The loading dialog and noticeDialog are shared across these
 * steps, and each branch dismisses the old notice before assigning a new one, so at most one
 * notice is held at a time.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.setting.ui.DKFeedBackActivity;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.api.UploadPrivilegeProtocol;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.fanxing.shortvideo.song.entity.LocalUploadEntity;
import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.AudioSelectedEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.svmontage.material.state.MaterialItemHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频上传
 */

public class VideoUploadDelegate extends BottomDialogPresenter<RecordContract.RecordPresenter> {

  private Dialog noticeDialog;//提示弹窗

  public VideoUploadDelegate(Activity activity) {
    super(activity);
  }

  @Override
  protected void init() {
    super.init();
    // Replaces the dialog with a loading dialog shown while the privilege check runs; it is not
    // cancelable, so the back key cannot dismiss it early.
    dialog = DialogUtils.createLoadingDialog(getContext(), false);
    dialog.setCancelable(false);
  }

  @Override
  protected View createContentView() {
    // No content view is built; the only dialog this delegate uses is the loading dialog set in
    // init.
    return null;
  }

  /**
   * 关闭
   */
  @Override
  public void hide() {
    super.hide();
    // Also closes any open notice dialog, so a notice does not outlive the panel.
    dismissNoticeDialog();
  }

  @Override
  public int getId() {
    return 12;
  }

  @Override
  public void handleMessage(Message msg) {
  }

  //销毁
  private void dismissNoticeDialog() {
    // Nulling the reference after dismissing makes a repeat call a no-op.
    if (noticeDialog != null) {
      noticeDialog.dismiss();
      noticeDialog = null;
    }
  }

  /**
   * 查询上传权限
   */
  public void checkUploadPermission() {
    if (UserSession.isLoggedIn()) {
      if (dialog != null) {
        dialog.dismiss();
      }
      show();
      final Context context = getContext();
      // The user id is turned into a String by concatenating it with an empty literal.
      new UploadPrivilegeProtocol(context).checkUploadPrivilege("" + UserSession.getKugouId(),
          new BaseProtocol.ClassObjectHandler<LocalUploadEntity>() {
            @Override
            public void onObject(LocalUploadEntity result) {
              // Every callback path closes the loading dialog first, whatever the outcome.
              if (dialog != null) {
                dialog.dismiss();
              }
              // A null result ends the flow silently: no notice is shown and no picker opens.
              if (result != null) {
                if (result.forbidUpload == 1) {//禁止上传
                  if (result.appealing == 1) {//申诉
                    dismissNoticeDialog();
                    //--已经被禁止上传，但是已经申诉
                    noticeDialog = DialogUtils.showDialog(context, "申诉提示",
                        "你的上传权限申诉正在处理中\n我们将会在2～4个工作日完成处理", "我知道了", null);
                  } else {
                    //--已经被禁止上传，并且未申诉
                    SpannableString spannableString = new SpannableString("如有疑问点击这里申诉>");
                    // Only the last three characters are coloured: the text has 11 characters, so
                    // the span covers indices 8 to 10, the "申诉>" part.
                    spannableString.setSpan(new ForegroundColorSpan(
                            ContextCompat
                                .getColor(context, R.color.dk_c_220000)),
                        spannableString.length() - 3, spannableString.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dismissNoticeDialog();
                    // Tapping the highlighted action opens the feedback screen with feedback type
                    // 3 in the intent, then closes the dialog.
                    noticeDialog = DialogUtils.showCustomDialog(context, null,
                        "你的上传视频的权限暂时被取消",
                        spannableString,
                        ContextCompat.getColor(context, R.color.dk_c_886666),
                        null, "确定", true, ContextCompat
                            .getColor(context, R.color.dk_c_bb9999),
                        ContextCompat.getColor(context, R.color.skin_headline_text),
                        null, new DialogUtils.DismissListener() {
                          @Override
                          public void onClick(DialogInterface dialog) {
                            Intent intent = new Intent(context, DKFeedBackActivity.class);
                            intent.putExtra("KEY_FEEDBACK_TYPE", 3);
                            context.startActivity(intent);
                            dialog.dismiss();
                          }
                        });
                  }
                } else {
                  // When needWarn is 1, the picker opens only through the confirm button;
                  // cancelling does nothing, so the flow stops there.
                  if (result.needWarn == 1) {//是否提示
                    dismissNoticeDialog();
                    //-- 已经警告
                    noticeDialog = DialogUtils.showDialog(
                        context, null, "继续上传带有其他平台标记或非原创视频，上传权限将会被取消",
                        "确定", new DialogUtils.DialogCallback() {
                          @Override
                          public void onConfirm(DialogInterface dialog) {
                            //--确定
                            checkLoginAndProceed(false);
                            dialog.dismiss();
                          }

                          @Override
                          public void onCancel(DialogInterface dialog) {
                          }
                        });
                  } else {
                    //--继续
                    checkLoginAndProceed(true);
                  }
                }
              }
            }

            @Override
            public void onFail(Integer statusCode, String errorMessage) {
              if (dialog != null) {
                dialog.dismiss();
              }
              //-- 没有检查到禁止上传
              checkLoginAndProceed(true);
            }

            @Override
            public void onNetworkError() {
              if (dialog != null) {
                dialog.dismiss();
              }
              ToastUtils2.showResToast(getActivity(), R.string.no_network_tip_toast);
            }
          });
    }
    //点击投稿
    StatisticsReporter.onEvent("dk_upload_tab_enter");
  }

  /**
   * Nothing opens unless the record prerequisites pass. If no entrance config has been received
   * yet, checkEntrance runs first, and the picker opens only from its onComplete.
   */
  private void checkLoginAndProceed(boolean checkLogin) {
    final Activity context = getActivity();
    if (PermissionUtils.checkRecordPrerequisites(context)) {
      if (PublishManager.getInstance().hasConfig()) {
        openMaterialPicker();
      } else {
        PublishManager.getInstance().checkEntrance(context,
            new PublishManager.Callback() {
              @Override
              public void onComplete() {
                openMaterialPicker();
              }
            });
      }
    }
  }

  //打开素材选择
  private void openMaterialPicker() {
    // This assumes the presenter has a record session. Sessions flagged isForChuanchuanRecord use
    // the duration-bound picker; all others use the template picker.
    if (presenter.getRecordSession().isForChuanchuanRecord()) {
      openMontageSelection();
    } else {
      openTemplateSelection();
    }
  }

  private void openTemplateSelection() {
    StatsReporter.reportEntranceShootClick("3");
    SelectionLauncher.openVideoPicker(getActivity(), false, new MaterialListenerAdapter() {
      @Override
      public void onSelected(List<MaterialItem> selectedItems, final Context context) {
        // Each selected item is converted in selection order and keeps its own duration.
        final ArrayList<ImportMaterial> importMaterials = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
          MaterialItem itemMedia = selectedItems.get(i);
          ImportMaterial material = ImportMaterial
              .convertMaterialItem(itemMedia, itemMedia.duration);
          importMaterials.add(material);
        }
        // The imported clips go into the session fetched from SessionManager. The presenter's
        // current session supplies only the audio.
        final RecordSession recordSession = SessionManager.getInstance()
            .getSession(10);
        RecordSession originSession = presenter.getRecordSession();

        AudioEntity audioEntity = null;
        if (originSession != null) {
          audioEntity = originSession.getAudioEntity();
          // Audio without a hash is treated as no audio.
          if (audioEntity != null && TextUtils.isEmpty(audioEntity.hash)) {
            audioEntity = null;
          }
        }
        final AudioEntity finalAudioEntity = audioEntity;
        VideoImportHelper
            .convertMaterials(context, recordSession.getRootFolder(), importMaterials, 1, "加载素材",
                new ClippingVideoHelper.ClipCallback() {

                  @Override
                  public void onSongSelected(LoadingDialog loadingDialog) {
                    // With no audio, or with audio whose file exists locally, the record session
                    // is prepared at once. Otherwise an AudioSelectedEvent is posted, and
                    // preparation waits until its callback supplies an AudioEntity.
                    if (finalAudioEntity == null || FileIoUtils
                        .isFileExist(finalAudioEntity.path)) {
                      PageRouter
                          .prepareRecordSession(context, recordSession, importMaterials, null, 1,
                              finalAudioEntity);
                    } else {
                      EventBus.getDefault().post(new AudioSelectedEvent(
                          new AudioSelectedEvent.Callback() {
                            @Override
                            public void onAudioSelected(AudioEntity audioEntity) {
                              PageRouter
                                  .prepareRecordSession(context, recordSession, importMaterials,
                                      null, 1, audioEntity);
                            }
                          }));
                    }
                  }

                  @Override
                  public void onFinish() {
                    // The onFinish callback only shows a "合成失败" toast here.
                    ToastUtils2.makeTextToastWithDuration(context, "合成失败", Toast.LENGTH_SHORT);
                  }
                }, false);
      }
    });
  }

  private void openMontageSelection() {
    // Passes the duration of the current audio segment and Integer.MAX_VALUE as the picker's
    // duration arguments.
    SelectionLauncher
        .openDurationVideoPickerDirect(getActivity(),
            presenter.getRecordSession().getAudioSegementEntity().getSegmentDuration(),
            Integer.MAX_VALUE, false,
            new MaterialListenerAdapter() {
              @Override
              public void onSelected(List<MaterialItem> materialItems,
                  Context context) {
                // The selection is not converted here. It is posted on the EventBus, wrapped in a
                // MaterialItemHolder, for a subscriber to handle.
                EventBus.getDefault().post(new MaterialItemHolder(materialItems));
              }
            });
  }

}
