/*
 * Compares arrays element by element by delegating to Arrays.equals, where two null arrays count
 * as equal.
 */
package org.quademex.core.util;

import java.util.Arrays;

/**
 * 集合工具类
 * 
 */
public abstract class CollectionUtils {

	/**
	 * 逐个元素比较两个数组
	 */
	public static boolean equals(Object[] a, Object[] b) {
		return Arrays.equals(a, b);
	}
}
