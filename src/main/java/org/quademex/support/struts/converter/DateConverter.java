/*
 * An OGNL converter that turns request strings into Date, using a date-time pattern and a
 * date-only pattern, and turns Date back into text through DateUtils. Values already of the target
 * type pass through unchanged. Unparseable text yields null with a warning rather than a
 * conversion error.
 */
package org.quademex.support.struts.converter;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.Map;

import ognl.DefaultTypeConverter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quademex.core.util.DateUtils;
import org.quademex.core.util.StringUtils;

/**
 * 
 * <p>
 * 用来把从request中获取的String转换为Date类型，支持的格式见{@link #datePatterns}。
 * </p>
 * 
 */
public class DateConverter extends DefaultTypeConverter {

	private static final Log logger = LogFactory.getLog(DateConverter.class);

	private static final String[] datePatterns = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	@SuppressWarnings("unchecked")
	public Object convertValue(Map context, Object value, Class toType) {
		// Covers null and values that need no conversion, e.g. a Date bound to a Date field.
		if (value == null || toType.isAssignableFrom(value.getClass())) {
			return value;
		}
		if (toType == String.class) {
			return doConvertToString(context, value);
		} else if (Date.class.isAssignableFrom(toType)) {
			return doConvertToDate(context, value, toType);
		}
		// Any target other than String or a Date type gets null.
		return null;
	}

	protected Object doConvertToDate(Map context, Object value, Class toType) {
		if (value == null) {
			return null;
		}
		Date result = null;
		if (Date.class.isAssignableFrom(value.getClass())) {
			result = (Date) value;
		} else if (value instanceof String) {
			String str = (String) value;
			// Blank strings give null without an attempt to parse.
			if (StringUtils.notEmpty(str)) {
				try {
					result = DateUtils.parseDate(str, datePatterns);
				} catch (Exception e) {
					if(logger.isWarnEnabled()) {
						// The exception is swallowed, so the field ends up null and the request
						// continues.
						logger.warn("can not convert str [" + str + "] to Date");
					}
				}
			}
		} else if (value.getClass().isArray() && Array.getLength(value) == 1) {
			// Request parameters arrive as String arrays; a one-element array is unwrapped and
			// converted again, while longer arrays fall through to null.
			return doConvertToDate(context, Array.get(value, 0), toType);
		}
		return result;
	}

	protected String doConvertToString(Map context, Object value) {
		if (value instanceof Date) {
			return DateUtils.formatDate((Date) value);
		}
		// Non-Date values give null.
		return null;
	}
}
