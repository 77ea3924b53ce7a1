/*
 * A JSP message tag that resolves a code through the tag's MessageSource, using the locale from
 * ServletUtils rather than the request's. When no message exists it renders the code itself. The
 * overridden setters keep local copies of code and arguments so that resolveMessage can read them.
 */
package org.quademex.support.spring.web.tag;

import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

import org.quademex.web.ServletUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.web.servlet.tags.MessageTag;

/**
 * 
 * <p>
 * 使用ServletUtils中的Locale解析消息的MessageTag，找不到消息时返回code
 * </p>
 * 
 */
public class SpringMessageTag extends MessageTag {

	private static final long serialVersionUID = 1548631569542746881L;

	private String code;

	private Object arguments;

	protected String resolveMessage() throws JspException, NoSuchMessageException {
		MessageSource messageSource = getMessageSource();
		if (messageSource == null) {
			throw new JspTagException("No corresponding MessageSource found");
		}
		Locale locale = ServletUtils.getLocale();
		Object[] argumentsArray = resolveArguments(arguments);
		// Passing code as the default means a missing key prints the key, e.g. "user.name" with no
		// entry renders "user.name" instead of throwing NoSuchMessageException.
		return messageSource.getMessage(code, argumentsArray, code, locale);
	}

	@Override
	public void setCode(String code) {
		// Calling super keeps the parent tag's own state in step with the local copy.
		super.setCode(code);
		this.code = code;
	}

	@Override
	public void setArguments(Object arguments) {
		super.setArguments(arguments);
		this.arguments = arguments;
	}
}
