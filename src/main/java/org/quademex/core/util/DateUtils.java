/*
 * Parses dates strictly against a list of patterns, formats them in one fixed pattern, and works
 * out the timestamp bounds of a calendar day in the default time zone.
 */
package org.quademex.core.util;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期工具类
 * 
 */
public abstract class DateUtils {

	/**
	 * 依次按各格式严格解析，整个字符串都必须匹配
	 * 
	 * @throws IllegalArgumentException 没有格式能解析时
	 */
	public static Date parseDate(String text, String[] patterns) {
		// Patterns are tried in order and the first one that consumes the whole text wins; each
		// attempt builds its own formatter, since SimpleDateFormat holds parse state.
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
			// them into the next year.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			// The index check rejects trailing text: with yyyy-MM-dd, "2020-01-02x" parses up to
			// the x, stops at index 10 of 11, and fails here.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		throw new IllegalArgumentException("can not parse date: " + text);
	}

	/**
	 * 按yyyy-MM-dd HH:mm:ss格式化
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/**
	 * 指定日期所在的一天：当天00:00:00.000到次日零点前5毫秒
	 */
	public static Timestamp[] oneDay(Date date) {
		// GregorianCalendar uses the default time zone, so the bounds start at local midnight.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Timestamp begin = new Timestamp(calendar.getTimeInMillis());
		calendar.add(Calendar.DATE, 1);
		// Adding one day and then subtracting 5 ms gives 23:59:59.995 of the same day, e.g.
		// 2020-01-31 00:00:00 to 2020-01-31 23:59:59.995.
		calendar.add(Calendar.MILLISECOND, -5);
		return new Timestamp[] { begin, new Timestamp(calendar.getTimeInMillis()) };
	}
}
