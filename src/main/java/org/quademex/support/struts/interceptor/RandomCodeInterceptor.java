/*
 * This interceptor checks a submitted verification code against the one stored in the session
 * before the action runs. Only actions that implement ValidationAware are checked; others pass
 * straight through. On an empty or wrong code it adds a field error under the parameter name and
 * returns "input" without invoking the action.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.ValidationAware;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;
import org.quademex.core.util.StringUtils;

/**
 * 
 * 检查随机码
 * 
 */
public class RandomCodeInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = -8488352871221527318L;

	private static final String defaultSessionKey = "RANDOM_CODE_SESSION_KEY";

	private static final String defaultParameterName = "randomCode";

	// 参数名称
	private String parameterName = defaultParameterName;

	// 存放在Session中的随机码key
	private String sessionKey = defaultSessionKey;

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		Object action = invocation.getAction();
		if (action instanceof ValidationAware) {
			ValidationAware validationAction = (ValidationAware) action;
			HttpServletRequest request = ServletActionContext.getRequest();
			String input = request.getParameter(parameterName);
			if (StringUtils.isEmpty(input)) {
				validationAction.addFieldError(parameterName, "jsp.common.randomCode.empty");
				return "input";
			}

			// getSession() creates a session if none exists; such a session holds no code, so
			// validation fails.
			if (!validate(input, request.getSession())) {
				validationAction.addFieldError(parameterName, "jsp.common.randomCode.error");
				return "input";
			}
		}
		return invocation.invoke();
	}

	private boolean validate(String input, HttpSession session) {
		String randomCode = (String) session.getAttribute(sessionKey);
		// Removed on every check, whether it matched or not, so each code works once and a wrong
		// guess needs a newly issued code.
		session.removeAttribute(sessionKey);
		// Case is ignored, e.g. "aB3d" matches "AB3D", and a missing stored code gives false.
		return input.equalsIgnoreCase(randomCode);
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
