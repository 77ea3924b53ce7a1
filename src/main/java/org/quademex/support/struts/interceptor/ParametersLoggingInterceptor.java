package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quademex.core.util.StringUtils;

/**
 * 记录参数
 * 
 */
public class ParametersLoggingInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 3896983867949000804L;

	private final static Log logger = LogFactory.getLog(ParametersLoggingInterceptor.class);

	@SuppressWarnings("unchecked")
	public String intercept(ActionInvocation invocation) throws Exception {
		Map<String, Object> params = invocation.getInvocationContext().getParameters();
		logParameters(params);
		return invocation.invoke();
	}

	protected void logParameters(Map<String, Object> params) {
		if (logger.isInfoEnabled()) {
			// Every request parameter is logged at info level, including any password or code
			// fields.
			logger.info(StringUtils.toString(params));
		}
	}
}
