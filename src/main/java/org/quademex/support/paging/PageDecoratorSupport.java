/*
 * Shared base for page decorators. It looks up localized messages through an injected
 * MessageSource and builds pager URLs from the current request. buildRequestParameters yields a
 * base such as "/list?q=a" without the paging keys, and buildPageParameter and
 * buildPageSizeParameter append to that base. setMessageSource must be called before either
 * getMessage overload.
 */
package org.quademex.support.paging;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.quademex.web.ServletUtils;
import org.springframework.context.MessageSource;

/**
 * 分页生成的HTML超类
 *
 */
public abstract class PageDecoratorSupport implements PageDecorator {
	
	private MessageSource messageSource;
	
	/**
	 * 获取国际化消息
	 */
	
	protected String getMessage(String code, Locale locale) {
		// A null argument array means the message is used without placeholder substitution.
		return messageSource.getMessage(code, null, locale);
	}
	
	/**
	 * 获取国际化消息
	 */
	
	protected String getMessage(String code, Object[] args, Locale locale) {
		return messageSource.getMessage(code, args, locale);
	}
	
	/**
	 * 构造请求参数字符串
	 */
	protected String buildRequestParameters() {
		HttpServletRequest request = ServletUtils.getRequest();
		Enumeration names = request.getParameterNames();
		
		StringBuilder requestUri = new StringBuilder();
		// The '?' is always appended, so the base ends with '?' exactly when no parameters were
		// kept, which the URL builders test for.
		requestUri.append(request.getRequestURI()).append('?');
		
		int index = 0;
		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			// Existing paging values are left out so the builders can append fresh ones without
			// duplicating them.
			if (!"page.pageNo".equals(key) && !"page.pageSize".equals(key)) {
				// getParameter returns only the first value, so extra values of a repeated
				// parameter are lost.
				String value = request.getParameter(key);
				
				// index counts only the kept parameters, so the first kept one follows '?'
				// directly and later ones get '&'.
				if (index++ == 0) {
					requestUri.append(encode(key)).append('=').append(encode(value));
				} else {
					requestUri.append('&').append(encode(key)).append('=').append(encode(value));
				}
			}
		}
		return requestUri.toString();
	}
	
	/**
	 * 对参数名和参数值进行URL编码
	 */
	private static String encode(String text) {
		// Null passes through unchanged.
		if (text == null) {
			return null;
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this fallback is not
			// expected to run.
			return text;
		}
	}
	
	/**
	 * 根据传入的请求参数、页码和页面大小生成链接
	 * 
	 * @param requestParameters
	 * @param pageNumber
	 * @param pageSize
	 * @return String
	 */
	protected String buildPageParameter(String requestParameters, int pageNumber, int pageSize) {
		String params = null;
		// E.g. base "/list?" with size 20 and page 3 gives "/list?page.pageSize=20&page.pageNo=3",
		// while "/list?q=a" gives "/list?q=a&page.pageSize=20&page.pageNo=3".
		if (requestParameters.endsWith("?")) {
			params = String.format("%s%s=%s&%s=%s", requestParameters, "page.pageSize", pageSize, "page.pageNo", pageNumber);
		} else {
			params = String.format("%s&%s=%s&%s=%s", requestParameters, "page.pageSize", pageSize, "page.pageNo", pageNumber);
		}
		HttpServletResponse response = ServletUtils.getResponse();
		// encodeURL may add the session id when the session is not tracked by cookie.
		return response.encodeURL(params);
	}
	
	/**
	 * 根据传入的请求参数和页面大小生成URL，与上面的方法相对应
	 * 
	 * @param requestParameters
	 * @param pageSize
	 * @return String
	 */
	protected String buildPageSizeParameter(String requestParameters, int pageSize) {
		// Unlike buildPageParameter, this sets no page number and is not passed through encodeURL.
		if (requestParameters.endsWith("?")) {
			return String.format("%s%s=%s", requestParameters, "page.pageSize", pageSize);
		}
		return String.format("%s&%s=%s", requestParameters, "page.pageSize", pageSize);
	}

	/**
	 * 设置国际化消息
	 */
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
