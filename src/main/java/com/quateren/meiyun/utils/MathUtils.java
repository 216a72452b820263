/*
 * Converts int arrays to comma-separated text and back. For example, {3, 14, 0} becomes "3,14,0",
 * and that text gives the same array again.
 */
package com.quateren.meiyun.utils;

/** Stores int arrays as comma-separated text and back. */
public class MathUtils {

	public static String IntToString(int[] values) {
		StringBuilder text = new StringBuilder();
		// A null array gives an empty string.
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0)
				text.append(',');
			text.append(values[i]);
		}
		return text.toString();
	}

	public static int[] StringToInt(String text) {
		if (text == null || text.isEmpty())
			return new int[0];
		// Each part is trimmed before parsing, so "1, 2" works. An empty part, as in "1,,2",
		// throws NumberFormatException.
		String[] parts = text.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = Integer.parseInt(parts[i].trim());
		return values;
	}
}
