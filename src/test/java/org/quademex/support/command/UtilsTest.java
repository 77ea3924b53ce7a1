package org.quademex.support.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.quademex.support.paging.Page;

public class UtilsTest {

	private static void assertRange(String begin, String end, Timestamp[] range) {
		assertEquals(Timestamp.valueOf(begin), range[0]);
		assertEquals(Timestamp.valueOf(end), range[1]);
	}

	@Test
	public void dateRangeOfOneDateIsThatWholeDay() {
		DateRangeRequest request = new DateRangeRequest();
		request.setDate("2020-01-31");
		request.setBeginDate("2019-01-01");
		assertRange("2020-01-31 00:00:00", "2020-01-31 23:59:59.995", Utils.dateRange(request));
	}

	@Test
	public void dateRangeWithDatesAndTimes() {
		assertRange("2020-01-01 08:00:15", "2020-01-02 10:00:00.995", Utils.dateRange("2020-01-01", "20200102", "08::15", "10:00:00"));
		assertRange("2020-01-01 00:00:00", "2020-01-03 10:00:00.995", Utils.dateRange("2020-01-01", "2020-01-02", null, "10:00:00", true));
		assertRange("2020-01-01 00:00:00", "2020-01-02 23:59:59.995", Utils.dateRange("2020-01-01", "2020-01-02", "", ""));
	}

	@Test
	public void dateRangeWithMissingOrBadDateIsToday() {
		Calendar today = new GregorianCalendar();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Timestamp midnight = new Timestamp(today.getTimeInMillis());
		today.add(Calendar.DATE, 1);
		Timestamp end = new Timestamp(today.getTimeInMillis() - 5);

		DateRangeRequest request = new DateRangeRequest();
		request.setBeginDate("2020-01-01");
		Timestamp[] range = Utils.dateRange(request);
		assertEquals(midnight, range[0]);
		assertEquals(end, range[1]);
		range = Utils.dateRange("2020-13-45", "2020-01-02", null, null);
		assertEquals(midnight, range[0]);
		assertEquals(end, range[1]);
	}

	@Test
	public void pagingOffGivesOnePageOfAllRows() {
		Utils utils = new Utils() {
		};
		PageRequest request = new PageRequest();
		Page page = utils.getPage(request);
		assertEquals(1, page.getPageNo());
		assertEquals(Page.DEFAULT_PAGESIZE, page.getPageSize());
		assertNull(request.getPage());

		page.setPageNo(3);
		request.setPage(page);
		request.setPaging(false);
		assertEquals(1, page.getPageNo());
		assertEquals(Short.MAX_VALUE, page.getPageSize());

		request = new PageRequest();
		request.setPaging(false);
		assertEquals(Short.MAX_VALUE, utils.getPage(request).getPageSize());
	}
}
