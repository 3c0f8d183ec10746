/*
 * Accumulates active time in milliseconds over start/stop segments. It measures with
 * SystemClock.elapsedRealtime, so changes to the wall clock do not affect it. Callers bracket
 * activity with start and stop, may add to or overwrite the total directly, and read it with
 * getActiveDuration, which can also clear all state.
 */
package com.zaltatro.fanxing.shortvideo;

import android.os.SystemClock;

import com.zaltatro.shortvideo.common.util.Logger;

public class ActiveDurationHelper
{
	private long totalDuration; //ms

	private long lastStartTime;

	/**
	 * Starts true; stop only adds time while this is false, so repeated stop calls do not count
	 * the same segment twice.
	 */
	private boolean paused;


	public ActiveDurationHelper()
	{
		totalDuration = 0;
		lastStartTime = 0;
		paused = true;
	}

	public void start()
	{
		Logger.debug("SVActiveDurationHelper", " start :" + toString());
		paused = false;
		lastStartTime = SystemClock.elapsedRealtime();
	}

	public void stop()
	{
		Logger.debug("SVActiveDurationHelper", " stop :" + toString());
		if (!paused)
		{
			paused = true;
			// Example: start at 10000 and stop at 12500 adds 2500 ms.
			totalDuration += SystemClock.elapsedRealtime() - lastStartTime;
			lastStartTime = SystemClock.elapsedRealtime();
		}
	}

	public void reset()
	{
		paused = true;
		lastStartTime = 0;
		totalDuration = 0;
	}

	public void addDuration(long duration)
	{
		totalDuration += duration;
	}

	public void addActiveDuration(long duration)
	{
		addDuration(duration);
	}

	public void accumulate(long duration)
	{
		addDuration(duration);
	}

	public void recordActiveDuration(long duration)
	{
		addDuration(duration);
	}

	/**
	 * The user starts picking material: the time counts from now.
	 */
	public void onSelectStart()
	{
		start();
	}

	/**
	 * Replaces the counted time; a running segment starts again from now.
	 */
	public void setActiveDuration(long duration)
	{
		totalDuration = duration;
		// A nonzero start time means a segment was opened, so it restarts from now and time before
		// the overwrite is not added again.
		if (lastStartTime != 0)
		{
			lastStartTime = SystemClock.elapsedRealtime();
		}
	}

	public long getActiveDuration(boolean reset)
	{
		long ret;
		// A running segment is folded into the total and restarted from now, so reading
		// mid-segment neither loses nor double counts time.
		if (lastStartTime != 0 && !paused)
		{
			totalDuration +=  SystemClock.elapsedRealtime() - lastStartTime;
			lastStartTime = SystemClock.elapsedRealtime();
			ret = totalDuration;
		}
		else
		{
			ret = totalDuration;
		}

		if (reset)
		{
			// The result is captured before clearing, so the caller still receives the full total.
			reset();
		}
		
		Logger.debug("SVActiveDurationHelper", " getActiveDuration : " + ret + "  ---" + toString());

		return ret;
	}

	public boolean isPaused()
	{
		return paused;
	}
}
