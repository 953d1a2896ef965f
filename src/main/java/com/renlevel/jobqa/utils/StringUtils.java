/*
 * Null-tolerant string checks: isNotEmpty treats null and "" as empty but counts whitespace as
 * content.
 */
package com.renlevel.jobqa.utils;

public class StringUtils {

	public static boolean isNotEmpty(String value) {
		return value != null && value.length() > 0;
	}

	/**
	 * Null-safe: two nulls are equal.
	 */
	public static boolean equals(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}
}
