/*
 * Builds and starts a chain of upload tasks for one RecordSession and forwards the chain's task
 * events to an UploadCallback. On the first run it builds a SyncTask from one of two fixed task
 * orders, chosen by isRecordMode, and starts it with block mode set to isPre. After setView swaps
 * the callback, the next run waits 500 ms, then restarts the existing bus with block mode off. The
 * bus listeners read the uploadView field on every event, so a swapped view receives later events.
 * recycle releases the bus and sets it to null, so a later run builds a new one.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.callback.UploadCallback;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskCallback;
import com.zaltatro.task.TaskListener;
import com.zaltatro.task.TaskLog;
import com.zaltatro.task.sync.SyncListener;
import com.zaltatro.task.sync.SyncTask;

import java.util.Map;

public class UploadProjectRunner implements Runnable {

	private UploadTaskCreator taskCreator;
	private UploadCallback uploadView;
	private RecordSession recordSession;
	private boolean isPre;
	/**
	 * Set only by setView; it sends run into the branch that restarts the existing bus.
	 */
	private boolean resumed;
	private SyncTask taskBus;

	public UploadProjectRunner(UploadCallback uploadView, RecordSession recordSession, boolean isPre) {
		this.uploadView =  uploadView;
		this.recordSession = recordSession;
		this.isPre = isPre;
		taskCreator = new UploadTaskCreator(recordSession, this.uploadView);
	}

	/**
	 * Swapping the callback marks the runner as resumed and clears isPre, so the next run restarts
	 * the existing bus without block mode. The task creator gets the same view, so tasks it
	 * creates report to the new callback.
	 */
	public void setView(UploadCallback uploadView) {
		this.uploadView = uploadView;
		this.resumed = true;
		this.isPre = false;
		taskCreator.setUploadView(uploadView);
	}

	@Override
	public void run() {
		// If the runner was resumed but recycle has already nulled the bus, this falls to the else
		// branch and a new bus is built.
		if (resumed && taskBus != null) {
			try {
				// When sleep throws, it clears the interrupt status, so the status is restored and a
				// cancel during this pause skips startTaskBus below.
				Thread.sleep(500);
			} catch (InterruptedException e) {
                e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
			startTaskBus(false);
		} else {
			buildTaskBus();
			startTaskBus(isPre);
		}
	}

	private void buildTaskBus() {
		if (taskCreator == null) {
			TaskLog.logMessage("uploadTaskCreator not build exception");
			return;
		}
		taskBus = new SyncTask("SVUploadTaskBus");
		// The two orders are the same up to MergeWaterMarkTask. Record mode moves
		// UploadVideoCoverTask and UploadVideoTask ahead of the webp and list-cover tasks, and
		// gives MakeCoverTask and UploadVideoCoverTask a second argument of 2 instead of 1.
		if (recordSession.isRecordMode()){
			taskBus.withTaskCreator(taskCreator)
					.add("MakeVideoCoverTask", 4)
					.add("ClippingBeatVideoTask", 4)
					.add("MergeEffectTask", 4)
					.add("MergeCostarVideo", 4)
					.add("MergeWaterMarkTask", 2, 2)
					.add("MakeCoverTask", 2, 2)
					.add("UploadVideoCoverTask", 2, 2)
					.add("UploadVideoTask", 5, 6)
					.add("MakeWebpImgTask", 2, 1)
					.add("UploadGifWebpCoverTask", 2, 1)
					.add("UploadListCoverTask", 2, 1)
					.add("PublishTask", 4)
					.reset();
		} else {
			taskBus.withTaskCreator(taskCreator)
					.add("MakeVideoCoverTask", 4)
					.add("ClippingBeatVideoTask", 4)
					.add("MergeEffectTask", 4)
					.add("MergeCostarVideo", 4)
					.add("MergeWaterMarkTask", 2, 2)
					.add("MakeCoverTask", 2, 1)
					.add("MakeWebpImgTask", 2, 1)
					.add("UploadVideoCoverTask", 2, 1)
					.add("UploadListCoverTask", 2, 1)
					.add("UploadGifWebpCoverTask", 2, 1)
					.add("UploadVideoTask", 5, 6)
					.add("PublishTask", 4)
					.reset();
		}
		taskBus.setCallback(new TaskCallback() {
			@Override
			public void onGetTaskExecuteRecord(Map<String, Long> record) {
				TaskLog.logMessage("onGetTaskExecuteRecord = " + record);
			}

			@Override
			public void onGetProjectExecuteTime(long costTime) {
				TaskLog.logMessage("onGetProjectExecuteTime = " + costTime);
			}
		});
		taskBus.addListener(new TaskListener() {
			@Override
			public void onTaskBusStart() {
                TaskLog.logMessage("onTaskBusStart  ");
            }

			@Override
			public void onTaskBusFinish() {
                TaskLog.logMessage("onTaskBusFinish  ");
            }

			@Override
			public void onTaskStart(Task task) {
			    if (task != null) {
                    TaskLog.logMessage("onTaskStart  " + task.getName());
                    // a failed bus must not publish
                    if (taskBus.hasFailed() && "PublishTask".equals(task.getName())) {
                        task.getInterrupter().interrupt();
                        if (uploadView != null) {
                            uploadView.onApmError("83090", 2);
                        }
                    }
                    if (uploadView != null) {
                        uploadView.onTaskStart(task);
                    }
                }
			}

			@Override
			public void onTaskFinished(Task task, boolean isSuccess) {
                if (task == null) {
                    TaskLog.logMessage("onTaskFinish = task is Null");
                } else {
                    TaskLog.logMessage("onTaskFinish = " + task.getName() + "  isSucceed = " + isSuccess);
                    if (!isSuccess) {
						// A failure in one of these merge or clipping tasks marks the whole bus as
						// interrupted. Failures in other tasks only reach the view through
						// onUploadResult, and the bus is left running.
						switch (task.getName()) {
							case "MergeEffectTask":
							case "ClippingBeatVideoTask":
							case "MergeCanvasVideoTask":
							case "MergeBeatVideoTask":
								taskBus.setInterrupted(true);
								break;
						}
                        if (uploadView != null) {
                            uploadView.onUploadResult(task);
                        }
                    }
                    if (uploadView != null) {
                        uploadView.onTaskFinish(task);
                    }
                }
			}

			@Override
			public void onTaskProgress(Task task, int progress) {
			}
		});
		taskBus.addListener(new SyncListener() {

			@Override
			public void onTaskBlock(Task task) {
                if (task == null) {
                    TaskLog.logMessage("onTaskBlock = task is Null");
                } else {
                    TaskLog.logMessage("onTaskBlock  " + task.getName());
                }
			}
		});
	}

	/**
	 * stop the upload task
	 */
	public void stopTaskBus() {
		if (taskBus != null) {
			taskBus.stop();
		}
	}

	/**
	 * The parameter hides the field: run passes the field value for a first start and false for a
	 * resume.
	 */
	private void startTaskBus(boolean isPre) {
		if (taskBus == null) {
            Logger.i("==TaskLog==", "uploadProject not build exception");
			return;
		}
		taskBus.setBlockMode(isPre);
		taskBus.start();
	}

	public SyncTask getTaskBus(){
		return taskBus;
	}

	/**
	 * Releases the bus and sets it to null, so getTaskBus returns null afterwards and the bus
	 * queries in the manager report false.
	 */
	public void recycle() {
        TaskLog.logMessage(" recycle  ");
		if (taskBus != null) {
			taskBus.release();
            taskBus = null;
		}
	}

}
