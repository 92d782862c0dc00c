package org.meveo.commons.utils;

/** Stand-in for the host platform: string checks. */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isBlank(String value) {
		return value == null || value.isBlank();
	}

	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}
}
