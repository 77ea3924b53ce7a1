/*
 * Drives requests through Struts with real interceptors: each test puts parameters and session
 * attributes on the mock request, then run executes an action proxy for a URI, checks the result
 * name and returns the action so its recorded calls or state can be checked. The tests cover the
 * add and edit form flow, the login check and session invalidation, a one-time random code, static
 * parameters, parameter logging and the JSON default. The Spring application is started on the
 * base class's servlet context before each test and closed after it.
 */
package org.quademex.support.struts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionProxy;
import com.opensymphony.xwork2.config.entities.Parameterizable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;

import org.apache.struts2.StrutsJUnit4TestCase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quademex.command.Response;
import org.quademex.support.spring.SpringWebTest;
import org.quademex.support.struts.interceptor.AuthorityInterceptor;
import org.quademex.support.struts.interceptor.ParametersLoggingInterceptor;
import org.quademex.web.ServletUtils;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.ContextLoaderListener;

/**
 * Runs the test struts.xml through Struts' own dispatcher, inside the Spring context that the
 * application's listeners start.
 */
public class StrutsActionTest extends StrutsJUnit4TestCase<StrutsActionTest.ItemAction> {

	/** The application's action: records which of its methods ran. */
	public static class ItemAction extends AbstractCURDAction {
		private static final long serialVersionUID = 1L;
		/**
		 * Names of the methods that ran; tests compare it with one-element lists, so each run has
		 * to get a new action.
		 */
		private final List<String> calls = new ArrayList<String>();
		/**
		 * Filled from the request's "code" parameter and copied into the Response that list
		 * builds.
		 */
		private int code;
		private String name = "fig";
		private String title;

		public String list() {
			calls.add("list");
			rsp = new Response();
			rsp.setCode(code);
			// returnJson is inherited; setting the "returnJson" request parameter to true selects
			// the "json" result.
			return returnJson ? JSON : SUCCESS;
		}

		public String view() {
			calls.add("view");
			return VIEW;
		}

		public String doAdd() {
			calls.add("doAdd");
			return SUCCESS;
		}

		public String delete() {
			return SUCCESS;
		}

		public String doEdit() {
			calls.add("doEdit");
			return SUCCESS;
		}

