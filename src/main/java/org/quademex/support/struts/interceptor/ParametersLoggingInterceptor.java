/*
 * Before the action runs, this interceptor logs the request parameters.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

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

	/**
	 * A case-insensitive match anywhere in the name, so "userPassword" and "RandomCode" are both
	 * masked.
	 */
	private final static Pattern secretName = Pattern.compile("(?i).*(password|passwd|pwd|randomcode).*");

	@SuppressWarnings("unchecked")
	public String intercept(ActionInvocation invocation) throws Exception {
		Map<String, Object> params = invocation.getInvocationContext().getParameters();
		logParameters(params);
		return invocation.invoke();
	}

	protected void logParameters(Map<String, Object> params) {
		// The copy and the log line are skipped entirely when info logging is off.
		if (logger.isInfoEnabled()) {
			// Every request parameter is logged at info level; password and random code values are
			// masked.
			Map<String, Object> logged = new LinkedHashMap<String, Object>(params);
			// Masking changes only the copy, so the action still receives the real values, and the
			// LinkedHashMap keeps the original parameter order.
			for (Map.Entry<String, Object> entry : logged.entrySet()) {
				if (secretName.matcher(entry.getKey()).matches()) {
					entry.setValue("******");
				}
			}
			logger.info(StringUtils.toString(logged));
		}
	}
}
