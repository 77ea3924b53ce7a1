/*
 * Reaches the current HTTP request, response, locale and session through Struts' thread-bound
 * ActionContext. The locale and session helpers build on getRequest, so each of them returns null
 * outside an action instead of failing.
 */
package org.quademex.web;

import com.opensymphony.xwork2.ActionContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

/**
 * 取得当前请求的Servlet对象，由Struts的ServletActionContext提供；没有ActionContext时返回null
 * 
 */
public abstract class ServletUtils {

	public static HttpServletRequest getRequest() {
		// The context check comes first, so ServletActionContext is never asked when no
		// ActionContext is bound to this thread.
		return ActionContext.getContext() == null ? null : ServletActionContext.getRequest();
	}

	public static HttpServletResponse getResponse() {
		return ActionContext.getContext() == null ? null : ServletActionContext.getResponse();
	}

	/**
	 * 当前请求的Locale
	 */
	public static Locale getLocale() {
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getLocale();
	}

	public static HttpSession getSession(boolean create) {
		HttpServletRequest request = getRequest();
		// With create false, no session is started, and null comes back if none exists.
		return request == null ? null : request.getSession(create);
	}

	/**
	 * 会话已失效时返回false
	 */
	public static boolean isSessionValid(HttpSession session) {
		try {
			// The servlet API throws IllegalStateException from getCreationTime once a session is
			// invalidated, which makes it a cheap probe.
			session.getCreationTime();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}
}
