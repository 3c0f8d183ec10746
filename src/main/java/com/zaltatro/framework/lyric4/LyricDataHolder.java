/*
 * Keeps one LyricData and returns a slice of it between two times.
 */
package com.zaltatro.framework.lyric4;

import com.zaltatro.framework.lyric.LyricData;

public class LyricDataHolder {
	public LyricDataHolder()
	{
	}

	private LyricData lyricData;

	public LyricData getLyricDataInRange(long start, long end)
	{
		// Negative bounds skip slicing and return the stored data as is.
		if (lyricData != null && start >= 0 && end >= 0)
		{
			LyricData data = LyricData.subData(lyricData, start, end);
			return data;
		}
		return lyricData;
	}

	public void setLyricData(LyricData rawData)
	{
		lyricData = rawData;
	}

}
