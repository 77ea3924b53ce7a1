/*
 * Checks that the BigDecimal and Date converters turn strings into values and values into strings,
 * including blank, partial and array input.
 */
package org.quademex.support.struts.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.Test;

public class ConverterTest {

	@Test
	public void bigDecimalBothWays() {
		BigDecimalConverter converter = new BigDecimalConverter();
		// The input is trimmed and keeps its scale of two, and an empty array gives ZERO.
		assertEquals(new BigDecimal("1.50"), converter.convertFromString(null, new String[] { " 1.50 " }, BigDecimal.class));
		assertEquals(BigDecimal.ZERO, converter.convertFromString(null, new String[0], BigDecimal.class));
		// Output has two decimals without grouping, with 1234567.005 rounding up to 1234567.01.
		assertEquals("1234567.01", converter.convertToString(null, new BigDecimal("1234567.005")));
	}

	@Test
	public void dateBothWays() {
		DateConverter converter = new DateConverter();
		Date time = new Date(Timestamp.valueOf("2020-01-02 03:04:05").getTime());
		// Both a plain string and a one-element array are accepted, and a date without a time
		// means midnight; Timestamp.valueOf reads the expected values in local time.
		assertEquals(time, converter.convertValue(null, "2020-01-02 03:04:05", Date.class));
		assertEquals(new Date(Timestamp.valueOf("2020-01-02 00:00:00").getTime()), converter.convertValue(null, new String[] { "2020-01-02" }, Date.class));
		// A partial time or an empty string gives null.
		assertNull(converter.convertValue(null, "2020-01-02 03", Date.class));
		assertNull(converter.convertValue(null, "", Date.class));
		assertEquals("2020-01-02 03:04:05", converter.convertValue(null, time, String.class));
	}
}
