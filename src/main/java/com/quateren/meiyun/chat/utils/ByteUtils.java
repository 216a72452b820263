package com.quateren.meiyun.chat.utils;

import com.quateren.meiyun.utils.MyLog;

/** Byte helpers for the device protocol; multi-byte numbers are big-endian. */
public class ByteUtils {

	public static int byte2Int(byte b) {
		return b & 0xff;
	}

	public static long bytesToInt(byte[] bytes, int offset) {
		long value = 0;
		for (int i = offset; i < offset + 4; i++)
			value = (value << 8) | byte2Int(bytes[i]);
		return value;
	}

	/** A 4-byte value in thousandths, such as a temperature or a resistance. */
	public static double bytesToDouble(byte[] bytes, int from, int to) {
		long value = 0;
		for (int i = from; i < to; i++)
			value = (value << 8) | byte2Int(bytes[i]);
		return value / 1000.0;
	}

	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null)
			return "";
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}

	/** Logs a known packet, to check the conversions by eye. */
	public static void test() {
		MyLog.i("ByteUtils " + bytesToHexString(MyProtocol.combineFullPacketBytes("56211314", 103)));
	}
}
