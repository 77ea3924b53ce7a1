/*
 * Extends Hibernate's SQL Server 2008 dialect so that the JDBC type codes CHAR, NCHAR, VARCHAR and
 * NVARCHAR map to Hibernate's string type, DATE maps to date and DECIMAL maps to big_decimal.
 */
package org.quademex.support.hibernate.dialect;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SQLServerDialect extends SQLServer2008Dialect {

	private static final Logger logger = LoggerFactory.getLogger(SQLServerDialect.class);

	public SQLServerDialect() {
		super();

		// The type names are read from StandardBasicTypes first. Throwable is caught, so an error
		// as well as an exception leads to the fallback below. That fallback logs the message and
		// registers the same six codes with literal type names.
		try {
			registerHibernateType(Types.CHAR, StandardBasicTypes.STRING.getName());
			registerHibernateType(Types.NVARCHAR, StandardBasicTypes.STRING.getName());
			registerHibernateType(Types.NCHAR, StandardBasicTypes.STRING.getName());
			registerHibernateType(Types.VARCHAR, StandardBasicTypes.STRING.getName());
			registerHibernateType(Types.DATE, StandardBasicTypes.DATE.getName());
			registerHibernateType(Types.DECIMAL, StandardBasicTypes.BIG_DECIMAL.getName());
		} catch (Throwable ex) {
			logger.warn(ex.getMessage());
			registerHibernateType(Types.CHAR, "string");
			registerHibernateType(Types.NVARCHAR, "string");
			registerHibernateType(Types.NCHAR, "string");
			registerHibernateType(Types.VARCHAR, "string");
			registerHibernateType(Types.DATE, "date");
			registerHibernateType(Types.DECIMAL, "big_decimal");
		}
	}

}
