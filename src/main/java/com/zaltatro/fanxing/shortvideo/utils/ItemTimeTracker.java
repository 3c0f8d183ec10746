/*
 * Keeps a map of tracked items keyed by string, each adding up the milliseconds it spends running;
 * pauseAll and resumeAll switch every item in the matching state at once, and clearAll drops them
 * all.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ItemTimeTracker {
	
	private Map<String, TrackedItem> items;
	
	public ItemTimeTracker() {
		items = new HashMap<>();
	}
	
	public void pauseAll() {
		Iterator<Entry<String, TrackedItem>> iter = items.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<String, TrackedItem> entry = iter.next();
			TrackedItem item = entry.getValue();
			// Null entries and items that are not running (state 1) are skipped, so a second
			// pauseAll does not add the same interval twice.
			if(item == null || item.getState() != 1) {
				continue;
			}
			item.pause();
		}
	}
	
	public void resumeAll() {
		Iterator<Entry<String, TrackedItem>> iter = items.entrySet().iterator();
		while(iter.hasNext()) {
			Entry<String, TrackedItem> entry = iter.next();
			TrackedItem item = entry.getValue();
			if(item == null || item.getState() != 2) {
				continue;
			}
			item.start();
		}
	}
	
	public void clearAll() {
		items.clear();
	}
	
	/**
	 * state stays 0 until start() is first called, so a new item is neither running nor paused,
	 * and both pauseAll and resumeAll leave it alone.
	 */
	class TrackedItem {
		private long startTime;
		private long totalTime;
		
		/**
		 * 1 = running, 2 = paused
		 */
		private int state;
		
		public void start() {
			this.state = 1;
			startTime = System.currentTimeMillis();
		}
		
		public int getState() {
			return state;
		}
		
		public void pause() {
			this.state = 2;
			long t = System.currentTimeMillis();
			// Adds elapsed time only when the clock moved forward: start at 1000 and pause at 1500
			// adds 500, while a clock that went backwards leaves totalTime unchanged.
			if(t - startTime > 0) {
				totalTime += t - startTime;
			}
		}
		
	}

}
