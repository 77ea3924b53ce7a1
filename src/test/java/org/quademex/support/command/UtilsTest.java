/*
 * Pins the behaviour of Utils.dateRange and Utils.getPage: how dates and times combine into a
 * timestamp range, the fallback to today, and how turning paging off reshapes the Page.
 */
package org.quademex.support.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;
import org.quademex.core.util.DateUtils;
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
		// The single date wins over beginDate and gives that whole day, from midnight to
		// 23:59:59.995.
		assertRange("2020-01-31 00:00:00", "2020-01-31 23:59:59.995", Utils.dateRange(request));
	}

	@Test
	public void dateRangeWithDatesAndTimes() {
		// The compact end date 20200102 is accepted, and the empty middle field of 08::15 counts
		// as zero minutes.
		assertRange("2020-01-01 08:00:15", "2020-01-02 10:00:00.995", Utils.dateRange("2020-01-01", "20200102", "08::15", "10:00:00"));
		// With the trailing true flag, the end lands one day after the given end date, and a null
		// begin time means midnight.
		assertRange("2020-01-01 00:00:00", "2020-01-03 10:00:00.995", Utils.dateRange("2020-01-01", "2020-01-02", null, "10:00:00", true));
		// Empty times span the whole range, from the first midnight to 23:59:59.995 of the end
		// day.
		assertRange("2020-01-01 00:00:00", "2020-01-02 23:59:59.995", Utils.dateRange("2020-01-01", "2020-01-02", "", ""));
	}

	@Test
	public void dateRangeWithMissingOrBadDateIsToday() {
		// The single-date test above checks oneDay's own bounds.
		Timestamp[] today = DateUtils.oneDay(new Date());
		DateRangeRequest request = new DateRangeRequest();
		request.setBeginDate("2020-01-01");
		assertArrayEquals(today, Utils.dateRange(request));
		// Month 13 fails strict parsing, so the range falls back to today even though an end date
		// is given.
		assertArrayEquals(today, Utils.dateRange("2020-13-45", "2020-01-02", null, null));
	}

	@Test
	public void pagingOffGivesOnePageOfAllRows() {
		// Utils is instantiated through an empty anonymous subclass so its instance method getPage
		// can be called.
		Utils utils = new Utils() {
		};
		PageRequest request = new PageRequest();
		Page page = utils.getPage(request);
		assertEquals(1, page.getPageNo());
		assertEquals(Page.DEFAULT_PAGESIZE, page.getPageSize());
		// getPage hands back a fresh default Page without storing it on the request.
		assertNull(request.getPage());

		page.setPageNo(3);
		request.setPage(page);
		// Turning paging off on a request that already holds a page resets that same page in place
		// to page 1 with Short.MAX_VALUE rows.
		request.setPaging(false);
		assertEquals(1, page.getPageNo());
		assertEquals(Short.MAX_VALUE, page.getPageSize());

		request = new PageRequest();
		request.setPaging(false);
		// With no page set, getPage still yields the Short.MAX_VALUE size once paging is off.
		assertEquals(Short.MAX_VALUE, utils.getPage(request).getPageSize());
	}
}
