/*
 * Builds the pager HTML by string concatenation. It emits first, previous, next and last links,
 * the localized page and record counts, a page-size dropdown, and a jump-to-page dropdown whose
 * options are URLs that the onChange handler navigates to. Every URL starts from
 * buildRequestParameters, gets the paging parameters appended by the superclass helpers, and is
 * HTML-escaped for the attribute. All labels come from jsp.common.page message keys in the current
 * request's locale.
 */
package org.quademex.support.paging;

import java.util.Locale;

import org.quademex.web.ServletUtils;
import org.springframework.web.util.HtmlUtils;

/**
 * 默认的分页结构
 *
 */
public class DefaultPageDecorator extends PageDecoratorSupport {

	@Override
	public String renderHtml(Page page) {
		Locale locale = ServletUtils.getLocale();
		
		// Computed once and reused for every link, so the request is scanned a single time per
		// render.
		String requestParameters = buildRequestParameters();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("<p align=\"right\">");
		
		// 页码开始和结束
		sb.append("&gt;&gt;&nbsp;");
		// On the first page, "first" and "previous" are plain text rather than links, so no link
		// to page 0 is ever produced.
		if (page.isFirstPage()) {
			sb.append(getMessage("jsp.common.page.firstPage", locale)).append("&nbsp;");
			sb.append(getMessage("jsp.common.page.previousPage", locale)).append("&nbsp;");
		} else {
			// htmlEscape turns the '&' separators into &amp; inside the href, and the browser
			// decodes them back when following the link.
			sb.append("<a href=\"").append(HtmlUtils.htmlEscape(buildPageParameter(requestParameters, 1, page.getPageSize()))).append("\">")
					.append(getMessage("jsp.common.page.firstPage", locale)).append("</a>&nbsp;");
			sb.append("<a href=\"").append(HtmlUtils.htmlEscape(buildPageParameter(requestParameters, page.getPageNo() - 1, page.getPageSize()))).append("\">")
					.append(getMessage("jsp.common.page.previousPage", locale)).append("</a>&nbsp;");
		}
		
		// On the last page, "next" and "last" are plain text, so no link past pageCount is
		// produced.
		if (page.isLastPage()) {
			sb.append(getMessage("jsp.common.page.nextPage", locale)).append("&nbsp;");
			sb.append(getMessage("jsp.common.page.lastPage", locale)).append("&nbsp;");
		} else {
			sb.append("<a href=\"").append(HtmlUtils.htmlEscape(buildPageParameter(requestParameters, page.getPageNo() + 1, page.getPageSize()))).append("\">")
					.append(getMessage("jsp.common.page.nextPage", locale)).append("</a>&nbsp;");
			sb.append("<a href=\"").append(HtmlUtils.htmlEscape(buildPageParameter(requestParameters, page.getPageCount(), page.getPageSize()))).append("\">")
					.append(getMessage("jsp.common.page.lastPage", locale)).append("</a>&nbsp;");
		}
		
		// 页码信息和总记录数
		sb.append("&nbsp;").append(getMessage("jsp.common.page.pageInfo", new Object[] {page.getPageNo(), page.getPageCount()}, locale));
		
		// The pageInfo message receives {pageNo, pageCount} and recordInfo receives {resultCount}
		// as its format arguments.
		sb.append("&nbsp;").append(getMessage("jsp.common.page.recordInfo", new Object[] {page.getResultCount()}, locale));
		sb.append("&nbsp;&nbsp;");

		// 每页显示
		sb.append("&nbsp;<select name=\"pageSize\" onChange='javascript:window.location.replace(this.options[this.selectedIndex].value);'>");

		// Offers page sizes 10, 20, 30, 40 and 50. If the current size is none of these, no option
		// is marked selected.
		for (int i = 1; i <= 5; i++) {
			int pageSize = i * 10;

			if (page.getPageSize() != pageSize) {
				// Size options use buildPageSizeParameter, which sets no page.pageNo, so changing
				// the size drops the current page number from the URL.
				sb.append("<option value=\"").append(HtmlUtils.htmlEscape(buildPageSizeParameter(requestParameters, pageSize))).append("\">")
						.append(pageSize).append("</option>");
			} else {
				sb.append("<option value=\"").append(HtmlUtils.htmlEscape(buildPageSizeParameter(requestParameters, pageSize))).append("\" selected>")
						.append(pageSize).append("</option>");
			}
		}
		sb.append("</select>").append(getMessage("jsp.common.page.pageSizeInfo", locale)).append("&nbsp;&nbsp;");

		// 转到某页，显示当前页前后各12页
		sb.append("&nbsp;").append(getMessage("jsp.common.page.goto", locale))
				.append(" <select name=\"page\" onChange='javascript:window.location.replace(this.options[this.selectedIndex].value);'>");
		
		// The window spans up to 12 pages on each side of the current page, which is at most 25
		// options.
		int start = page.getPageNo() - 12;
		int end = page.getPageNo() + 12;
		// Near the start, shift the window right. For example, pageNo 5 gives start -7, end 17;
		// end becomes 25 and start 1, and end is capped at pageCount.
		if (start <= 0) {
			end += 1 - start;
			start = 1;
			if (end > page.getPageCount()) {
				end = page.getPageCount();
			}
		}
		// Near the end, shift the window left. For example, pageNo 98 of 100 gives start 86, end
		// 110, then start 76 and end 100. With fewer than 25 pages the start stays at 1.
		if (end > page.getPageCount()) {
			start = Math.max(1, start - (end - page.getPageCount()));
			end = page.getPageCount();
		}
		// If pageCount is 0, end ends up 0 and no options are written, leaving an empty select.
		for (int i = start; i <= end; i++) {
			if (page.getPageNo() != i) {
				sb.append("<option value=\"").append(HtmlUtils.htmlEscape(buildPageParameter(requestParameters, i, page.getPageSize()))).append("\">")
						.append(getMessage("jsp.common.page.goto.index", new Object[] { i }, locale)).append("</option>");
			} else {
				sb.append("<option value=\"").append(HtmlUtils.htmlEscape(buildPageParameter(requestParameters, i, page.getPageSize()))).append("\" selected>")
						.append(getMessage("jsp.common.page.goto.index", new Object[] { i }, locale)).append("</option>");
			}
		}
		sb.append("</select>&nbsp;&nbsp;");
		sb.append("</p>");
		return sb.toString();
	}

}
