/*
 * Static holder that lets non-Spring code fetch beans by name. setAppContext must be called before
 * getBean.
 */
package org.quademex.support.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

/**
 * Spring bean 获取工厂类
 *
 */
public class SpringObjectFactory {

	private static ApplicationContext appContext; // Spring应用上下文环境

	/**
	 * 从BeanFactory中获取object实例
	 * 
	 * @param beanName
	 * @return Object
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Object> T getBean(String beanName) {
		// Fails with IllegalArgumentException if no context was set, or if the name is blank.
		Assert.notNull(appContext, "BeanObjectFactory未初始化");
		Assert.hasText(beanName, "传入BeanName不能为空!");
		// The unchecked cast means a wrong expected type fails with ClassCastException at the
		// caller's assignment.
		return (T) appContext.getBean(beanName);
	}

	/**
	 * 获取Spring应用上下文环境
	 * 
	 * @return ApplicationContext
	 */
	public static ApplicationContext getAppContext() {
		return appContext;
	}

	/**
	 * 设置spring上下文环境
	 * 
	 * @param appContext
	 */
	public static void setAppContext(ApplicationContext appContext) {
		SpringObjectFactory.appContext = appContext;
	}

}
