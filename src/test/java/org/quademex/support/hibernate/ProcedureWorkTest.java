/*
 * Checks ProcedureActionHelper.callProcedure using a ProcedureWork subclass and an H2 alias that
 * echoes its arguments back as one row. The work binds a null of each kind through the
 * ProcedureWork setters, then reads the row back inside the call. The tests check what each null
 * became, that the call ran read-only, and that a failing call surfaces as a DataAccessException
 * wrapping the SQLException.
 */
package org.quademex.support.hibernate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/dao-context.xml")
public class ProcedureWorkTest {

	/** The procedure behind the alias ECHO: one row of the values it was called with. */
	public static ResultSet echo(String text, Integer flag, Integer number, Long count, Date date, Timestamp time) {
		// H2 calls this static method for ECHO and passes the SQL arguments in order;
		// SimpleResultSet builds the one-row result in memory.
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("TEXT", Types.VARCHAR, 10, 0);
		rs.addColumn("FLAG", Types.INTEGER, 10, 0);
		rs.addColumn("NUMBER", Types.INTEGER, 10, 0);
		rs.addColumn("COUNT", Types.BIGINT, 19, 0);
		rs.addColumn("DATE", Types.DATE, 10, 0);
		rs.addColumn("TIME", Types.TIMESTAMP, 26, 0);
		rs.addRow(text, flag, number, count, date, time);
		return rs;
	}

	private static class EchoWork extends ProcedureWork {
		/**
		 * Six slots, one for each echoed column.
		 */
		private final Object[] row = new Object[6];
		private boolean readOnly;

		EchoWork(String procedure) {
			super(procedure);
		}

		/**
		 * Returns the index after the last bound parameter; readResult loops below the index it
		 * receives, here reading columns 1 to 6.
		 */
		protected int setParams(CallableStatement cstmt) throws SQLException {
			// As the echoed row shows, a null string is bound as an empty string.
			setString(cstmt, 1, null);
			// The Boolean cast selects the boolean overload, which binds null as 0.
			setInt(cstmt, 2, (Boolean) null);
			setInt(cstmt, 3, (Integer) null);
			setLong(cstmt, 4, null);
			setDate(cstmt, 5, null);
			setTimestamp(cstmt, 6, null);
			return 7;
		}

		protected void readResult(ResultSet rs, CallableStatement cstmt, int index) throws SQLException {
			// Recorded during the call so the test can check the transaction was read-only while
			// the procedure ran.
			readOnly = TransactionSynchronizationManager.isCurrentTransactionReadOnly();
			// The echo result has exactly one row.
			rs.next();
			for (int i = 1; i < index; i++) {
				row[i - 1] = rs.getObject(i);
			}
		}
	}

	@Autowired
	private ProcedureActionHelper helper;

	@Autowired
	private GenericHibernateDao dao;

	@Test
	public void callsProcedureInReadOnlyTransaction() {
		// Registers this class's static echo method as ECHO, and if not exists lets the statement
		// run again.
		dao.executeSql("create alias if not exists ECHO for \"" + getClass().getName() + ".echo\"");
		EchoWork work = new EchoWork("{call ECHO(?, ?, ?, ?, ?, ?)}");
		helper.callProcedure(work);
		assertTrue(work.readOnly);
		// The echoed row shows that null text arrived as an empty string and a null Boolean as 0,
		// while the other nulls stayed null.
		assertArrayEquals(new Object[] { "", 0, null, null, null, null }, work.row);
	}

	@Test
	public void failingCallRethrowsSQLException() {
		try {
			// H2 has no such procedure, so the call fails before any result is read.
			helper.callProcedure(new EchoWork("{call NO_SUCH_PROCEDURE(?)}"));
			fail();
		} catch (DataAccessException e) {
			// The root cause keeps the driver's SQLException.
			assertTrue(e.getRootCause() instanceof SQLException);
		}
	}
}
