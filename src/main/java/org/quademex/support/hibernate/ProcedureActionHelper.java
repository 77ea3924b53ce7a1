/*
 * Base for injected helpers that run JDBC Work through the injected GenericHibernateDao, and that
 * also inherit the paging and date helpers of Utils.
 */
package org.quademex.support.hibernate;

import org.quademex.support.command.Utils;
import org.hibernate.jdbc.Work;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 作为注入的基类，统一处理Procedure的调用方法
 * 
 */
public class ProcedureActionHelper extends Utils {
	protected GenericHibernateDao genericHibernateDao;

	/**
	 * Runs in a read-only transaction with read-uncommitted isolation and a 30-second timeout;
	 * genericHibernateDao must have been set first.
	 */
	@Transactional(isolation = Isolation.READ_UNCOMMITTED, timeout = 30, readOnly = true)
	public void callProcedure(Work work) {
		genericHibernateDao.doJdbcWork(work);
	}

	/**
	 * Spring setter 方法
	 * @param genericHibernateDao
	 */
	public void setGenericHibernateDao(GenericHibernateDao genericHibernateDao) {
		this.genericHibernateDao = genericHibernateDao;
	}
}
