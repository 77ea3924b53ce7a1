/*
 * This interceptor blocks unauthorised requests and, for allowed ones, post-processes the command
 * response before the result renders. Subclasses decide authorisation. The interceptor registers
 * itself as a pre-result listener, so execute runs after the action has returned. It localises the
 * response messages and can replace the result with a login or JSON result when the response
 * reports an expired session.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;

import javax.servlet.http.HttpSession;

import org.quademex.command.Response;
import org.quademex.support.struts.BaseAction;
import org.quademex.support.struts.util.ResponseHelper;
import org.quademex.web.ServletUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthorityInterceptor extends AbstractInterceptor implements PreResultListener {

	private static final long serialVersionUID = -9213299409015899176L;

	private static final Logger logger = LoggerFactory.getLogger(AuthorityInterceptor.class);

	@Override
	public void beforeResult(ActionInvocation invocation, String resultCode) {
		String result = execute(invocation, resultCode);
		// The rewritten code replaces the action's result before anything is rendered.
		invocation.setResultCode(result);
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		if (isAuthoritied()) {
			invocation.addPreResultListener(this);
			return invocation.invoke();
		}
		// The action is never invoked, and "login" must be mapped as a result.
		return "login";
	}

	protected abstract boolean isAuthoritied();

	protected String execute(ActionInvocation invocation, String resultCode) {
		int code = 0;
		Object action = invocation.getAction();

		// 处理i18n
		if (action instanceof BaseAction) {
			Response response = ((BaseAction) action).getRsp();
			if (response != null) {
				code = response.getCode();
				ResponseHelper.i18n(response);
			}
		} else {
			// Actions that do not extend BaseAction are still handled if they expose an rsp
			// property on the value stack.
			Object val = invocation.getStack().findValue("rsp");
			if (val instanceof Response) {
				Response response = (Response) val;
				if (response != null) {
					code = response.getCode();
					ResponseHelper.i18n(response);
				}
			}
		}
		// 会话过期
		if (code == 5) {

			logger.info("session expired! ");

			HttpSession httpSession = ServletUtils.getSession(false);
			// getSession(false) avoids creating a session, only a still-valid one is invalidated,
			// and errors from invalidate are ignored so the result is still rewritten.
			if (httpSession != null && ServletUtils.isSessionValid(httpSession)) {
				try {
					httpSession.invalidate();
				} catch (Exception e) {
				}
			}
			boolean json = "json".equals(resultCode);
			// JSON requests keep the json result, so the client receives the response code instead
			// of a login page.
			return json ? "json" : "login";
		}
		return resultCode;
	}
}
