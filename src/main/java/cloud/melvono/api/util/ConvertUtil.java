/*
 * Static helpers that turn text into dates, integers, doubles and comma-separated lists, and dates
 * back into text. Unreadable or null input gives null, or an empty list, instead of throwing. The
 * list readers build on the scalar readers, so they share one rule for what counts as a number.
 */
package cloud.melvono.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static conversions between text and values; unreadable input gives null instead of throwing.
 */
public class ConvertUtil {

	/**
	 * A new SimpleDateFormat is made on each call, so no formatter is shared between threads; a
	 * null date gives null.
	 */
	public static String DateToString(Date date, String pattern) {
		if (date == null) return null;
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Reads "yyyy-MM-dd HH:mm:ss" (the form AData writes) or a plain "yyyy-MM-dd".
	 */
	public static Date StringToDate(String value) {
		if (value == null) return null;
		// The longer pattern must come first: parse(String) need not consume the whole text, so
		// "yyyy-MM-dd" would accept "2026-03-05 07:08:09" and silently drop the time.
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		for (String pattern : patterns) {
			try {
				return new SimpleDateFormat(pattern).parse(value.trim());
			} catch (ParseException e) {
				// 尝试下一个格式
			}
		}
		// Reached only when neither pattern matches, e.g. "5 March".
		return null;
	}

	public static Integer StringToInteger(Object value) {
		if (value == null) return null;
		// Number values are truncated rather than parsed, so 2.9 gives 2.
		if (value instanceof Number) return ((Number) value).intValue();
		try {
			// Text is trimmed first; a decimal such as "12.5" is rejected by Integer.valueOf and
			// gives null.
			return Integer.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static int StringToInt(String value) {
		Integer i = StringToInteger(value);
		// Null and unreadable text both collapse to 0, so "abc" and "0" cannot be told apart.
		return i == null ? 0 : i;
	}

	public static Double StringToDouble(Object value) {
		if (value == null) return null;
		if (value instanceof Number) return ((Number) value).doubleValue();
		try {
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static List<String> StringToList(String value) {
		List<String> list = new ArrayList<>();
		if (value == null) return list;
		// Pieces are trimmed and blank ones dropped: "1, 2,,x" gives ["1", "2", "x"].
		for (String s : value.split(",")) {
			if (!s.trim().isEmpty()) list.add(s.trim());
		}
		return list;
	}

	public static List<Integer> StringToIntegerList(String value) {
		List<Integer> list = new ArrayList<>();
		for (String s : StringToList(value)) {
			Integer i = StringToInteger(s);
			// Pieces that are not integers are skipped: "1, 2,x,3" gives [1, 2, 3].
			if (i != null) list.add(i);
		}
		return list;
	}
}
