package org.quademex.support.hibernate;

import java.util.Collection;

import org.hibernate.criterion.Example;
import org.hibernate.type.Type;

/**
 * Property selector that picks everything except null, empty string,
 * empty collection and the {@link Number} object with value 0.
 * 
 */
public class NotNullOrEmptyOrZeroPropertySelector implements Example.PropertySelector {
	private static final long serialVersionUID = 8281541537892839380L;

	/**
	 * Null, empty strings, zero numbers and empty collections are left out; any other value,
	 * including false, is kept.
	 */
	public boolean include(Object object, String propertyName, Type type) {
		if (object == null) {
			return false;
		}
		if (object instanceof String) {
			return ((String) object).length() > 0;
		}
		if (object instanceof Number) {
			// Compared through doubleValue, so a fractional value such as 0.5 is kept.
			return ((Number) object).doubleValue() != 0;
		}

		if (object instanceof Collection) {
			return ((Collection<?>) object).size() > 0;
		}
		return true;
	}
}
