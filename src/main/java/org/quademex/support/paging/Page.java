/*
 * Holds one-based paging state. A query first sets the total count, which clamps the page number;
 * the page count and first-row offset are then derived from number, size and count.
 */
package org.quademex.support.paging;

import java.io.Serializable;

/**
 * 分页信息，页码从1开始，由请求参数page.pageNo和page.pageSize设置
 *
 */
public class Page implements Serializable {

	private static final long serialVersionUID = -2739155744524738237L;

	/**
	 * 默认每页记录数
	 */
	public static final int DEFAULT_PAGESIZE = 10;

	/**
	 * One-based; it keeps whatever value is set until setResultCount clamps it.
	 */
	private int pageNo = 1;

	private int pageSize = DEFAULT_PAGESIZE;

	private int resultCount;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getResultCount() {
		return resultCount;
	}

	/**
	 * 设置总记录数，并把页码限制在1到总页数之间，超出最后一页时显示最后一页
	 */
	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
		// Example: pageNo 9, size 3 and 4 results give 2 pages, so pageNo becomes 2; zero results
		// give 0 pages, and max keeps pageNo at 1.
		pageNo = Math.max(1, Math.min(pageNo, getPageCount()));
	}

	/**
	 * 总页数，不足一页按一页计
	 */
	public int getPageCount() {
		// Ceiling division: 5 results at size 2 give (5+1)/2 = 3; pageSize is the divisor and must
		// be positive.
		return (resultCount + pageSize - 1) / pageSize;
	}

	/**
	 * 当前页第一条记录的位置，从0开始
	 */
	public int getFirstResult() {
		// Page 2 at size 2 starts at offset 2.
		return (pageNo - 1) * pageSize;
	}

	public boolean isFirstPage() {
		return pageNo <= 1;
	}

	public boolean isLastPage() {
		// With no results the count is 0, so every page counts as the last.
		return pageNo >= getPageCount();
	}
}
