/*
 * Parses, rounds and prints BigDecimal values that travel as text.
 */
package org.quademex.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * BigDecimal工具类
 * 
 */
public abstract class BigDecimalUtils {

	/**
	 * 去掉空格后解析，空字符串为0
	 * 
	 * @throws NumberFormatException 不是数字时
	 */
	public static BigDecimal valueOf(String text) {
		// Null counts as blank text, so null, "" and "  " all give zero, while " 1.5 " gives 1.5.
		String value = text == null ? "" : text.trim();
		return value.length() == 0 ? BigDecimal.ZERO : new BigDecimal(value);
	}

	/**
	 * 保留两位小数，四舍五入；null仍为null
	 */
	public static BigDecimal pageScale(BigDecimal value) {
		// Example: 2.345 becomes 2.35, 2.344 becomes 2.34 and 5 becomes 5.00.
		return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
	}

	/**
	 * 不带分组和指数的数字文本，可由{@link #valueOf(String)}读回
	 */
	public static String format(BigDecimal value) {
		// toPlainString avoids scientific notation, so 1E+3 prints as 1000.
		return value.toPlainString();
	}
}
