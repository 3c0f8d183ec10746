/*
 * Builds the fixed-width dialogs shown after a video share. share records the share on the server,
 * then shows a flow dialog (type 1) or a VIP dialog (type 2), whose OK button starts drawVipPrize.
 * The draw result may first play a random opening animation, which after 2800 ms hands over to
 * createPrizeDialog, and the video info is refetched and posted as an OpusInfoEvent. A win shows a
 * redeem code or asks for a phone bind; that dialog keeps its prize so a PhoneCode event can claim
 * it and swap in the code dialog.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.utils.ClipboardUtil;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.user.model.PhoneCode;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.CodecUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.videoapi.PlayCdnRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * 分享，动态分享，抽奖相关dialog
 */
public class ShareRewardDialog extends BaseDialog {
	/**
	 * Set only on the bind-phone prize dialog, so onEventMainThread acts on that dialog alone;
	 * cleared on detach.
	 */
	public SvShareVipEntity vipEntity;

	public String videoId;

	/**
	 * Remaining draws, already clamped to zero or more by createPrizeDialog, and handed to the
	 * code dialog built after a phone bind.
	 */
	public int shareCount;
	/**
	 * postDelayedTask and onDetachedFromWindow use this view, so setContentView must run before
	 * postDelayedTask.
	 */
	private View contentView;

