package com.quateren.meiyun.chat;

import com.quateren.meiyun.chat.utils.ByteUtils;

public class Utils {

	public static String bytesToHexString(byte[] bytes) {
		return ByteUtils.bytesToHexString(bytes);
	}

	/**
	 * The thermometer sends its temperature in 1/128 degree steps; this gives hundredths of a
	 * degree, rounded (4672 → 3650, 36.50 degrees).
	 */
	public static int Temperature_Decode(int raw) {
		return (raw * 100 + 64) / 128;
	}
}
