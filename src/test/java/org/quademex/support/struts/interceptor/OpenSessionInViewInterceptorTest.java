/*
 * Runs OpenSessionInViewInterceptor with the Hibernate session factory and JdbcTemplate from
 * dao-context.xml. An outer invocation first calls the interceptor again with a nested invocation,
 * then saves and renames an item. It checks that the rename reaches the database only while the
 * invocation proceeds to its result, and that the session is still open afterwards. The test then
 * expects the nested call to have seen the same session, and the session to be closed and unbound
 * once the outer interception ends.
 */
package org.quademex.support.struts.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.mock.MockActionInvocation;

import java.util.HashMap;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quademex.support.hibernate.Item;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/dao-context.xml")
public class OpenSessionInViewInterceptorTest {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	private final OpenSessionInViewInterceptor interceptor = new OpenSessionInViewInterceptor();

	private final ActionContext context = new ActionContext(new HashMap<String, Object>());

	/**
	 * Index 0 holds the outer action's session, and index 1 holds the one seen inside the nested
	 * interception.
	 */
	private final Session[] sessions = new Session[2];

	/**
	 * Counts through plain JDBC, so it sees only rows Hibernate has already written.
	 */
	private int countFlushed() {
		return jdbcTemplate.queryForInt("select count(*) from Item where name = ?", "Flushed");
	}

	/** The action: a nested call, then a change that only a flush writes; the rest stands for the result. */
	private class ActionInvocation extends MockActionInvocation {
		ActionInvocation() {
			// Both invocations share one ActionContext, as nested interceptions within one request
			// would.
			setInvocationContext(context);
			setResultCode("success");
		}

		public String invoke() throws Exception {
			interceptor.intercept(new MockActionInvocation() {
				{
					setInvocationContext(context);
				}

				public String invoke() throws Exception {
					// With allowCreate false, SessionFactoryUtils returns only a session already
					// bound to the thread, so this succeeds only if the interceptor bound one.
					sessions[1] = SessionFactoryUtils.getSession(sessionFactory, false);
					return super.invoke();
				}
			});
			Session session = SessionFactoryUtils.getSession(sessionFactory, false);
			sessions[0] = session;
			Item item = new Item("Fig", "1");
			session.save(item);
			// The rename after save stays pending in the session, so no row named "Flushed" exists
			// yet.
			item.setName("Flushed");
			assertEquals(0, countFlushed());
			// Proceeding to the result writes the pending change: the count goes from 0 to 1
			// across this call.
			String result = super.invoke();
			assertEquals(1, countFlushed());
			// The nested interception has ended by now, yet it must not have closed the outer
			// session.
			assertTrue(session.isOpen());
			return result;
		}
	}

	@Test
	public void oneSessionForActionAndResult() throws Exception {
		interceptor.setSessionFactory(sessionFactory);
		// The table is emptied so that countFlushed starts from zero.
		jdbcTemplate.update("delete from Item");
		assertEquals("success", interceptor.intercept(new ActionInvocation()));
		// Both levels saw one session, which the outer interception closes and unbinds from the
		// thread at the end.
		assertSame(sessions[0], sessions[1]);
		assertFalse(sessions[0].isOpen());
		assertFalse(TransactionSynchronizationManager.hasResource(sessionFactory));
	}
}
