/*
 * Template for running a stored procedure call as Hibernate JDBC Work. execute prepares the call
 * from the constructor's text, lets the subclass bind parameters, runs it as a query and hands the
 * result set and statement to the subclass to read. A SQLException is logged with the call text
 * and rethrown, and both JDBC resources are closed in every case.
 */
package org.quademex.support.hibernate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quademex.support.jdbc.StatementUtils;
import org.hibernate.jdbc.Work;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 封装调用存储过程的操作，主要处理JDBC的各种异常与接口，减少各种重复代码编写。 该类是抽象的，
 * 实例需要实现两个抽象方法，初始化该类时需要传入存储过程的名称。
 * 
 */
public abstract class ProcedureWork extends StatementUtils implements Work {
	private static final Log logger = LogFactory.getLog(ProcedureWork.class);

	protected ProcedureWork(String procedure) {
		this.procedure = procedure;
	}

	public void execute(Connection connection) throws SQLException {
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try {
			cstmt = connection.prepareCall(procedure);
			// The int returned by setParams is passed unchanged to readResult, so both halves can
			// agree on a parameter position.
			int index = setParams(cstmt);
			rs = cstmt.executeQuery();
			readResult(rs, cstmt, index);
		} catch (SQLException e) {
			if (logger.isErrorEnabled()) {
				logger.error("exception occured during call procedure: " + procedure);
			}
			throw e;
		} finally {
			JdbcUtils.closeResultSet(rs);
			JdbcUtils.closeStatement(cstmt);
		}
	}

	/** 初始化输入参数 */
	protected abstract int setParams(CallableStatement cstmt) throws SQLException;

	/** 读取输出参数并处理 */
	protected abstract void readResult(ResultSet rs, CallableStatement cstmt, int index) throws SQLException;

	private String procedure;
}
