/*
 * Static helpers that bind values which may be null to PreparedStatement parameters. The int,
 * long, date and timestamp setters pick either the typed setter or setNull with the matching
 * java.sql.Types code. The string and Boolean setters bind a default value instead of NULL.
 * wrapDate and wrapTimestamp convert a java.util.Date into its JDBC subclass, and setDate and
 * setTimestamp use them.
 */
package org.quademex.support.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public abstract class StatementUtils {

	public static void setString(PreparedStatement ps, int index, String val) throws SQLException {
		// A null string is bound as "", so the column receives an empty string, not SQL NULL.
		String value = val != null ? val : "";
		ps.setString(index, value);
	}

	public static void setInt(PreparedStatement ps, int index, Integer val) throws SQLException {
		if (val != null) {
			ps.setInt(index, val.intValue());
		} else {
			ps.setNull(index, Types.INTEGER);
		}
	}

	public static void setInt(PreparedStatement ps, int index, Boolean bool) throws SQLException {
		// A Boolean is stored as an int. true binds 1, and both false and null bind 0, so a read
		// cannot tell a missing value from false.
		int val = (bool != null) ? (bool ? 1 : 0) : 0;
		ps.setInt(index, val);
	}

	public static void setLong(PreparedStatement ps, int index, Long val) throws SQLException {
		if (val != null) {
			ps.setLong(index, val.longValue());
		} else {
			ps.setNull(index, Types.BIGINT);
		}
	}

	public static void setDate(PreparedStatement ps, int index, Date val) throws SQLException {
		java.sql.Date date = wrapDate(val);

		if (date != null) {
			ps.setDate(index, date);
		} else {
			ps.setNull(index, Types.DATE);
		}
	}

	public static void setTimestamp(PreparedStatement ps, int index, Date val) throws SQLException {
		Timestamp timestamp = wrapTimestamp(val);

		if (timestamp != null) {
			ps.setTimestamp(index, timestamp);
		} else {
			ps.setNull(index, Types.TIMESTAMP);
		}
	}

	public static Timestamp wrapTimestamp(Date date) {
		// An existing Timestamp is returned as is, keeping its nanoseconds. Any other Date is
		// rebuilt from its millisecond time.
		if (date instanceof Timestamp) {
			return (Timestamp) date;
		} else if (date != null) {
			return new Timestamp(date.getTime());
		} else {
			return null;
		}
	}

	public static java.sql.Date wrapDate(Date date) {
		// An existing java.sql.Date is returned as is. Any other Date is rebuilt from getTime(),
		// the full milliseconds, time of day included.
		if (date instanceof java.sql.Date) {
			return (java.sql.Date) date;
		} else if (date != null) {
			return new java.sql.Date(date.getTime());
		} else {
			return null;
		}
	}

}
