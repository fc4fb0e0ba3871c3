/*
 * Static getters for the audio capture and playback settings. Each call reads its value from
 * Config again, so nothing is cached here and every result is whatever Config returns at that
 * moment.
 */
package com.qualatec.meeting.tools;

import com.qualatec.twmeeting.room.Config;

/**
 * 音频采集与播放参数，取自config.properties
 */
public class AudioConfig {

	public static int getSamplingRate() {
		return Config.getInt(Config.SAMPLING_RATE);
	}

	public static int getAudioSource() {
		return Config.getInt(Config.AUDIO_SOURCE);
	}

	public static int getStreamType() {
		return Config.getInt(Config.STREAM_TYPE);
	}

	public static int getChannelInMono() {
		return Config.getInt(Config.CHANNEL_IN_MONO);
	}

	public static int getChannelOutMono() {
		return Config.getInt(Config.CHANNEL_OUT_MONO);
	}

	public static int getAudioFormat() {
		return Config.getInt(Config.AUDIO_FORMAT);
	}

	public static int getWaitTime() {
		return Config.getInt(Config.WAIT_TIME);
	}

	public static int getMaxAudioSize() {
		return Config.getInt(Config.MAX_AUDIO_SIZE);
	}
}