	/**
	 * @param context Context
	 */
	protected ShareRewardDialog(Context context) {
		super(context, R.style.Fanxing_Custom_Dialog);
		// Every instance registers here and unregisters in onDetachedFromWindow, which runs when a
		// shown dialog is dismissed.
		EventBus.getDefault().register(this);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			setOwnerActivity(activity);
		}
		// Back press does nothing by default; only createFlowDialog turns it back on, so the VIP
		// dialogs close through their buttons.
		setCancelable(false);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ScreenUtils.dp2px(context, 275.0F);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}

	/**
	 * Reapplies the 275 dp width and wrap-content height on every attribute change, so later
	 * window updates keep the size set in the constructor.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		if (params != null) {
			params.width = ScreenUtils.dp2px(getContext(), 275.0F);
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * 分享流量和会员
	 *
	 * @param context Context
	 */
	public static void share(final Context context, final OpusInfo opusInfo, final int type) {
		// In debug builds a missing biz_extend is filled with an empty one so the flow can run
		// without that server data.
		if (Logger.DEBUG && opusInfo.biz_extend == null) {
			opusInfo.biz_extend = new OpusInfo.SvBizExtend();
		}
		if (opusInfo == null || opusInfo.biz_extend == null) {
			return;
		}
		ShareVideoProtocol.shareVideo(opusInfo.id, type, new BaseProtocol.ClassObjectHandler<SvShareResultEntity>() {
			@Override
			public void onObject(SvShareResultEntity result) {
				if (result == null) {
					onFail(200001, "数据异常");
					return;
				}
				// repeat == 1 means the server already counted this share. remain - 1 is kept as
				// the local count: remain 3 gives 2, and remain 0 gives -1, which createVipDialog
				// treats as out of draws.
				boolean isShared = result.repeat == 1;
				int shareCount = result.remain - 1;
				SvShareResultEntity.sLocalRemainCount = shareCount;
				// Any other type shows no dialog, though a repeat share is still reported.
				if (type == 1) {
					createFlowDialog(context, isShared, opusInfo).show();
				} else if (type == 2) {
					createVipDialog(context, opusInfo.id, isShared, shareCount).show();
				}

				if (isShared) {
					StatisticsReporter.report("dk_share_reward_repeat", opusInfo.id, String.valueOf(type));
				}
			}

			@Override
			public void onNetworkError() {
				// Being offline reuses onFail, so the user sees the no-network toast.
				onFail(600001, "当前没有网络,请检查网络设置");
			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {
				if (!TextUtils.isEmpty(errorMessage)) {
					ToastUtils2.makeTextToast(context, errorMessage);
				}
			}
		});
	}


	/**
	 * 分享完成提示语
	 *
	 * @param context context
	 * @param isShared 是否有重复分享
	 * @param opusInfo 分享内容
	 */
	public static ShareRewardDialog createFlowDialog(final Context context, final boolean isShared,
											   final OpusInfo opusInfo) {
		final ShareRewardDialog flowDialog = new ShareRewardDialog(context);
		View view;
		// A repeat share gets the already-shared layout. Otherwise the text uses the
		// thousand-viewer wording when share_reward_count is at least 1000 and the hundred-viewer
		// wording below that (999 gives hundred).
		if (isShared) {
			view = View.inflate(context, R.layout.sv_shared_flow_dialog, null);
		} else {
			view = View.inflate(context, R.layout.sv_share_ab_mode_feedback_dialog, null);
			TextView desc = (TextView) view.findViewById(R.id.sv_share_ab_mode_desc);
			String msgStr = "即刻获得官方推荐的百人观看福利,\n视频可在推荐模块被观看到哦!";
			if (opusInfo != null && opusInfo.biz_extend != null && opusInfo.biz_extend.share_reward_count >= 1000) {
				msgStr = "即刻获得官方推荐的千人观看福利,\n视频可在推荐模块被观看到哦!";
			}
			desc.setText(msgStr);
		}
		view.findViewById(R.id.sv_share_ab_mode_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				flowDialog.dismiss();
				// Only the already-shared layout leads on to the beat page; a first share just
				// closes.
				if (isShared) {
					PageRouter.openBeatEntity(context, (BeatEntity) null, 1, "10");
					StatisticsReporter.report("dk_share_reward_has_shared_record_click", opusInfo.id, "1");
				}
			}
		});
		ImageView imageView = (ImageView) view.findViewById(R.id.sv_top_iv);
		AppGlobal.getImageLoader().loadImage("http://img.video.example/757a29aa357c94385b64bc19d4d9b502.png", imageView, 0);
		flowDialog.setContentView(view);
		// This is the only dialog here that back press can cancel.
		flowDialog.setCancelable(true);
		return flowDialog;
	}

	/**
	 * 视频分享成功后的弹窗
	 *
	 * @param context context
	 * @param videoId 分享视频id
	 * @param isShared 是否有重复分享
	 * @param shareCount 本日剩余分享次数
	 * @return ShareRewardDialog
	 */
	public static ShareRewardDialog createVipDialog(final Context context, final String videoId,
													final boolean isShared, final int shareCount) {
		final ShareRewardDialog vipDialog = new ShareRewardDialog(context);
		// shareCount 0 still allows a draw: remain 1 gives 0, so take is true, while remain 0
		// gives -1 and the count-over layout.
		boolean take = shareCount >= 0;
		View view;
		// A repeat share is checked first, so it wins over the draw count.
		if (isShared) {
			view = View.inflate(context, R.layout.sv_shared_vip_dialog, null);
		} else if (take) {
			view = View.inflate(context, R.layout.sv_share_vip_feedback_dialog, null);
		} else {
			view = View.inflate(context, R.layout.sv_share_vip_count_over_dialog, null);
			StatisticsReporter.report("dk_share_vip_count_out", videoId);
		}
		// Null-checked because any of three layouts may be inflated here.
		View okBtn = view.findViewById(R.id.sv_share_ab_mode_ok);
		if (okBtn != null) {
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					vipDialog.dismiss();
					if (isShared) {
						PageRouter.openBeatEntity(context, (BeatEntity) null, 1, "10");
						StatisticsReporter.report("dk_share_reward_has_shared_record_click", videoId, "2");
					} else {
						// The unchecked count is passed on; createPrizeDialog clamps it.
						drawVipPrize(context, shareCount, videoId);
						StatisticsReporter.report("dk_share_vip_do_award_click", videoId);
					}
				}
			});
		}

		View closeBtn = view.findViewById(R.id.sv_dialog_close_iv);
		if (closeBtn != null) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					vipDialog.dismiss();
				}
			});
		}
		vipDialog.setContentView(view);
		return vipDialog;
	}

	/**
	 * Listed once when the class loads, so animation files added to the resource folder later are
	 * not picked up. Matches whole file names that start with the open prefix and end in webp.
	 */
	private static File[] openAnimFiles = FileIoUtils.listFiles(DynamicResManager.getInstance().getResDir(),
			new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (Logger.LOG_ENABLED) {
						Logger.debug("path name : " + pathname.getName());
					}
					return Pattern.matches("sv_share_vip_open.*.webp", pathname.getName());
				}
			});

	private static File[] bingoAnimFiles = FileIoUtils.listFiles(
			DynamicResManager.getInstance().getResDir(), new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (Logger.LOG_ENABLED) {
						Logger.debug("path name : " + pathname.getName());
					}
					return Pattern.matches("sv_share_vip_bingo.*.webp", pathname.getName());
				}
			});

	/**
	 * Returns null unless both file lists exist. A successful entity draws a random bingo file,
	 * and anything else, including a null entity, draws a random open file; an empty list also
	 * gives null.
	 */
	private static String pickAnimPath(SvShareVipEntity vipEntity) {
		boolean isBingo = vipEntity != null && vipEntity.success;
		String animStr = null;
		if (openAnimFiles != null && bingoAnimFiles != null) {
			if (!isBingo && openAnimFiles.length > 0) {
				animStr = openAnimFiles[new Random().nextInt(openAnimFiles.length)].getAbsolutePath();
			} else if (isBingo && bingoAnimFiles.length > 0) {
				animStr = bingoAnimFiles[new Random().nextInt(bingoAnimFiles.length)].getAbsolutePath();
			}
		}
		return animStr;
	}

	private static ShareRewardDialog createVipResultDialog(final Context context, final int shareCount,
														   final SvShareVipEntity vipEntity, final String videoId) {
		// With no animation file it goes straight to the prize dialog. Otherwise it shows the
		// animation and swaps in the prize dialog after 2800 ms.
		String animStr = pickAnimPath(vipEntity);
		ShareRewardDialog openDlg;
		if (TextUtils.isEmpty(animStr)) {
			openDlg = createPrizeDialog(context, vipEntity, shareCount, videoId);
		} else {
			openDlg = new ShareRewardDialog(context);
			View view = View.inflate(context, R.layout.sv_share_vip_opening_dialog, null);
			SVFrescoImageView anim = (SVFrescoImageView) view.findViewById(R.id.sv_share_vip_open_anim_iv);
			DraweeHelper.forView(anim).uri(new Uri.Builder().scheme("file").encodedPath(animStr).build()).autoPlay(true).load();
			final ShareRewardDialog finalDialog = openDlg;
			view.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finalDialog.dismiss();
				}
			});
			// Has to come before postDelayedTask, which posts on the content view.
			openDlg.setContentView(view);
			// Closing early detaches the dialog, and the pending swap is then removed, so the
			// prize dialog never appears.
			openDlg.postDelayedTask(new Runnable() {
				@Override
				public void run() {
					finalDialog.dismiss();
					createPrizeDialog(context, vipEntity, shareCount, videoId).show();
				}
			}, 2800L);
		}
		return openDlg;
	}

	/**
	 * Uses the application context, so it does not depend on the dialog's activity. Only a
	 * successful reply, which may be null, is posted; failures are silent.
	 */
	private static void fetchOpusInfo(String videoId) {
		PlayCdnRequest protocol = new PlayCdnRequest(BaseCommonApplication.getAppContext());
		protocol.fetchPlayCdn(videoId, new BaseProtocol.ClassObjectHandler<OpusInfo>() {
			@Override
			public void onObject(OpusInfo result) {
				EventBus.getDefault().post(new OpusInfoEvent(result));
			}

			@Override
			public void onNetworkError() {

			}

			@Override
			public void onFail(Integer errorCode, String errorMessage) {

			}
		});
	}

	/**
	 * 抽奖
	 *
	 * @param context Context
	 * @param shareCount 分享次数
	 * @param videoId 视频id
	 */
	public static void drawVipPrize(final Context context, final int shareCount, final String videoId) {
		// A failed or offline draw still shows the result dialog with a null entity, which leads
		// to the no-prize layout. Only a successful draw refetches the video info.
		LuckDrawProtocol protocol = new LuckDrawProtocol(context);
		protocol.requestLuckDraw(
				new BaseProtocol.ClassObjectHandler<SvShareVipEntity>() {
					@Override
					public void onObject(SvShareVipEntity result) {
						createVipResultDialog(context, shareCount, result, videoId).show();
						fetchOpusInfo(videoId);
					}

					@Override
					public void onNetworkError() {
						onFail(600001, "当前没有网络,请检查网络设置");
					}

					@Override
					public void onFail(Integer errorCode, String errorMessage) {
						createVipResultDialog(context, shareCount, null, videoId).show();
					}
				});

	}

	/**
	 * 活动分享结果.
	 *
	 * @param context Context
	 * @param entity  奖励实体
	 * @param shareCount  剩余次数
	 * @param videoId  视频id
	 */
	public static ShareRewardDialog createPrizeDialog(final Context context, final SvShareVipEntity entity,
													  int shareCount, final String videoId) {
		// Clamped so the no-prize text never shows a negative count.
		shareCount = shareCount < 0 ? 0 : shareCount;
		final ShareRewardDialog vipDialog = new ShareRewardDialog(context);
		final View view;
		if (entity != null && entity.success) {
			// bind_mobile is also set by onEventMainThread after a phone bind, which sends a
			// rebuilt dialog into this redeem-code branch.
			if (entity.bind_mobile) {
				view = View.inflate(context, R.layout.sv_share_vip_code_dialog, null);
				TextView titleTv = (TextView) view.findViewById(R.id.sv_share_ab_mode_title);
				String desc = entity.prize;
				// The congratulation prefix is added only when missing, so a rebuilt dialog does
				// not repeat it; an empty prize stays empty.
				if (!TextUtils.isEmpty(desc) && !desc.contains("恭喜获得")) {
					desc = "恭喜获得\n" + desc;
				}
				titleTv.setText(desc);

				TextView vipCode = (TextView) view.findViewById(R.id.sv_share_vip_code_tv);
				final String vipCodeStr = decodeVipCode(entity.vip_code);
				vipCode.setText(vipCodeStr);
				View btn = view.findViewById(R.id.sv_vip_code_ll);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ClipboardUtil.copyToClipboard(context, vipCodeStr);
						ToastUtils2.makeTextToastWithGravity(context, "兑换码复制成功", Gravity.CENTER);
					}
				});

				view.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						vipDialog.dismiss();
					}
				});
				// bind_mobile_ok is true only on the dialog rebuilt after a phone bind, so the two
				// event names tell a direct win from a bind-then-win.
				StatisticsReporter.report(
						!entity.bind_mobile_ok ? "dk_share_vip_bingo_dialog_show" : "dk_share_vip_bind_phone_ok",
						videoId, String.valueOf(entity.prize_id));
			} else {
				// Kept for onEventMainThread, which rebuilds the code dialog from these values.
				vipDialog.vipEntity = entity;
				vipDialog.videoId = videoId;
				vipDialog.shareCount = shareCount;

				view = View.inflate(context, R.layout.sv_share_vip_bind_phone_dialog, null);
				TextView titleTv = (TextView) view.findViewById(R.id.sv_share_ab_mode_title);
				String desc = entity.prize;
				if (!TextUtils.isEmpty(desc) && !desc.contains("恭喜获得")) {
					desc = "恭喜获得\n" + desc;
				}
				titleTv.setText(desc);

				view.findViewById(R.id.sv_share_ab_mode_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The cast needs the dialog to have been built from an Activity.
						PageRouter.openBindPhone((Activity) context, "绑定手机", 1, ShareGuideView.SHARE_GUIDE_ID);
						StatisticsReporter.report("dk_share_vip_bind_phone_click",
								videoId, String.valueOf(entity.prize_id));
					}
				});
				view.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						vipDialog.dismiss();
						// Keeping the prize re-shows this same dialog, and giving it up cancels
						// the award on the server.
						DialogUtils.showConfirmDialog(context, "真的要放弃好不容易抽到的奖品吗？", "不放弃", "放弃奖品", false, new DialogUtils.DialogCallback() {
							@Override
							public void onPositiveClick(DialogInterface dialog) {
								dialog.dismiss();
								// onDetachedFromWindow cleared these during the dismiss, so they
								// are restored and the dialog registers again to receive
								// PhoneCode; shareCount was not cleared.
								vipDialog.vipEntity = entity;
								vipDialog.videoId = videoId;
								EventBus.getDefault().register(vipDialog);
								vipDialog.show();
							}

							@Override
							public void onNegativeClick(DialogInterface dialog) {
								dialog.dismiss();
								DoAwardProtocol protocol = new DoAwardProtocol(context);
								protocol.doAward(entity.award_id, true);
							}
						});
					}
				});

				StatisticsReporter.report("dk_share_vip_bind_phone_dialog_show",
						videoId, String.valueOf(entity.prize_id));
			}
		} else {
			view = View.inflate(context, R.layout.sv_share_no_vip_dialog, null);
			// 剩余抽奖次数 当前
			String msg = String.format(Locale.getDefault(),
					"今天还有%d次抽奖机会，\n继续拍摄卡点视频参加抽奖吧！", shareCount);
			// 2 gives the two-draws-left message, while 0 replaces the formatted text with the
			// used-up message.
			if (shareCount <= 0) {
				msg = "今天的抽奖机会已经用完了，\n明天还可以继续参加哦！";
			}
			TextView msgTv = (TextView) view.findViewById(R.id.sv_share_ab_mode_desc);
			msgTv.setText(msg);
			view.findViewById(R.id.sv_dialog_close_iv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					vipDialog.dismiss();
				}
			});
			StatisticsReporter.report("dk_share_vip_unchoose_show", videoId);
		}
		vipDialog.setContentView(view);
		return vipDialog;
	}

	/**
	 * Decodes with CodecUtils using the default charset and drops the first five characters when
	 * the result is longer than five. A decode failure, or a result of five characters or fewer,
	 * returns the input unchanged.
	 */
	public static String decodeVipCode(String vipCode) {
		try {
			String decode = new String(CodecUtils.decode(vipCode));
			if (decode.length() > 5) {
				vipCode = decode.substring(5);
			}
		} catch (Throwable ignore) {
		}
		return vipCode;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		this.contentView = view;
	}

	/**
	 * A non-null pendingTask means postDelayedTask ran, so contentView was already set.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		if (pendingTask != null) {
			contentView.removeCallbacks(pendingTask);
		}
		// These are cleared so a re-shown dialog acts on a prize only after they are set again.
		vipEntity = null;
		videoId = null;
	}

	private Runnable pendingTask;

	/**
	 * 在内容视图上延迟执行任务
	 *
	 * @param runnable Runnable
	 * @param delay 延迟毫秒数
	 */
	public void postDelayedTask(Runnable runnable, long delay) {
		// Only one task is pending at a time: a new one replaces the old, and null just cancels.
		if (pendingTask != null) {
			contentView.removeCallbacks(pendingTask);
		}
		pendingTask = runnable;
		if (runnable != null) {
			contentView.postDelayed(runnable, delay);
		}
	}

	/**
	 * EventBus calls this on the main thread. It acts only on a showing dialog that holds a prize,
	 * so other dialogs ignore the event. It claims the award, marks it bound so createPrizeDialog
	 * takes the redeem-code branch, shows that dialog on the owner activity and dismisses itself.
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(PhoneCode event) {
		if (event != null && vipEntity != null && isShowing()) {
			DoAwardProtocol protocol = new DoAwardProtocol(getContext());
			protocol.doAward(vipEntity.award_id, false);
			vipEntity.bind_mobile = true;
			vipEntity.bind_mobile_ok = true;
			createPrizeDialog(getOwnerActivity(), vipEntity, shareCount, videoId).show();
			dismiss();
		}
	}
}
