/*
 * Splits lyric data for a given width and paint on the AsyncTask thread pool and hands the outcome
 * to a display. In the background, LyricBuilder.splitLyricData produces the split data, and the
 * source's preserved attribute and option are copied onto it. That result, or the unsplit data
 * when the result is null, is passed to the view if the view still exists.
 */
package com.zaltatro.framework.lyric.split;

import android.graphics.Paint;
import android.os.AsyncTask;

import com.zaltatro.framework.lyric.LyricBuilder;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDisplay;

import java.lang.ref.WeakReference;

public class LyricSplitter {
	
	public static void splitLyricAsync(LyricDisplay view, float width, Paint paint, LyricData data) {
		AsyncTask<SplitEntity, Integer, Boolean> task = new AsyncTask<SplitEntity, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(SplitEntity... params) {
				if(null != params && params.length == 1) {
					SplitEntity splitEntity = params[0];
					if(splitEntity != null)
						try {
							final LyricData result = LyricBuilder.splitLyricData(splitEntity.lyricData, splitEntity.width, splitEntity.paint);
							if(result != null) {
								result.setPreservedAttribute(splitEntity.lyricData.getPreservedAttribute());
								result.setPreservedOption(splitEntity.lyricData.getPreservedOption());
							}
							
							// The view is held weakly, so a display released in the meantime is
							// skipped and is not kept alive by the task.
							LyricDisplay v = splitEntity.viewRef.get();
							if(v != null) {
								if(result != null)
									v.setLyricData(result);
								else
									v.setLyricData(splitEntity.lyricData);
							}
						} catch (Exception e) {
							// An exception is printed and dropped, and the view's data is left as
							// it was.
							e.printStackTrace();
						}
				}
				
				return null;
			}
		};
		
		SplitEntity entity = new SplitEntity(width, paint, data, view);
		// The thread pool executor lets several splits run at once instead of one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity);
	}
	
	static final class SplitEntity {
		final float width;
		final Paint paint;
		final LyricData lyricData;
		final WeakReference<LyricDisplay> viewRef;
		
		public SplitEntity(float width, Paint paint, LyricData data, LyricDisplay view) {
			this.width = width;
			this.paint = paint;
			this.lyricData = data;
			this.viewRef = new WeakReference<LyricDisplay>(view);
		}
	}
}
