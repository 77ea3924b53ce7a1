/*
 * A Hibernate custom type that stores a BigDecimal array as text in one VARCHAR column. On read,
 * nullSafeGet splits the column's string into items with StringUtils.toList and converts each one
 * with BigDecimalUtils.valueOf. On write, nullSafeSet turns the array back into a single string
 * with StringUtils.toString. Hibernate compares snapshots made by deepCopy using equals and
 * hashCode. The caching and merge hooks pass values through unchanged.
 */
package org.quademex.support.hibernate.usertype;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.quademex.core.util.BigDecimalUtils;
import org.quademex.core.util.CollectionUtils;
import org.quademex.core.util.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

public class StringDecimalArrayType implements UserType, Serializable {
	private static final long serialVersionUID = 3966243362861957513L;
	
	/**
	 * Declares a single VARCHAR column. sqlTypes returns this shared array rather than a copy.
	 */
	private static final int[] sqlTypes = { Types.VARCHAR };

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	public Object deepCopy(Object value) throws HibernateException {
		BigDecimal[] source = (BigDecimal[]) value;
		// A null property value is copied as an empty array, not as null.
		if (source == null) {
			return new BigDecimal[] {};
		}
		BigDecimal[] copy = new BigDecimal[source.length];
		// Only the references are copied, so the copy shares its BigDecimal elements with the
		// source; BigDecimal values cannot change.
		System.arraycopy(source, 0, copy, 0, source.length);
		return copy;
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		// Two nulls or the same array count as equal. If exactly one side is null, the next check
		// returns false.
		if (x == y)
			return true;

		if (x == null || y == null) {
			return false;
		}

		BigDecimal[] xList = (BigDecimal[]) x;
		BigDecimal[] yList = (BigDecimal[]) y;
		return CollectionUtils.equals(xList, yList);
	}

	public int hashCode(Object x) throws HibernateException {
		// Arrays.hashCode gives 0 for a null array.
		return Arrays.hashCode((BigDecimal[]) x);
	}

	public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
		// No column name, and below a null or empty column value, both yield an empty array, so
		// reads never return null.
		if (names.length < 1) {
			return new BigDecimal[] {};
		}
		String name = names[0];
		String val = rs.getString(name);

		if (StringUtils.isEmpty(val)) {
			return new BigDecimal[] {};
		}

		// Each item from the split becomes one element, in order. For example, three items give a
		// three-element array filled at indexes 0, 1 and 2.
		List<String> slist = StringUtils.toList(val);
		BigDecimal[] array = new BigDecimal[slist.size()];
		int index = 0;
		for (String s : slist) {
			array[index++] = BigDecimalUtils.valueOf(s);
		}

		return array;
	}

	public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
		BigDecimal[] list = (BigDecimal[]) value;
		String val = StringUtils.toString(list);
		st.setString(index, val);
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		// Merge keeps the original array reference; it does not copy it.
		return original;
	}

	public int[] sqlTypes() {
		return sqlTypes;
	}

	public Class returnedClass() {
		return BigDecimal[].class;
	}

}
