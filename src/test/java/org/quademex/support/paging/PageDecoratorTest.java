/*
 * Checks that both page decorators turn a Page into paging HTML whose links keep the current
 * request's other parameters, URL-encoded and with &amp; between pairs, while page.pageNo and
 * page.pageSize come from the Page itself. startRequest installs a Struts action context holding a
 * mock GET request before each test, and endRequest clears it so the context does not reach other
 * tests. The page helper builds pages of a chosen count, and gotoPages pulls the page numbers out
 * of the goto list.
 */
package org.quademex.support.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.util.HashMap;

import org.apache.struts2.ServletActionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PageDecoratorTest {

	/**
	 * The request's 20 becomes 10 here, the size of the Page passed in, and page.pageNo comes last
	 * so that each assertion can append a page number.
	 */
	private static final String LINK = "/list?q=a%26b&amp;name=%3Cx%3E&amp;page.pageSize=10&amp;page.pageNo=";

	private final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();

	@Before
	public void startRequest() {
		messageSource.setBasename("org/quademex/support/messages");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/list");
		request.addParameter("q", "a&b");
		// The request already carries page.pageNo and page.pageSize, which the expected links must
		// replace rather than repeat.
		request.addParameter("page.pageNo", "4");
		request.addParameter("name", "<x>");
		request.addParameter("page.pageSize", "20");
		// ServletActionContext stores the request and response in the current ActionContext, so a
		// context has to be set first.
		ActionContext.setContext(new ActionContext(new HashMap<String, Object>()));
		ServletActionContext.setRequest(request);
		ServletActionContext.setResponse(new MockHttpServletResponse());
	}

	@After
	public void endRequest() {
		ActionContext.setContext(null);
	}

	/**
	 * The result count is the page count times the default page size, so page(2, 5) with size 10
	 * gives 50 results, hence "50 records".
	 */
	private static Page page(int pageNo, int pageCount) {
		Page page = new Page();
		page.setPageNo(pageNo);
		page.setResultCount(pageCount * page.getPageSize());
		return page;
	}

	/** The page numbers the goto list offers, space-separated. */
	private static String gotoPages(String html) {
		StringBuilder pages = new StringBuilder();
		// Cutting at "Go to" skips the page-size options before it, and the 6 skips ">Page ", so
		// an option ending ">Page 3" adds "3".
		for (String option : html.substring(html.indexOf("Go to")).split("</option>")) {
			if (option.contains(">Page ")) {
				pages.append(' ').append(option.substring(option.lastIndexOf(">Page ") + 6));
			}
		}
		return pages.toString().trim();
	}

	@Test
	public void defaultPagerKeepsOtherParameters() {
		DefaultPageDecorator decorator = new DefaultPageDecorator();
		decorator.setMessageSource(messageSource);
		String html = decorator.renderHtml(page(2, 5));
		// On page 2 of 5, First and Previous both link to page 1, Next to page 3 and Last to page
		// 5.
		assertTrue(html.contains("<a href=\"" + LINK + "1\">First</a>"));
		assertTrue(html.contains("<a href=\"" + LINK + "1\">Previous</a>"));
		assertTrue(html.contains("<a href=\"" + LINK + "3\">Next</a>"));
		assertTrue(html.contains("<a href=\"" + LINK + "5\">Last</a>"));
		assertTrue(html.contains("Page 2 of 5&nbsp;50 records"));
		// The page-size option links without page.pageNo and marks the current size as selected.
		assertTrue(html.contains("<option value=\"/list?q=a%26b&amp;name=%3Cx%3E&amp;page.pageSize=10\" selected>10</option>"));
		assertEquals("1 2 3 4 5", gotoPages(html));

		html = decorator.renderHtml(page(1, 30));
		// On page 1, First and Previous are expected as plain text rather than links.
		assertTrue(html.contains("&gt;&gt;&nbsp;First&nbsp;Previous&nbsp;<a href"));
		// Only the ends of the list are checked: from page 1 of 30 it runs 1 to 25, and from page
		// 98 of 100 it runs 76 to 100.
		assertTrue(gotoPages(html).matches("1 2 .* 24 25"));
		html = decorator.renderHtml(page(98, 100));
		assertTrue(gotoPages(html).matches("76 77 .* 99 100"));
	}

	@Test
	public void freeMarkerPagerRendersShippedTemplate() throws Exception {
		FreeMarkerPageDecorator decorator = new FreeMarkerPageDecorator();
		// The template directory is the one holding page.ftl on the test classpath, and
		// afterPropertiesSet is called by hand as Spring would call it.
		decorator.setDirectoryForTemplate(new File(getClass().getResource("page.ftl").toURI()).getParentFile());
		decorator.afterPropertiesSet();
		String html = decorator.renderHtml(page(2, 5));
		// The template joins links with single spaces and writes a comma before the record count,
		// where the default decorator writes &nbsp;.
		assertTrue(html.contains("<a href=\"" + LINK + "1\">First</a> <a href=\"" + LINK + "1\">Previous</a>"));
		assertTrue(html.contains("<a href=\"" + LINK + "3\">Next</a> <a href=\"" + LINK + "5\">Last</a>"));
		assertTrue(html.contains("Page 2 of 5, 50 records"));
	}
}
