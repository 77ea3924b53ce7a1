/*
 * Carries paging and sorting options for a request: a Page, an ordering property name, a
 * descending flag and a paging switch that starts out on.
 */
package org.quademex.support.command;

import org.quademex.command.Request;
import org.quademex.support.paging.Page;

/**
 * 提供分页支持，请求类可继承该类
 * 
 */
public class PageRequest extends Request {
	private static final long serialVersionUID = 6212998847401351220L;

	public void setPage(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderBy() {
		return orderBy;
	}
	
	public void setDesc(boolean desc) {
		this.desc = desc;
	}

	public boolean isDesc() {
		return desc;
	}
	
	public boolean isPaging() {
		return paging;
	}

	/**
	 * 设置是否进行分页
	 * @param paging
	 */
	public void setPaging(boolean paging) {
		this.paging = paging;
		// Turning paging off resets an existing page to page 1 with Short.MAX_VALUE (32767) rows;
		// a page set afterwards is left as given.
		if (!paging && page != null) {
			page.setPageNo(1);
			page.setPageSize(Short.MAX_VALUE);
		}
	}
	
	private Page page;
	private String orderBy;
	private boolean desc = false;
	private boolean paging = true;
}
