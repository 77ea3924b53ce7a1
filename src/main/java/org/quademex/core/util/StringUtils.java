/*
 * String helpers for emptiness checks, character removal, and comma-separated round trips between
 * arrays and text, built on Guava's Splitter and Joiner.
 */
package org.quademex.core.util;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具类
 * 
 */
public abstract class StringUtils {

	/**
	 * null或""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static boolean notEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * 删除字符串中所有指定的字符
	 */
	public static String deleteCharacter(String text, char ch) {
		// Removes every occurrence, e.g. deleteCharacter("10:00:00", ':') gives "100000".
		return text.replace(String.valueOf(ch), "");
	}

	/**
	 * 按分隔符拆分，保留空的部分，如"10::30"得到"10", "", "30"
	 */
	public static String[] toArray(String text, char separator) {
		// Without omitEmptyStrings, n separators always give n+1 parts, so "" gives one empty
		// string.
		List<String> parts = Splitter.on(separator).splitToList(text);
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * 用逗号连接数组元素，null数组返回null，空数组返回""，与{@link #toList(String)}对应
	 */
	public static String toString(Object[] array) {
		// Guava's Joiner throws NullPointerException on a null element, so every element must be
		// non-null.
		return array == null ? null : Joiner.on(',').join(array);
	}

	/**
	 * 按逗号拆分{@link #toString(Object[])}生成的字符串
	 */
	public static List<String> toList(String text) {
		// Arrays.asList returns a fixed-size list: set works, but add and remove throw.
		return Arrays.asList(toArray(text, ','));
	}

	/**
	 * 显示Map的内容，数组值显示其元素
	 */
	public static String toString(Map<?, ?> map) {
		Map<Object, Object> shown = new LinkedHashMap<Object, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Arrays would otherwise print as type@hash; wrapping them as lists prints their
			// elements, e.g. {ids=[1, 2]}.
			shown.put(entry.getKey(), value instanceof Object[] ? Arrays.asList((Object[]) value) : value);
		}
		return shown.toString();
	}
}