		/**
		 * When item-add runs without "finished", only preAdd is expected to run, giving the "add"
		 * result.
		 */
		public void preAdd() {
			calls.add("preAdd");
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Because it implements Parameterizable, its static parameters arrive through setParams as a
	 * map instead of through setters, so getTitle stays null.
	 */
	public static class ParamsAction extends ItemAction implements Parameterizable {
		private static final long serialVersionUID = 1L;
		private Map<String, String> params;

		public void addParam(String name, String value) {
		}

		public void setParams(Map<String, String> params) {
			this.params = params;
		}

		public Map<String, String> getParams() {
			return params;
		}
	}

	/** The application's authority check: a user in the session. */
	public static class LoginInterceptor extends AuthorityInterceptor {
		private static final long serialVersionUID = 1L;

		/**
		 * Authorized only when the session holds a "user" attribute.
		 */
		protected boolean isAuthoritied() {
			return ServletUtils.getSession(true).getAttribute("user") != null;
		}
	}

	private ContextLoaderListener contextLoaderListener;

	@Before
	public void startSpring() {
		contextLoaderListener = SpringWebTest.startApplication(servletContext);
	}

	@After
	public void stopSpring() {
		contextLoaderListener.contextDestroyed(new ServletContextEvent(servletContext));
	}

	/**
	 * getActionProxy builds the proxy from the current mock request; execute runs the interceptors
	 * and the action method, and the result name must match.
	 */
	private ItemAction run(String uri, String result) throws Exception {
		ActionProxy proxy = getActionProxy(uri);
		assertEquals(result, proxy.execute());
		return (ItemAction) proxy.getAction();
	}

	@Test
	public void addAndEditShowFormUntilFinished() throws Exception {
		// Without "finished", add runs preAdd and edit runs view, each showing its form; with
		// finished=true, doAdd and doEdit run and return "success".
		assertEquals(Collections.singletonList("preAdd"), run("/item-add", "add").calls);
		assertEquals(Collections.singletonList("view"), run("/item-edit", "edit").calls);
		request.setParameter("finished", "true");
		assertEquals(Collections.singletonList("doAdd"), run("/item-add", "success").calls);
		assertEquals(Collections.singletonList("doEdit"), run("/item-edit", "success").calls);
	}

	@Test
	public void authorityChecksUserAndTranslatesResponse() throws Exception {
		// With no user in the session the result is "login" and no action method runs.
		assertTrue(run("/secure", "login").calls.isEmpty());
		request.getSession().setAttribute("user", "ann");
		assertEquals("Success", run("/secure", "success").getRsp().getMsg());

		MockHttpSession session = (MockHttpSession) request.getSession();
		// Code 5 with returnJson gives the "json" result with the session-expired message and
		// invalidates the session.
		request.setParameter("code", "5");
		request.setParameter("returnJson", "true");
		assertEquals("The session has expired, please log in again", run("/secure", "json").getRsp().getMsg());
		assertTrue(session.isInvalid());
		// An invalidated session cannot be reused, so a new one with the user is set; without JSON
		// the same code gives "login" and again invalidates the session.
		session = new MockHttpSession();
		session.setAttribute("user", "ann");
		request.setSession(session);
		request.setParameter("returnJson", "false");
		run("/secure", "login");
		assertTrue(session.isInvalid());
	}

	@Test
	public void randomCodeIsCheckedOnce() throws Exception {
		// With no randomCode parameter the result is "input", with the "empty" field error.
		ItemAction action = run("/code", "input");
		assertEquals("jsp.common.randomCode.empty", action.getFieldErrors().get("randomCode").get(0));
		request.getSession().setAttribute("RANDOM_CODE_SESSION_KEY", "aBc");
		// "abd" differs from the stored "aBc", so the error key is expected.
		request.setParameter("randomCode", "abd");
		assertEquals("jsp.common.randomCode.error", run("/code", "input").getFieldErrors().get("randomCode").get(0));
		request.getSession().setAttribute("RANDOM_CODE_SESSION_KEY", "aBc");
		// "ABC" passes against "aBc", so the comparison ignores case; repeating the request then
		// fails because the code is checked only once.
		request.setParameter("randomCode", "ABC");
		assertEquals(Collections.singletonList("list"), run("/code", "success").calls);
		assertTrue(run("/code", "input").calls.isEmpty());
	}

	@Test
	public void staticParametersAreSetOrHandedOver() throws Exception {
		// On /static the static title "figs" goes through the setter; on /params it arrives in the
		// map instead.
		assertEquals("figs", run("/static", "success").getTitle());
		ParamsAction action = (ParamsAction) run("/params", "success");
		assertEquals(Collections.singletonMap("title", "figs"), action.getParams());
		assertNull(action.getTitle());
	}

	@Test
	public void parametersAreLogged() throws Exception {
		final List<String> messages = new ArrayList<String>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// StrutsJUnit4TestCase sets the root logger to WARNING.
		Logger logger = Logger.getLogger(ParametersLoggingInterceptor.class.getName());
		// INFO lets the interceptor's info records reach the handler added to this logger.
		logger.setLevel(Level.INFO);
		logger.addHandler(handler);
		try {
			// A multi-valued parameter is logged with its values, as "{tag=[red, blue]}".
			request.setParameter("tag", new String[] { "red", "blue" });
			assertEquals(Collections.singletonList("list"), run("/item-list", "success").calls);
			// A newPwd value is logged masked as six asterisks, while tag is still present in the
			// same request.
			request.setParameter("newPwd", "s3cret");
			run("/item-list", "success");
		} finally {
			logger.removeHandler(handler);
			// A null level makes the logger inherit its parent's level again.
			logger.setLevel(null);
		}
		assertEquals("{tag=[red, blue]}", messages.get(0));
		assertTrue(messages.get(1).contains("newPwd=******"));
	}

	@Test
	public void requestCannotChangeTheDefaultForJson() throws Exception {
		// A "defaultReturnJson" request parameter must not switch the shared default, so list
		// still returns "success" both with the parameter and without it.
		request.setParameter("defaultReturnJson", "true");
		try {
			run("/item-list", "success");
			request.removeParameter("defaultReturnJson");
			run("/item-list", "success");
		} finally {
			// The default is static and shared, so it is reset here for the tests that follow.
			BaseAction.DEFAULT_RETURN_JSON = false;
		}
	}
}
