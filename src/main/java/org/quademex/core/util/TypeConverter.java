/*
 * Converts an arbitrary object to int and falls back to a default when it cannot.
 */
package org.quademex.core.util;

/**
 * 类型转换工具类
 * 
 */
public abstract class TypeConverter {

	/**
	 * 数字取其int值，其他对象按去掉空格的文本解析，无法转换时返回默认值
	 */
	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			// Numbers are narrowed with intValue, so 2.9 gives 2 rather than the default.
			return ((Number) value).intValue();
		}
		if (value != null) {
			try {
				// Text such as " 12 " gives 12, while "1.5", "abc" or "" fall through to the
				// default.
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}
}
