/*
 * This interceptor applies the static param values from the action's configuration before the
 * action runs. A Parameterizable action receives the whole map. Any other action gets each value
 * set as a property through the value stack, with OGNL reflection flags switched on for the
 * duration and restored afterwards. When parse is enabled, string values first go through
 * TextParseUtil, so ${...} expressions are evaluated.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.config.entities.Parameterizable;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.opensymphony.xwork2.util.TextParseUtil;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.reflection.ReflectionContextState;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @see com.opensymphony.xwork2.interceptor.StaticParametersInterceptor
 */
public class StaticParametersInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 4161819948171661790L;

	private static final Log logger = LogFactory.getLog(StaticParametersInterceptor.class);

	private boolean parse;

	@SuppressWarnings("unchecked")
	public String intercept(ActionInvocation invocation) throws Exception {
		Map parameters = invocation.getProxy().getConfig().getParams();
		if (parameters == null) {
			// With no configured parameters the action runs directly.
			return invocation.invoke();
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Setting static parameters " + parameters);
		}

		Object action = invocation.getAction();

		if (action instanceof Parameterizable) {
			((Parameterizable) action).setParams(parameters);
		} else {
			ActionContext ctx = ActionContext.getContext();
			Map contextMap = ctx.getContextMap();

			// The previous flag values are saved so the finally block can restore them for later
			// interceptors.
			boolean isCreatingNullObjects = ReflectionContextState.isCreatingNullObjects(contextMap);
			boolean isDenyMethodExecution = ReflectionContextState.isDenyMethodExecution(contextMap);
			boolean isReportingConversionErrors = ReflectionContextState.isReportingConversionErrors(contextMap);

			try {
				// Null objects along a property path are created, e.g. "user.name" builds user
				// when it is null.
				ReflectionContextState.setCreatingNullObjects(contextMap, true);
				// Method calls in expressions are refused while values are being set.
				ReflectionContextState.setDenyMethodExecution(contextMap, true);
				// Conversion failures are recorded instead of passing silently.
				ReflectionContextState.setReportingConversionErrors(contextMap, true);

				ValueStack stack = ctx.getValueStack();
				Iterator iterator = parameters.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					Object val = entry.getValue();
					if (parse && val instanceof String) {
						val = TextParseUtil.translateVariables((String) val, stack);
					}
					// The value is set against the stack, so each key names a property path
					// resolved through it.
					stack.setValue(entry.getKey().toString(), val);
				}
			} finally {
				ReflectionContextState.setCreatingNullObjects(contextMap, isCreatingNullObjects);
				ReflectionContextState.setDenyMethodExecution(contextMap, isDenyMethodExecution);
				ReflectionContextState.setReportingConversionErrors(contextMap, isReportingConversionErrors);
			}
		}
		return invocation.invoke();
	}

	public void setParse(String value) {
		// Any text other than "true", ignoring case, turns parsing off, and Boolean.valueOf(null)
		// gives false.
		parse = Boolean.valueOf(value);
	}
}
