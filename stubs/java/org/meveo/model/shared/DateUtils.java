package org.meveo.model.shared;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Stand-in for the host platform: date parsing. */
public final class DateUtils {

	private DateUtils() {
	}

	/** @return the date that the text gives in the pattern, or null when it doesn't match */
	public static Date parseDateWithPattern(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}
}
