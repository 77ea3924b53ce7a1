/*
 * Response that returns the Page used by a query, so the caller gets page number, size and total
 * count alongside the code and message.
 */
package org.quademex.support.command;

import org.quademex.command.Response;
import org.quademex.support.paging.Page;

/**
 * 带分页信息的响应
 * 
 */
public class PageResponse extends Response {
	private static final long serialVersionUID = -3215370387315716020L;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	private Page page;
}
