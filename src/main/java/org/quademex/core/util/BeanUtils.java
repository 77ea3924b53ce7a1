/*
 * Turns a JavaBean into a name-to-value map by reading each property's getter, found through
 * Spring's property descriptors.
 */
package org.quademex.core.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.ReflectionUtils;

/**
 * JavaBean工具类
 * 
 */
public abstract class BeanUtils {

	/**
	 * 除class外所有可读属性的名称和值，每次调用的顺序相同(按属性名排序)
	 */
	public static Map<String, Object> getBeanMap(Object bean) {
		// A LinkedHashMap keeps entries in descriptor order, so callers that iterate the map see a
		// stable order.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (PropertyDescriptor descriptor : org.springframework.beans.BeanUtils.getPropertyDescriptors(bean.getClass())) {
			Method readMethod = descriptor.getReadMethod();
			// Write-only properties have no read method and are skipped, and the getClass()
			// property is dropped as well.
			if (readMethod != null && !"class".equals(descriptor.getName())) {
				map.put(descriptor.getName(), ReflectionUtils.invokeMethod(readMethod, bean));
			}
		}
		return map;
	}
}
