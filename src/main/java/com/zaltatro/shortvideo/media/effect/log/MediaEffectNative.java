/*
 * Holds integer codes for player errors, play states, commands, info events, general-message kinds
 * and playback speeds, and receives log messages from native code. nativeLogCallback decodes the
 * tag and content bytes as UTF-8 and maps the numeric level onto a MediaEffectLog method, which
 * forwards to the logger registered there.
 */
package com.zaltatro.shortvideo.media.effect.log;

import android.util.Log;

import com.zaltatro.shortvideo.media.effect.annotations.CalledByNative;

import java.io.UnsupportedEncodingException;

@CalledByNative
public class MediaEffectNative {
	private final static String TAG = MediaEffectNative.class.getSimpleName();

	public static class KPlayerErrorType {
		public static final int KPLAYER_ERROR_CONNECT_FAILED = 0x03;
		public static final int KPLAYER_ERROR_NOSTREAM = 0x04;
		public static final int KPLAYER_ERROR_UNKNOWN = 0x05;
		public static final int KPLAYER_GETAUDIO_ERROR = 0x07;
		public static final int KPLAYER_ERROR_CREATEPLAYER_FAILED = 0x08; //mediaplayer object create err
		public static final int KPLAYER_ERROR_READ_FRAME_ERROR = 0x0A; //read frame err

		public static final int KPLAYER_ERROR_STREAMINFO_ERROR = 0x0B;	//streaminfo err
		
		public static final int KPLAYER_ERROR_CREATE_HARDWARE_DECODE_ERROR = 0x14;	//hardware decode init err
		public static final int KPLAYER_ERROR_HARDWARE_DECODE_EXCEPTION = 0x15;		//hardware decode exception err


	}

	public static class KPlayerPlayStatus {
		public static final int KPLAYER_STATUS_PREPARED = 0x02;
		public static final int KPLAYER_STATUS_PLAYING = 0x03;
		public static final int KPLAYER_STATUS_PAUSE = 0x04;
	}

	public static class KPlayerCommand {
		public static final int KPLAYER_CMD_PLAY_MUTE = 0x02;
		public static final int KPLAYER_CMD_PLAY_UNMUTE = 0x03;
	}

	/**
	 * These values overlap those of the other nested classes. For example, 0x02 is both
	 * KPLAYER_STATUS_PREPARED and KPLAYER_INFO_VIDEO_BUFFERING_START, so a code's category has to
	 * come from context.
	 */
	public static class KPlayerInfoType {
		public static final int KPLAYER_INFO_AUDIO_BUFFERING_START = 0x00;
		public static final int KPLAYER_INFO_AUDIO_BUFFERING_END = 0x01;
		public static final int KPLAYER_INFO_VIDEO_BUFFERING_START = 0x02;
		public static final int KPLAYER_INFO_VIDEO_BUFFERING_END = 0x03;
		public static final int KPLAYER_INFO_VIDEO_STUCK_DATA = 0x04;

		public static final int KPLAYER_INFO_VIDEO_STUCK_DURATION = 0x05;

		public static final int KPLAYER_INFO_AUDIO_STUCK_TIME = 0x06;
		public static final int KPLAYER_INFO_VIDEO_STUCK_TIME = 0x07;

		public static final int KPLAYER_INFO_GENERAL_MESSAGE = 0x08; //用作提供数据
		public static final int KPLAYER_INFO_LYRIC_MESSAGE = 0x09; //用作提供歌词
		public static final int KPLAYER_INFO_SCREEN_SHOT_DATA = 0x0A; //用作截屏
	}

	public static class GeneralMessageType {
		public static final int GENERAL_MESSAGE_TYPE_FACE_ERECOGNITION_DATA = 4;
		public static final int GENERAL_MESSAGE_TYPE_AUDIO_PITCH_DATA = 5;
		public static final int GENERAL_MESSAGE_TYPE_STUCK_DETAIL_DATA = 6;
	}

	/**
	 * SPEED_NORMAL is 0, while SPEED_FOUR_TIMES through SPEED_QUARTER take the values 1 to 4.
	 */
	public static final int SPEED_FOUR_TIMES = 0x01;
	public static final int SPEED_DOUBLE = 0x02;
	public static final int SPEED_HALF = 0x03;
	public static final int SPEED_QUARTER = 0x04;
	public static final int SPEED_NORMAL = 0x00;	

	@CalledByNative
	public static void nativeLogCallback(byte[] tagTemp, int level, byte[] contentTemp) {
		// If decoding the tag fails, this class's simple name stays as the tag.
		String tag = TAG;
		try {
			String decodedTag = new String(tagTemp, "UTF-8");
			if(null != decodedTag)
				tag = decodedTag;
		} catch (UnsupportedEncodingException e) {
			// Decoding failures go straight to Android Log, not through the registered logger.
			Log.e(TAG, e.getMessage());
		}
		
		// A null contentTemp makes the String constructor throw, and the catch below logs that to
		// Android Log instead of passing the message on.
		try {
			String content = new String(contentTemp, "UTF-8");
			// Levels follow android.util.Log priorities (VERBOSE 2 to ERROR 6). Values at or below
			// VERBOSE go to v, DEBUG goes to d, and INFO, WARN and ERROR each go to their own
			// method. Anything else, such as ASSERT (7), falls through to i.
			if(level <= Log.VERBOSE) {
				MediaEffectLog.v(tag, content);
			} else if (level <= Log.DEBUG) {
				MediaEffectLog.d(tag, content);
			} else if (level == Log.INFO) {
				MediaEffectLog.i(tag, content);
			} else if (level == Log.WARN) {
				MediaEffectLog.w(tag, content);
			} else if (level == Log.ERROR) {
				MediaEffectLog.e(tag, content);
			} else {
				MediaEffectLog.i(tag, content);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
}
