/*
 * Helpers that turn request fields into a Page and into a two-element Timestamp range for queries.
 * dateRange(request) prefers a single date and returns that day's range from DateUtils.oneDay.
 * Otherwise it combines begin and end dates with optional hh:mm:ss times. Empty dates or any
 * failure give today's range, and hyphens are stripped before parsing so one yyyyMMdd pattern
 * covers both forms.
 */
package org.quademex.support.command;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.quademex.core.util.DateUtils;
import org.quademex.core.util.StringUtils;
import org.quademex.core.util.TypeConverter;
import org.quademex.support.paging.Page;

/**
 * 提供一些访问器方法的工具类(目前有分页和日期支持)
 * 
 */
public abstract class Utils {

	/**
	 * Returns the request's own Page, changed in place, or a new Page that is not stored back.
	 * When paging is off it is forced to page 1 with 32767 rows, which also covers a page set
	 * after setPaging(false).
	 */
	public Page getPage(PageRequest request) {
		Page page = request.getPage();
		if (page == null) {
			page = new Page();
		}
		if (!request.isPaging()) {
			page.setPageNo(1);
			page.setPageSize(Short.MAX_VALUE);
		}
		return page;
	}

	public static Timestamp[] dateRange(DateRangeRequest request) {
		String date = request.getDate();
		if (StringUtils.notEmpty(date)) {
			// 处理单个日期
			Date datetime = parseDate(date);
			return DateUtils.oneDay(datetime);
		}

		String beginD = request.getBeginDate();
		String endD = request.getEndDate();
		String beginT = request.getBeginTime();
		String endT = request.getEndTime();

		return dateRange(beginD, endD, beginT, endT);
	}

	/**
	 * 根据指定的开始日期和结束日期还有时间, 得到起始的时间范围.
	 * 
	 * @param beginD 开始日期
	 * @param endD 结束日期
	 * @param beginT 开始时间
	 * @param endT 结束时间
	 * @return 如果开始日期或者结束日期为空, 返回当前日期所在的那一天一共24小时.
	 */
	public static Timestamp[] dateRange(String beginD, String endD, String beginT, String endT) {
		return dateRange(beginD, endD, beginT, endT, false);
	}

	/**
	 * 根据指定的开始日期和结束日期还有时间, 得到起始的时间范围.
	 * 
	 * @param beginD 开始日期
	 * @param endD 结束日期
	 * @param beginT 开始时间
	 * @param endT 结束时间
	 * @param endAdd1Day 当结束时分秒不为空时，是否再添加1天
	 * @return 如果开始日期或者结束日期为空, 返回当前日期所在的那一天一共24小时.
	 */
	public static Timestamp[] dateRange(String beginD, String endD, String beginT, String endT, boolean endAdd1Day) {
		if ((StringUtils.isEmpty(beginD) || StringUtils.isEmpty(endD))) {
			return DateUtils.oneDay(new Date());
		}
		try {
			Date beginDate = parseDate(beginD);
			Date endDate = parseDate(endD);

			Timestamp[] time = new Timestamp[2];

			// 如果时间都设置为非空,则转换为Timestamp,否则使用日期的范围.比如时间为00:00:00 - 23:59:59
			if (StringUtils.notEmpty(beginT)) {
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(beginDate);
				setCalendarTime(calendar, beginT);
				time[0] = new Timestamp(calendar.getTimeInMillis());
			} else {
				time[0] = new Timestamp(beginDate.getTime());
			}

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(endDate);
			if (StringUtils.notEmpty(endT)) {
				// The end includes the given second: 18:30:00 becomes 18:30:01, and after the 5 ms
				// subtraction below it is 18:30:00.995.
				setCalendarTime(calendar, endT);
				calendar.add(Calendar.SECOND, 1);
				if (endAdd1Day) {
					calendar.add(Calendar.DATE, 1);
				}
			} else {
				// Without an end time the range runs to the parsed end date plus one day, less 5
				// ms.
				calendar.add(Calendar.DATE, 1);
			}
			calendar.add(Calendar.MILLISECOND, -5);
			time[1] = new Timestamp(calendar.getTimeInMillis());
			return time;
		} catch (Exception e) {
		}
		// Any exception from parsing or setting times falls back to today's range, the same result
		// as empty dates.
		return DateUtils.oneDay(new Date());
	}

	private static Date parseDate(String date) {
		date = StringUtils.deleteCharacter(date, '-');
		return DateUtils.parseDate(date, new String[] { "yyyyMMdd" });
	}

	private static int[] timeField = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	/**
	 * 根据hh:mm:ss 为Calendar对象设置时分秒
	 */
	private static void setCalendarTime(Calendar calendar, String time) {
		String[] array = StringUtils.toArray(time, ':');
		for (int i = 0, len = array.length; i < len; i++) {
			String ti = array[i];
			// Position i picks hour, minute or second from timeField. An empty part leaves that
			// field as it was, and a part that is not a number sets it to 0 through toInt's
			// default.
			if (StringUtils.isEmpty(ti)) {
				continue;
			}
			int value = TypeConverter.toInt(ti, 0);
			int field = timeField[i];
			calendar.set(field, value);
		}
	}
}
