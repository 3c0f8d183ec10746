/*
 * Holds one video frame chosen for a webp preview: its capture time and display text are fixed at
 * construction, and the webp path is set later.
 */
package com.zaltatro.fanxing.shortvideo.upload;

public class WebpPreviewFrame {
	public WebpPreviewFrame(long frameTime, String displayTime) {
		this.frameTime = frameTime;
		this.displayTime = displayTime;
	}

	/**
	 * 视频截取帧时间
	 */
	private long frameTime;

	private String webpPath;

	private String displayTime;

	public String getWebpPath() {
		return webpPath;
	}

	public void setWebpPath(String webpPath) {
		this.webpPath = webpPath;
	}

	public String getDisplayTime() {
		return displayTime;
	}

}
