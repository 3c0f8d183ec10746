/*
 * Runs a single upload queue for the whole app. enqueue and enqueueOrPrepend add a session;
 * startUpload takes the queue head and submits an UploadProjectRunner to a single-thread executor,
 * with uploadingFlag allowing one upload at a time. Task events come back through apmListener,
 * which records APM timings and turns each step and percentage into a weighted total using
 * stepWeights and progressSteps. The result is stored in uploadBundle, and dispatchProgress pushes
 * it to listeners and to the attached UploadView. The flag is cleared on success or failure steps,
 * or by cancelUpload; the next queued session then waits for another startUpload call.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.fanxing.core.apm.ApmBuilder;
import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.UploadView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadCallback;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadEventListener;
import com.zaltatro.fanxing.shortvideo.utils.StatisticFromMapper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.task.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频上传管理类
 */
public class VideoUploadManager {
    /**
     * The holder class is only loaded on the first getInstance call, so the JVM creates the
     * instance lazily and exactly once without explicit locking.
     */
    private static class InstanceHolder {
        private static final VideoUploadManager INSTANCE = new VideoUploadManager();
    }

    public static VideoUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sum of the weights of the steps in progressSteps, recomputed by setProgressSteps;
     * getProgress divides by it.
     */
    private float progressWeightSum = 0;
    private final String stepKey = "step";
    private final String progressKey = "progress";
    /**
     * A single worker thread, so submitted runners run one after another; uploadFuture holds the
     * latest submission.
     */
    private ExecutorService executor;
    private Future uploadFuture;


    private UploadProjectRunner projectRunner;
    private RecordSession recordSession;
    /**
     * Step keys that count toward the total; null means getProgress falls back to getDefaultSteps.
     */
    private List<Integer> progressSteps;

    /**
     * 当前Step 对应的 进度
     */
    private SparseIntArray stepProgress = new SparseIntArray();

    /**
     * 待上传的视频队列
     */
    private List<RecordSession> recordQueue;

    /**
     * 请检测视频是否正在上传 【boolean.TRUE】 正在上传 【boolean.FALSE】没有上传
     */
    private AtomicBoolean uploadingFlag;

	private long apmStartTime;
	private boolean apmEnabled = true;


	public ActiveDurationHelper uploadDurationHelper = new ActiveDurationHelper();
	public ActiveDurationHelper viewDurationHelper = new ActiveDurationHelper();
	/**
	 * Time spent editing the session before it was published.
	 */
	public ActiveDurationHelper editDurationTracker = new ActiveDurationHelper();
	/**
	 * Time of the whole process, from recording to the end of the upload.
	 */
	public ActiveDurationHelper processDurationTracker = new ActiveDurationHelper();
	/*
	 * The edit-time tracker under the names the record, pick and search screens use: each adds
	 * the time spent on its step, the recorder resets it when a new video starts.
	 */
	public final ActiveDurationHelper stats = editDurationTracker;
	public final ActiveDurationHelper statsA = editDurationTracker;
	public final ActiveDurationHelper statistics = editDurationTracker;
	public final ActiveDurationHelper durationStats = editDurationTracker;
	public final ActiveDurationHelper uploadStats = editDurationTracker;

    private VideoUploadManager() {
        Logger.logWithTag("VideoUploader", "init VideoUploader on " + Thread.currentThread().getName());
        recordQueue = new ArrayList<>();
        uploadingFlag = new AtomicBoolean(false);
        executor = Executors.newSingleThreadExecutor();
    }

	/**
	 * These keys carry weights 10, 5, 1 and 40 in stepWeights, so the default weight sum is 56.
	 */
	public List<Integer> getDefaultSteps() {
        List<Integer> array = new ArrayList<>();
        array.add(6);
        array.add(7);
        array.add(8);
        array.add(2);
        return array;
    }

