/*
 * Turns a Response's numeric code into a result name: 0 gives the caller's success name, 5 gives
 * "login", and any other code gives "error" after filling in a missing message. That message comes
 * from the shared MessageSource, looked up in the current request's locale.
 */
package org.quademex.support.struts.util;

import java.util.Locale;

import org.quademex.command.Response;
import org.quademex.web.ServletUtils;
import org.springframework.context.MessageSource;

/**
 * Response工具类
 * 
 */
public class ResponseHelper {

	/**
	 * Shared by every static call. It is set only through setMessageSource, which must run before
	 * any message lookup.
	 */
	private static MessageSource messageSource;

	/**
	 * 根据返回码决定返回字符串，返回码为0默认为"success"
	 * 
	 * @param response
	 * @return
	 */
	public static String transform(Response response) {
		return transform(response, "success");
	}

	/**
	 * 根据返回码决定返回字符串，返回码为0则返回successResult
	 * 
	 * @param response
	 * @param successResult
	 * @return
	 */
	public static String transform(Response response, String successResult) {
		int code = response.getCode();
		if (code == 0) {
			return successResult;
		} else if (code == 5) {
			return "login";
		} else {
			// 获得国际化信息
			i18n(response);
			return "error";
		}
	}

	/**
	 * 用户获得当前浏览器环境的语言信息，获得国际化信息
	 * 
	 * @param response
	 */
	public static void i18n(Response response) {
		if (response == null) {
			return;
		}
		// A message that is already set is kept. For example, code 7 with no message looks up the
		// key "response.code.7".
		if (response.getMsg() == null) {
			// 获得异常编码
			int code = response.getCode();
			// 获得国际化的key
			String messageKey = "response.code." + code;
			// 获得用户的语言环境
			Locale locale = ServletUtils.getLocale();
			// 获得国际化字符串
			String msg = messageSource.getMessage(messageKey, new Object[] {},
					locale);
			// 设置国际化字符串
			response.setMsg(msg);
		}
	}

	public void setMessageSource(MessageSource messageSource) {
		// This instance setter writes the static field, so the most recent call applies to all
		// callers.
		ResponseHelper.messageSource = messageSource;
	}

}
