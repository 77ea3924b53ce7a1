/*
 * At web application startup, this listener reads the root Spring ApplicationContext from the
 * ServletContext and hands it to SpringObjectFactory. BaseAction.getContext and other code later
 * fetch the context from that factory. It can only find the context if Spring's
 * ContextLoaderListener, which stores that attribute, has already run.
 */
package org.quademex.support.spring.web.listenser;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quademex.support.spring.SpringObjectFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

/**
 * 
 * <p>
 * 初始化监听器，从ServletContext中获取Spring ApplicationContext并设置到SpringObjectFactory。
 * </p>
 * 
 */
public class InitializationListener implements ServletContextListener {

	private final static Log logger = LogFactory.getLog(InitializationListener.class);

	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		// The attribute exists only once ContextLoaderListener has started, so the order of
		// listeners in web.xml matters.
		ApplicationContext appContext = (ApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		if (appContext == null) {
			String message = "********** FATAL ERROR STARTING UP STRUTS-SPRING INTEGRATION **********\n"
					+ "Looks like the Spring listener was not configured for yintyr web app! \n"
					+ "Nothing will work until WebApplicationContextUtils returns a valid ApplicationContext.\n"
					+ "You might need to add the following to web.xml: \n"
					+ "    <listener>\n"
					+ "        <listener-class>org.springframework.web.context.ContextLoaderListener</listener-class>\n"
					+ "    </listener>";
			logger.fatal(message);
			// Startup is not aborted here; the factory is simply left without this context.
			return;
		}

		// 设置Spring Context
		SpringObjectFactory.setAppContext(appContext);
		logger.info("find Spring ApplicationContext from ServletContext successfully");
	}

	/**
	 * Nothing is released on shutdown, so the factory keeps its reference.
	 */
	public void contextDestroyed(ServletContextEvent event) {
	}
}