    /**
     * 绑定UI View
     */
    public final void attachView(UploadView uploadView) {
        // Exceptions are caught and printed, so an attach that fails never reaches the caller.
        try {
            viewDurationHelper.start();
            uploaderView = uploadView;
            uploaderView.show();
            // refreshView prepares the current bus; updateView then pushes the last stored step
            // and total, so a newly attached view shows the current state straight away.
            refreshView();
            updateView(uploadView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView(UploadView uploaderView) {
        // Step 2 is used when no step has been stored yet.
        int step = uploadBundle.getInt(stepKey, 2);
        uploaderView.updateStatus(step, getProgress(), uploadBundle);
    }

    /**
     * 取消绑定UI View
     */
    public synchronized void detachView() {
        if (uploaderView != null) {
            uploaderView.dismiss();
            uploaderView = null;
        }
    }

    private UploadView uploaderView;

    private void dispatchProgress(final int step, final int subProgress, final Bundle data) {
        Logger.debug(" updateUploaderView step=" + step + "  subProgress" + subProgress + " data=" + data);
        // For each listener: step 32776 counts as success and clears SessionManager and the upload
        // flag; any step with bit 0x4000 set is a failure, with errorCode read from the bundle
        // (Integer.MIN_VALUE if absent); anything else is reported as progress.
        for (UploadEventListener listener : listeners) {
            if (step == 32776) {
                listener.onSuccess();
                SessionManager.getInstance().clearAll();
                getInstance().onUploadCompleted();
            } else if ((step & 0x4000) == 0x4000) {
                int errorCode = data.getInt("errorCode", Integer.MIN_VALUE);
                listener.onFail(errorCode);
                getInstance().onUploadCompleted();
            } else {
                listener.onProgress(subProgress);
            }
        }

        // An attached view gets every update. Without one, a success step still clears the
        // sessions and the upload flag here.
        if(uploaderView != null) {
            uploaderView.updateStatus(step, subProgress, data);
        } else {
            if (step == 32776) {
                SessionManager.getInstance().clearAll();
                getInstance().onUploadCompleted();
            }
        }

    }

    private Bundle uploadBundle = new Bundle();

    /**
     * Appends the session and tries to start at once with isPre true; if an upload is already
     * running, startUpload returns and the session waits in the queue.
     */
    public void enqueue(RecordSession recordSession) {
        synchronized (recordQueue) {
            recordQueue.add(recordSession);
        }
        startUpload(true);
    }

    private void scheduleUpload() {
        startUpload(false);
    }

    /**
     * useHigh puts the session at the head of the queue. The start always uses isPre false, so a
     * bus that is reused is started without block mode.
     */
    public final void enqueueOrPrepend(RecordSession recordSession, boolean useHigh) {
        synchronized (recordQueue) {
            if (useHigh) {
                recordQueue.add(0, recordSession);
            } else {
                recordQueue.add(recordSession);
            }
        }
        scheduleUpload();
    }

    public void startUpload(boolean isPre) {
        // The config is read again on every call; any value other than 1 turns off the per-task
        // timing in onTaskStart and onTaskFinish.
        apmEnabled = DKConfigHelper.getInt("opus_publish_task_report", 1) == 1;
        if (isUploading() || recordQueue == null || recordQueue.isEmpty()) {
            return;
        }

        uploadBundle.putBoolean("Failed", false);

        Logger.logWithTag("VideoUploader", "startUpload");
        // The flag is set before the queue head is taken; every early exit below resets it, so a
        // failed start never leaves the queue blocked.
        uploadingFlag.getAndSet(true);

        try {
            // Keeps the previous session so a retry of the same session can be told apart from a
            // new one.
            RecordSession runnerSession = recordSession;
            recordSession = recordQueue.remove(0);
            // A null queue entry frees the flag and, if more sessions are queued, the recursive
            // call tries the next one.
            if (recordSession == null) {
                uploadingFlag.getAndSet(false);
                if (recordQueue == null || recordQueue.isEmpty()) {
                    return;
                } else {
                    scheduleUpload();
                }
            } else {
                //每次上传有旧进度的清除
                uploadBundle.clear();
                stepProgress.clear();
                // Resets the per-task timings and opens a new APM record for this upload.
                initApm();
                if (projectRunner == null) {
                    projectRunner = new UploadProjectRunner(apmListener,  recordSession, isPre);
                } else {
                    // Reuses the existing runner: its bus is stopped, it is handed the callback
                    // (which marks it resumed), and the previous future is cancelled with
                    // interrupt, which ends a runner paused in its 500 ms sleep.
                    projectRunner.stopTaskBus();
                    projectRunner.setView(apmListener);
                    if (uploadFuture != null) {
                        boolean cancel = uploadFuture.cancel(true);
                        Logger.logWithTag("VideoUploader", "  startUpload cancel pre =" + cancel);
                    }
                    // A retry of the same session resumes its bus; another session gets a new runner.
                    if (runnerSession != recordSession) {
                        releaseProject();
                        projectRunner = new UploadProjectRunner(apmListener, recordSession, isPre);
                    }
                }
                uploadFuture = executor.submit(projectRunner);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uploadingFlag.getAndSet(false);
            if (recordQueue == null || recordQueue.isEmpty()) {
                return;
            } else {
                scheduleUpload();
            }
        }
    }

    public void startApm() {
        if (apmListener != null) {
            apmListener.startApm();
        }
    }

    public void initApm() {
        if (apmListener != null) {
            apmListener.initApm();
        }
    }

    private Set<UploadEventListener> listeners = new HashSet<>();

	/**
	 * One callback instance serves every runner, so its APM state carries over from one upload to
	 * the next; its synchronized methods lock on this object.
	 */
	private UploadCallback apmListener = new UploadCallback() {

        // Set when a timed task fails; after that no more task timings are recorded until initApm
        // or onRetry.
        boolean taskFailed;

        private ApmBuilder currentApm;
		// Allows at most one error report per APM record; startApm and onRetry clear it, while
		// onApmError and the finish of task 17 set it.
		private boolean errorReported = false;
		// Filled by onTaskStart and read by onTaskFinish, keyed by task id.
		private ConcurrentHashMap<Integer, Long> taskStartTimes = new ConcurrentHashMap<>();

		/**
		 * hide 上传进度条
		 */
		@Override
		public boolean canHideProgress() {
			// getInt returns 0 when no step is stored, which gives false. For example, 32776 has
			// the 0x8000 bit and gives true; step 6 has both 0x2 and 0x4 and gives true; step 2
			// lacks 0x4 and gives false.
			int currentStatus = uploadBundle.getInt(stepKey);
			Logger.logWithTag("VideoUploader", "current status enable ? :" + ((currentStatus & 0x8000) == 0x8000)
					+ ",step = " + currentStatus);
			// 包含关闭tag
			return (currentStatus & 0x8000) == 0x8000
					// 满足前置步骤完成
					|| (currentStatus & 0x6) == 0x6;
		}

		@Override
		public void onUploadResult(Task task) {

		}

		@Override
		public synchronized void onUploadEvent(int step, int progress, Bundle data) {
			// The step's own progress is stored first, so the total below already includes it.
			onTaskProgress(step, progress);

			int total = getProgress();
			Logger.logWithTag("VideoUploader", "upload real progress= " + total);
			uploadBundle.putInt(stepKey, step);
			uploadBundle.putInt(progressKey, total);
			// Once set, Failed stays true until startUpload clears the bundle.
			if (projectRunner != null && projectRunner.getTaskBus() != null) {
				if (projectRunner.getTaskBus().hasFailed()) {
					uploadBundle.putBoolean("Failed", true);
				}
			}

			// data is merged after step and progress, so keys of the same name in data replace
			// them.
			if (data != null) {
				uploadBundle.putAll(data);
			}
			// The session comes from SessionManager slot 0, not from the recordSession being
			// uploaded.
			RecordSession session = SessionManager.getInstance().getSession(0);

			//上传成功 提供上传bundle
			if (session != null && step == 32776) {
				reportBufferCount(session.mPubCnt);
				onApmSuccess(session.isNetRetry);

				String topicTitle = (session.getTopicInfo() == null) ? null : session.getTopicInfo().getTitle();

                String summary = "";
				if (!TextUtils.isEmpty(session.getVideoTitle())) {
					summary = session.getVideoTitle();
				}
                if (!TextUtils.isEmpty(topicTitle)) {
                    summary += ("#" + topicTitle + "#");
                }
                uploadBundle.putString("share_summary", summary);
			}
			dispatchProgress(step, total, uploadBundle);
		}

		/**
		 * apm 打点第一步，重置task统计后开始打点
		 */
		@Override
		public synchronized void initApm() {
			if (disabled) return;
            Logger.logWithTag("TASK_APM ", " initApm ");
            taskFailed = false;
			if (taskStartTimes != null) {
                taskStartTimes.clear();
            }
			startApm();
		}

		@Override
		public synchronized void startApm() {
			if (disabled) return;
			// elapsedRealtime is monotonic, so wall-clock changes do not skew the span that
			// onApmSuccess later reports from this start.
			apmStartTime = SystemClock.elapsedRealtime();
			Logger.logWithTag("TASK_APM ", " startApm ");
			errorReported = false;
			currentApm = new ApmBuilder(ApmDataEnum.APM_FX_SV_PUB_UPLOAD).addParam("sf", "1").markTime();
		}

		@Override
		public synchronized <T> void onApmError(T errorCode, int step) {
			if (disabled) return;
			if (currentApm == null || errorReported) {
                return;
            }
			// Errors are only handled while the bus is running; a call before it starts or after
			// it stops changes nothing.
			if (projectRunner != null && isBusRunning()) {
				Logger.logWithTag("TASK_APM ", " onApmError ");
				// Only the first publish attempt sends the error. Every such failure still
				// raises mPubCnt, and after more than five attempts fromCode is set to 0.
				if (recordSession.mPubCnt <= 0) {
                    // Numeric codes use intValue; anything else, such as the string the runner
                    // passes, is parsed through parseIntOrZero.
                    int code = errorCode instanceof Number ? ((Number) errorCode).intValue()
                            : com.zaltatro.fanxing.shortvideo.utils.NumberFormatter.parseIntOrZero(String.valueOf(errorCode));
                    currentApm.setErrorCode(code).setErrorType(step).markTime().setSuccess(false).sendError();
                }
				if (recordSession != null) {
					recordSession.mPubCnt++;
					if (recordSession.mPubCnt > 5) {
						StatisticFromMapper.fromCode = 0;
					}
				}
				errorReported = true;
			}
		}

		/**
		 * 点击发布 task result 均成功
		 */
		public synchronized void onApmSuccess(boolean isNetRetry) {
			if (disabled) return;
			Logger.logWithTag("TASK_APM ", " onApmSuccess ");
			// Sends only when no earlier error has been counted for this session, the same rule as
			// the error path.
			if (currentApm != null && recordSession.mPubCnt <= 0) {
                currentApm.setSuccess(true).setStartTime(apmStartTime).addParam("para", (isNetRetry? "1" : "0")).send();
			}
		}

		@Override
		public synchronized void onTaskStart(Task task) {
			if (disabled) return;
			// Timing is skipped once a task has failed, or when the config has turned task reports
			// off.
			if (task == null || taskStartTimes == null || taskFailed || !apmEnabled) {
                return;
            }
			int taskId = task.getTaskId();
			Logger.logWithTag("TASK_APM ", " onTaskStartApm " + task.getName() + ", taskId =" + taskId);

			taskStartTimes.put(taskId, SystemClock.elapsedRealtime());
		}

		@Override
		public synchronized void onTaskFinish(Task task) {
			if (disabled) return;
			if (task == null || taskStartTimes == null || taskFailed || !apmEnabled) {
                return;
            }
			if (task.isSuccess() && task.getCostTime() < 10) {// 10ms 内完成的task过滤
                return;
            }
			int taskId = task.getTaskId();
			Long startTime = taskStartTimes.get(taskId);

			// Only tasks whose start was recorded are reported. A failure sets taskFailed, so
			// later tasks are no longer timed.
			if (startTime != null && startTime > 0) {

				if (!task.isSuccess()) { // task.hasFailed 过滤所有task
					taskFailed = true;
				}
				// Maps the task id to the value passed to StatsReporter, for example id 16 gives
				// 4; ids not listed give 0.
				int mark = 0;
				switch (taskId) {
					case 2:
						mark = 1;
						break;
					case 13:
						mark = 2;
						break;
					case 14:
						mark = 3;
						break;
					case 16:
						mark = 4;
						break;
					case 19:
						mark = 5;
						break;
					case 20:
						mark = 6;
						break;
					case 21:
						mark = 7;
						break;
					case 15:
						mark = 8;
						break;
					case 17:
						mark = 9;
						break;
				}
				/**
				 * 收集每个task 的错误码
				 */
                StatsReporter.reportBeatPointPublishProgress(mark, task.isSuccess(), task.getErrorCode());

				if (disabled)
					ToastUtils2.makeTextToast(AppGlobal.getApplication(), "err taskId = " + taskId);
				Logger.logWithTag("TASK_APM ", " onTaskFinishApm " + task.getName() + ", taskId =" + taskId + " isSuccess = " + task.isSuccess() + "time " + (SystemClock.elapsedRealtime() - startTime));
				new ApmBuilder(ApmDataEnum.APM_FX_SV_PUB_UPLOAD_TASK).setStartTime(startTime.longValue()).setErrorMessage(task.getErrorCode() + "" + task.getErrorMsg()).addParam("para", taskId + "").setSuccess(task.isSuccess()).send();
			}

			// Once task 17 finishes, any later onApmError for this record sends nothing. This runs
			// even if no start time was found, but not after the early returns above.
			if (taskId == 17) {
				errorReported = true;
			}
		}

		@Override
		public synchronized void onRetry(int count) {
			if (disabled) return;
			Logger.logWithTag("TASK_APM ", " onRetry count= " + count);
			errorReported = false;
			taskFailed = false;
		}

		private boolean disabled = false;

		@Override
		public boolean isUploading() {
			return VideoUploadManager.this.isUploading();
		}

		@Override
		public void onFirstPublish() {
			reportBufferCount(0);
		}

		@Override
		public void onUploadResult(int pubCount) {
			reportBufferCount(pubCount);
		}

		@Override
		public <T> void reportError(T errorCode, int step) {
			onApmError(errorCode, step);
		}

		// Sends a separate count record on each call: 0 from onFirstPublish, and the session's
		// mPubCnt on success.
		@Override
		public synchronized void reportBufferCount(int count) {
			if (disabled) return;
			ApmBuilder apmBuilder = new ApmBuilder(ApmDataEnum.APM_FX_SV_PUB_UPLOAD_COUNT).markTime().setSuccess(true).addParam("buf_cnt", String.valueOf(count));

			apmBuilder.send();
		}
	};

	/**
	 * Clamps values above 100 to 100 and scales by the weight of the first key whose code matches.
	 * For example, step 2 at 50 percent gives 40 × 0.01 × 50 = 20.
	 */
	private synchronized void onTaskProgress(int step, int percentage) {

		for (int i = 0; i < stepWeights.size(); i++) {
			int taskCode = stepWeights.keyAt(i);
			if (matchesStep(step, taskCode)) {
				Logger.logWithTag("VideoUploader", "chq:onTaskProgress step =" + step + " subProgress= " + percentage + " key =" + taskCode);
				percentage = percentage > 100 ? 100 : percentage;
				float subProgress = stepWeights.get(taskCode) * 0.01f * percentage;
				updateStepProgress(taskCode, subProgress);
				break;
			}

		}
	}

	/**
	 * Compares only the low 8 bits: 32776 (0x8008) matches key 8, and 0x4016 matches key 22.
	 */
	private boolean matchesStep(int step, int taskCode) {
		return (step & 0xff) == taskCode;
	}

	public final boolean isUploading() {
		Logger.logWithTag("VideoUploader", "uploader is uploading ? " + uploadingFlag.get() + ". remaining task:" + recordQueue.size());
		return uploadingFlag.get();
	}

	public final void onUploadCompleted() {
		Logger.logWithTag("VideoUploader", "uploadCompleted");
        uploadingFlag.getAndSet(false);
    }

	/**
	 * Clears the progress state and resets progressSteps so the next getProgress uses the
	 * defaults, then frees the flag, releases the runner and interrupts its future. Returns true
	 * when there is no future or it is already cancelled; otherwise it returns cancel's result,
	 * which is false for a future that has already finished.
	 */
	public final boolean cancelUpload() {
		boolean taskFinish = true;
		if (stepProgress != null)
			stepProgress.clear();
		this.progressSteps = null;
		uploadingFlag.getAndSet(false);
		releaseProject();
		if (uploadFuture != null && !uploadFuture.isCancelled()) {
			taskFinish = uploadFuture.cancel(true);
            Logger.logWithTag("VideoUploader", "stop current future." + taskFinish);
        }
		return taskFinish;
	}

	/**
	 * Nulling the runner makes the next startUpload create a new one.
	 */
	public final void releaseProject() {
		if (projectRunner != null) {
			projectRunner.recycle();
		}
		projectRunner = null;
	}

    public void refreshView() {
        if (projectRunner != null && projectRunner.getTaskBus() != null) {
            projectRunner.getTaskBus().prepareRun();
        }
    }

	/**
	 * Weights keyed by the low-byte step codes that matchesStep produces; the instance initializer
	 * of the anonymous subclass fills them in.
	 */
	private SparseIntArray stepWeights = new SparseIntArray() {
		{
			put(2, 40);
			put(21, 10);
			put(22, 25);
			put(23, 15);
			put(1, 12);
			put(16, 10);
			put(6, 10);
			put(7, 5);
			put(8, 1);
			put(19, 45);
			put(18, 30);
		}
	};

	/**
	 * Rounds to the nearest int, so 7.5 is stored as 8.
	 */
	public void updateStepProgress(int step, float subProgress) {
		stepProgress.put(step, Math.round(subProgress));
	}

	/**
	 * Each step is truncated on its own: with the default steps all complete, 10, 5, 1 and 40 out
	 * of 56 give 17 + 8 + 1 + 71 = 97.
	 */
	public int getProgress() {
		if (progressSteps == null) {
            setProgressSteps(getDefaultSteps());
        }
		int progress = 0;
		for (int step : progressSteps) {
			progress += ((int) ((stepProgress.get(step) / progressWeightSum) * 100));
		}
		return progress;
	}

	/**
	 * Keys missing from stepWeights add 0 to the sum.
	 */
	public void setProgressSteps(List<Integer> needShowProgress) {
		this.progressSteps = needShowProgress;
		progressWeightSum = 0f;
		for (int step : needShowProgress) {
			progressWeightSum += stepWeights.get(step);
		}
	}

	/**
	 * True only when a view is attached and it reports that it is uploading.
	 */
	public boolean isViewShowing() {
		return uploaderView != null && uploaderView.isUploading();
	}

	/**
	 * This query and the two below return false when there is no runner or no bus, and otherwise
	 * ask the current bus.
	 */
	public boolean isBusBlocked() {
		return projectRunner != null
				&& projectRunner.getTaskBus() != null
				&& projectRunner.getTaskBus().hasBlocker();
	}

	public boolean isBusRunning() {
		return projectRunner != null
				&& projectRunner.getTaskBus() != null
				&& projectRunner.getTaskBus().isRunning2();
	}

	public boolean isBusFailed() {
		return projectRunner != null
						&& projectRunner.getTaskBus() != null
						&& projectRunner.getTaskBus().hasFailed();
	}

}
