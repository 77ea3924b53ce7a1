/*
 * A Struts action base class whose text lookups all go to the Spring ApplicationContext message
 * source instead of Struts resource bundles, using the locale from ServletUtils. It also carries
 * request state shared by subclasses: the finished flag for two-step forms, paging, export and
 * JSON switches, and the command Response rsp that AuthorityInterceptor reads before the result
 * renders.
 */
package org.quademex.support.struts;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.TextProvider;
import com.opensymphony.xwork2.util.TextParseUtil;
import com.opensymphony.xwork2.util.ValueStack;

import java.util.List;
import java.util.Locale;

import org.quademex.command.Response;
import org.quademex.support.command.PageResponse;
import org.quademex.support.paging.Page;
import org.quademex.support.paging.PageDecorator;
import org.quademex.support.spring.SpringObjectFactory;
import org.quademex.web.ServletUtils;
import org.springframework.context.ApplicationContext;

public class BaseAction extends ActionSupport implements TextProvider, ActionConstants {

	private static final long serialVersionUID = -1611200546489455065L;

	private static final Object[] emptyArgs = new Object[0];

	/**
	 * Read only when an action is constructed, so setDefaultReturnJson affects actions created
	 * after the call, not existing ones.
	 */
	public static boolean DEFAULT_RETURN_JSON = false;

	protected transient PageDecorator pageDecorator;

	protected boolean finished;

	private String randomCode;

	protected Page page;

	// 是否导出
	protected boolean export = false;

	// 是否返回JSON字符串
	protected boolean returnJson = DEFAULT_RETURN_JSON;

	protected Response rsp;

	@Override
	public Locale getLocale() {
		// The ServletUtils locale wins; only when it is null is the ActionContext locale used, and
		// null is returned if neither exists.
		Locale locale = ServletUtils.getLocale();
		if (locale == null) {
			ActionContext ctx = ActionContext.getContext();
			if (ctx != null) {
				return ctx.getLocale();
			}
		}
		return locale;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public String getRandomCode() {
		return randomCode;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	public boolean isReturnJson() {
		return returnJson;
	}

	public void setReturnJson(boolean returnJson) {
		this.returnJson = returnJson;
	}

	public static void setDefaultReturnJson(boolean returnJson) {
		BaseAction.DEFAULT_RETURN_JSON = returnJson;
	}

	public Response getRsp() {
		return rsp;
	}

	public void setPageDecorator(PageDecorator pageDecorator) {
		this.pageDecorator = pageDecorator;
	}
	
	public String getPageInfo() {
		// When no page was set directly, the page carried by a PageResponse is used and cached in
		// the field, so later calls skip this step.
		if (page == null && rsp instanceof PageResponse) {
			page = ((PageResponse) rsp).getPage();
		}
		if (page != null && pageDecorator != null) {
			return pageDecorator.renderHtml(page);
		}
		// Null when there is no page or no decorator, so the view gets no paging markup.
		return null;
	}

	public ApplicationContext getContext() {
		return SpringObjectFactory.getAppContext();
	}

	public String getText(String key, Object[] args, String defaultMessage) {
		// Every getText overload ends here; a missing key yields defaultMessage rather than an
		// exception.
		return getContext().getMessage(key, args, defaultMessage, getLocale());
	}

	public String getText(String key, List args, String defaultMessage) {
		if (args == null || args.size() == 0) {
			// A null or empty list becomes the shared empty array instead of a new one.
			return getText(key, emptyArgs, defaultMessage);
		}
		return getText(key, args.toArray(), defaultMessage);
	}

	public String getText(String key, Object[] args) {
		// The key doubles as the default, e.g. an unknown "btn.save" comes back as "btn.save".
		return getText(key, args, key);
	}

	@Override
	public String getText(String key) {
		return getText(key, emptyArgs, key);
	}

	@Override
	public String getText(String key, String defaultValue) {
		return getText(key, emptyArgs, defaultValue);
	}

	@Override
	public String getText(String key, String[] args) {
		return getText(key, args, key);
	}

	@Override
	public String getText(final String key, final String defaultValue, final String obj) {
		// The third argument becomes the single message argument, and defaultValue is the fallback.
		return getText(key, new Object[] { obj }, defaultValue);
	}

	@Override
	public String getText(final String key, final String defaultValue, final String[] args) {
		return getText(key, args, defaultValue);
	}

	@Override
	public String getText(String key, String defaultValue, String[] args, ValueStack stack) {
		String message = getText(key, args, defaultValue);
		// After lookup, ${...} expressions in the message text are evaluated against the given
		// value stack.
		return TextParseUtil.translateVariables(message, stack);
	}

	@Override
	public boolean hasKey(String key) {
		// 找不到消息时返回key本身
		String msg = getContext().getMessage(key, emptyArgs, key, this.getLocale());
		// Since the key is the default, a result equal to the key counts as absent, so even a real
		// entry whose text equals its own key reports false.
		return msg != null && !msg.equals(key);
	}
}
