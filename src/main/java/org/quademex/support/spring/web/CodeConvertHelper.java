/*
 * Publishes lookup maps as servlet-context attributes. initialize reflectively calls every public
 * no-argument method on this object whose name ends in "Map". Each such method stores an immutable
 * map through contextAttr, as booleanMap does under "g.booleanMap". setServletContext must be
 * called before initialize, because contextAttr writes to that context.
 */
package org.quademex.support.spring.web;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Method;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ServletContextAware;

public class CodeConvertHelper implements ServletContextAware {

	/**
     * Log for this class.
     */
    private static final Log logger = LogFactory.getLog(CodeConvertHelper.class);

    /**
     * Servlet Context.
     */
    private ServletContext servletContext;

    /**
     * 是否初始化
     */
    private boolean initialized = false;
    
    /**
     * 单实例.
     */
    protected static CodeConvertHelper instance = new CodeConvertHelper();

    /**
     * @return CodeConvertHelper 取得单一实例.
     */
    public static CodeConvertHelper getInstance() {
        return instance;
    }

    /**
     * @param servletContext 注入Servlet Context
     */
    public void setServletContext(ServletContext servletContext) {
    	this.servletContext = servletContext;
    }
  
    /**
     * 初始化各个Map.
     * 调用所有以Map结尾的无参方法, 如:booleanMap
     */
    public void initialize() {
        // The flag makes initialize run its work once per object.
        if (this.initialized) {
        	return;
        }

        synchronized (this) {
        	// Set before any map method runs, so a map method that failed is not retried on a
        	// later call.
        	this.initialized = true;

            // 调用所有以Map结尾的无参公共方法
            Method[] methods = instance.getClass().getMethods();

            for (Method m : methods) {
                String name = m.getName();
                // getMethods returns only public methods, including inherited ones, so protected
                // helpers such as contextAttr are never picked up.
                Class[] params = m.getParameterTypes();
                boolean include = name.endsWith("Map") && params.length == 0;

                if (include) {
                    if (logger.isInfoEnabled()) {
                        logger.info("invoke create map: " + name);
                    }

                    try {
                        // A map method that throws is logged, and the loop moves on to the
                        // remaining methods.
                        m.invoke(this);
                    } catch (Exception e) {
                        if (logger.isErrorEnabled()) {
                            logger.error("get map error!", e);
                        }
                    }
                }
            }
            
        }
        
    }
    
    /**
     * 设置到ServletContext中.
     * @param key key
     * @param value value
     */
    protected void contextAttr(String key, Object value) {
    	// Throws NullPointerException if setServletContext has not been called.
    	servletContext.setAttribute(key, value);
    }
    
    public void booleanMap() {
    	// The map values are message keys, not display text, so pages must resolve them through
    	// the message source.
    	contextAttr("g.booleanMap", new ImmutableMap.Builder<Boolean, String>()
			.put(Boolean.TRUE, "constant.boolean.true")
			.put(Boolean.FALSE, "constant.boolean.false")
			.build());
    }
}
