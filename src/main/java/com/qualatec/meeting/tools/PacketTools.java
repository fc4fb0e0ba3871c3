/*
 * Builds the frames of the audio link. Every packet kind goes through newPack, and newAudioPack
 * first puts the coder byte and the timestamp in front of the audio.
 */
package com.qualatec.meeting.tools;

/**
 * 组包：[版本:1][类型:1][长度:2][数据:长度]，长度与时间戳高位在前（与IntByteConvert一致）
 */
public class PacketTools {

	public static byte[] newRegPack(int ver, int type, int len, byte[] data) {
		return newPack(ver, type, len, data);
	}

	public static byte[] newHeartPack(int ver, int type, int len, byte[] data) {
		return newPack(ver, type, len, data);
	}

	public static byte[] newReadyPack(int ver, int type, int len, byte[] data) {
		return newPack(ver, type, len, data);
	}

	/**
	 * 音频包数据：[编码:1][时间戳:4][音频:size]，长度为size + 5
	 */
	public static byte[] newAudioPack(int ver, int type, int size, int coder, int ts, byte[] data) {
		// Example: size 300 gives a 305-byte body and a 309-byte frame whose length bytes are
		// 0x01, 0x31.
		byte[] body = new byte[size + 5];
		body[0] = (byte) coder;
		body[1] = (byte) (ts >>> 24);
		body[2] = (byte) (ts >>> 16);
		body[3] = (byte) (ts >>> 8);
		body[4] = (byte) ts;
		System.arraycopy(data, 0, body, 5, size);
		return newPack(ver, type, body.length, body);
	}

	private static byte[] newPack(int ver, int type, int len, byte[] data) {
		// Only the low 16 bits of len are written, and data must hold at least len bytes or
		// arraycopy throws.
		byte[] pack = new byte[len + 4];
		pack[0] = (byte) ver;
		pack[1] = (byte) type;
		pack[2] = (byte) (len >>> 8);
		pack[3] = (byte) len;
		System.arraycopy(data, 0, pack, 4, len);
		return pack;
	}
}
