/*
 * A Struts type converter between request strings and BigDecimal. It applies to BigDecimal targets
 * and also to its supertypes such as Number or Object.
 */
package org.quademex.support.struts.converter;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.struts2.util.StrutsTypeConverter;
import org.quademex.core.util.BigDecimalUtils;

public class BigDecimalConverter extends StrutsTypeConverter {

	public Object convertFromString(Map context, String[] values, Class toClass) {
		if (toClass == BigDecimal.class || 
				toClass.isAssignableFrom(BigDecimal.class)) {

			if ((values == null) || (values.length < 1)) {
				// A missing parameter becomes zero rather than null.
				return BigDecimal.valueOf(0);
			} else {
				String val = values[0];
				// Only the first value of a multi-valued parameter is used.
				return BigDecimalUtils.valueOf(val);
			}
		}

		return super.performFallbackConversion(context, values, toClass);
	}

	@SuppressWarnings("unchecked")
	public String convertToString(Map context, Object o) {
		if (o instanceof BigDecimal) {
			BigDecimal val = (BigDecimal) o;
			// The scale is adjusted before formatting, so the text shown follows pageScale's
			// rules.
			val = BigDecimalUtils.pageScale(val);
			return BigDecimalUtils.format(val);
		}
		// Other values go through String.valueOf, so null becomes "null".
		return String.valueOf(o);
	}
}
