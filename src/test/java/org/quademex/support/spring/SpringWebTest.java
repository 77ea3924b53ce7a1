/*
 * Starts the Spring web context as the test web.xml does and checks what depends on it: bean
 * lookup through SpringObjectFactory, the boolean map put into the servlet context, BaseAction's
 * message texts and page info, the mapping of response codes to Struts results, and the message
 * JSP tag. Each test gets a fresh context, which stopApplication closes. startApplication is
 * public and static so that the Struts tests start the same application.
 */
package org.quademex.support.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quademex.command.Response;
import org.quademex.support.command.PageResponse;
import org.quademex.support.paging.Page;
import org.quademex.support.paging.PageDecorator;
import org.quademex.support.spring.web.listenser.InitializationListener;
import org.quademex.support.spring.web.tag.SpringMessageTag;
import org.quademex.support.struts.BaseAction;
import org.quademex.support.struts.util.ResponseHelper;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;

public class SpringWebTest {

	private final MockServletContext servletContext = new MockServletContext();

	private ContextLoaderListener contextLoaderListener;

	/** Starts the test application as its web.xml does: Spring's listener, then InitializationListener. */
	public static ContextLoaderListener startApplication(MockServletContext servletContext) {
		// ContextLoaderListener reads this parameter to find its bean definitions on the
		// classpath.
		servletContext.addInitParameter("contextConfigLocation", "classpath:web-context.xml");
		ServletContextEvent event = new ServletContextEvent(servletContext);
		ContextLoaderListener contextLoaderListener = new ContextLoaderListener();
		// Spring's listener runs first, so the web application context exists when
		// InitializationListener runs; the second half of the first test shows the factory is left
		// without a context otherwise.
		contextLoaderListener.contextInitialized(event);
		new InitializationListener().contextInitialized(event);
		return contextLoaderListener;
	}

	@Before
	public void startApplication() {
		contextLoaderListener = startApplication(servletContext);
	}

	@After
	public void stopApplication() {
		contextLoaderListener.contextDestroyed(new ServletContextEvent(servletContext));
	}

	@Test
	public void listenerHandsSpringContextToFactory() {
		assertTrue(SpringObjectFactory.getBean("messageSource") != null);
		// The listener also stores a map from each Boolean to a message key under "g.booleanMap".
		Map<?, ?> booleanMap = (Map<?, ?>) servletContext.getAttribute("g.booleanMap");
		assertEquals("constant.boolean.true", booleanMap.get(Boolean.TRUE));
		assertEquals("constant.boolean.false", booleanMap.get(Boolean.FALSE));

		// With the factory cleared and a servlet context that holds no Spring context, the
		// listener leaves the factory empty, and getBean then throws IllegalArgumentException.
		SpringObjectFactory.setAppContext(null);
		new InitializationListener().contextInitialized(new ServletContextEvent(new MockServletContext()));
		assertNull(SpringObjectFactory.getAppContext());
		try {
			SpringObjectFactory.getBean("messageSource");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void baseActionTexts() {
		final PageResponse response = new PageResponse();
		response.setPage(new Page());
		// The instance initializer sets the protected rsp, so the action holds a PageResponse with
		// a fresh Page that getPageInfo can read.
		BaseAction action = new BaseAction() {
			{
				rsp = response;
			}
		};
		// The array and varargs overloads give the same text; an unknown key yields the default
		// when one is passed, else the key itself.
		assertEquals("7 items", action.getText("item.title", new String[] { "7" }));
		assertEquals("7 items", action.getText("item.title", "default", "7"));
		assertEquals("default", action.getText("no.such.key", "default", "7"));
		assertEquals("no.such.key", action.getText("no.such.key"));
		assertTrue(action.hasKey("item.title"));
		assertFalse(action.hasKey("no.such.key"));

		// The stub shows that getPageInfo passes the response's page to the decorator, and that a
		// new Page starts at page 1.
		action.setPageDecorator(new PageDecorator() {
			public String renderHtml(Page page) {
				return "page " + page.getPageNo();
			}
		});
		assertEquals("page 1", action.getPageInfo());
	}

	@Test
	public void responseCodesBecomeResults() {
		Response response = new Response();
		// A fresh Response maps to "success", or to the default passed in; code 5 maps to "login",
		// and code 3 maps to "error" and leaves "Item not found" as the message.
		assertEquals("success", ResponseHelper.transform(response));
		assertEquals("list", ResponseHelper.transform(response, "list"));
		response.setCode(5);
		assertEquals("login", ResponseHelper.transform(response));
		response.setCode(3);
		assertEquals("error", ResponseHelper.transform(response));
		assertEquals("Item not found", response.getMsg());
	}

	@Test
	public void messageTagRendersTextOrCode() throws Exception {
		MockPageContext pageContext = new MockPageContext(servletContext);
		SpringMessageTag tag = new SpringMessageTag();
		tag.setPageContext(pageContext);
		tag.setCode("jsp.common.page.pageInfo");
		// The arguments are one comma-separated string, so "2,5" fills both placeholders.
		tag.setArguments("2,5");
		tag.doStartTag();
		tag.doEndTag();
		// The same tag is reused; an unknown code writes the code itself, and both outputs land in
		// one response body with nothing between them.
		tag.setCode("no.such.key");
		tag.doStartTag();
		tag.doEndTag();
		assertEquals("Page 2 of 5no.such.key", ((MockHttpServletResponse) pageContext.getResponse()).getContentAsString());
	}
}
