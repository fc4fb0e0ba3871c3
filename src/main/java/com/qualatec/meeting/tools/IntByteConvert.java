/*
 * Reads and writes the integer fields of the frame headers.
 */
package com.qualatec.meeting.tools;

/**
 * 整数与字节数组互转，多字节均为网络字节序（高位在前）
 */
public class IntByteConvert {

	public static byte[] int2byte1(int value) {
		return new byte[] { (byte) value };
	}

	public static int byte2int1(byte[] b) {
		// The mask gives 0..255, so the byte 0xFF reads as 255.
		return b[0] & 0xff;
	}

	/**
	 * 两个字节，无符号，0到65535
	 */
	public static int bytes2int2(byte[] b) {
		return ((b[0] & 0xff) << 8) | (b[1] & 0xff);
	}

	public static int bytes2int(byte[] b) {
		// The array must hold at least four bytes; a first byte of 0x80 or more gives a negative
		// int.
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}
}
