package com.ralrorio.mylyn.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The one date form of the web service and the task data: yyyy-MM-dd'T'HH:mm:ss.
 */
public class DateTimeUtil {

	private static final String ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Null for null, empty or unparsable text.
	 */
	public static Date parseDateIso(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(ISO_PATTERN).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Null for a null date.
	 */
	public static String formatDateIso(Date date) {
		return date == null ? null : new SimpleDateFormat(ISO_PATTERN).format(date);
	}
}
