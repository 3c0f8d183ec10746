/*
 * Turns a task name into a Task bound to this factory. The factory is passed to each task's
 * constructor as its SessionProvider, so every task shares the RecordSession handed in at
 * construction. Two fully qualified class names are built by reflection, and the other names are
 * matched against each task class's NAME constant and built directly. A name that matches nothing,
 * or a reflective build that throws, yields null. Each task that is built gets its id from
 * CoverUtils.resolveTaskId before it is returned.
 */
package com.zaltatro.svmontage.upload;

import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.svpub.CoverUtils;
import com.zaltatro.svpub.SessionProvider;
import com.zaltatro.svpub.SessionProviderBase;
import com.zaltatro.svpub.svImpl.SvMakeVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvMakeWebpImgTask;
import com.zaltatro.svpub.svImpl.SvMergeEffectTask;
import com.zaltatro.svpub.svImpl.SvMergeWaterMarkTask;
import com.zaltatro.svpub.svImpl.SvUploadGifWebpCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadListCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoTask;
import com.zaltatro.task.Task;

/**
 * 注意任务列表的名字！！！
 */
public class SvTaskFactory extends SessionProviderBase {
	
	public SvTaskFactory(RecordSession session) {
		super(session);
	}
	
	@Override
	public Task createTask(String name) {
		if(Logger.isDebug) {
			Logger.debug("task name: " + name);
		}
		Task task = null;
		// These tasks are created by reflection from their class name
		if(TextUtils.equals("com.zaltatro.fanxing.shortvideo.upload.SvClippingBeatVideoTask", name)||TextUtils.equals("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask", name)) {
			try {
				// The named class needs a public constructor taking a single SessionProvider; any
				// Throwable, such as a missing class or constructor, is printed and leaves task
				// null.
				Class<?> clazz = Class.forName(name);
				task = (Task) clazz.getConstructor(SessionProvider.class).newInstance(this);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if(TextUtils.equals(SvMergeEffectTask.NAME, name)) {
			task = new SvMergeEffectTask(this);
		} else if(TextUtils.equals(SvMergeWaterMarkTask.NAME, name)) {
			task = new SvMergeWaterMarkTask(this);
		} else if(TextUtils.equals(SvMakeVideoCoverTask.NAME, name)) {
			task = new SvMakeVideoCoverTask(this);
		} else if(TextUtils.equals(SvMakeWebpImgTask.NAME, name)) {
			task = new SvMakeWebpImgTask(this);
		}  else if(TextUtils.equals(SvUploadVideoCoverTask.NAME, name)) {
			task = new SvUploadVideoCoverTask(this);
		} else if(TextUtils.equals(SvUploadListCoverTask.NAME, name)) {
			task = new SvUploadListCoverTask(this);
		} else if(TextUtils.equals(SvUploadGifWebpCoverTask.NAME, name)) {
			task = new SvUploadGifWebpCoverTask(this);
		}  else if(TextUtils.equals(SvUploadVideoTask.NAME, name)) {
			task = new SvUploadVideoTask(this);
		}
		// Covers the unmatched and failed cases, so null goes back to the caller without an id.
		if(task != null) {
			task.setTaskId(CoverUtils.resolveTaskId(task));
		}
		return task;
	}
	
	/**
	 * The factory itself always reports id 0.
	 */
	@Override
	public int getTaskId() {
		return 0;
	}
}
