/*
 * Hibernate criterion that matches every row: it renders the constant condition (1=1) and binds no
 * parameters.
 */
package org.quademex.support.hibernate;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.engine.TypedValue;

/**
 * 如何选择全部记录
 * 
 */
public class AllExpression implements Criterion {
	private static final long serialVersionUID = 691204967809562594L;

	public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		// No placeholders appear in the SQL, so the bound value array must stay empty.
		return new TypedValue[0];
	}

	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		return "(1=1)";
	}

}
