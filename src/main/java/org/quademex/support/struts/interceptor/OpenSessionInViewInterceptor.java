/*
 * This interceptor keeps a Hibernate Session bound to the thread for the whole action invocation,
 * including result rendering. intercept calls before, invokes the action, and then calls after in
 * a finally block, while beforeResult flushes between the action and the view. A counter in the
 * ActionContext under PARTICIPATE_KEY lets an invocation that finds a session already bound, or
 * deferred close already active, join in without closing it. With singleSession false, deferred
 * close is used instead of one bound session.
 */
package org.quademex.support.struts.interceptor;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateAccessor;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 在整个Action调用及结果渲染期间保持Hibernate Session打开
 */
public class OpenSessionInViewInterceptor extends HibernateAccessor implements Interceptor, PreResultListener {

	private static final long serialVersionUID = -4133665059023964484L;

	private static final String PARTICIPATE_KEY = OpenSessionInViewInterceptor.class.getName() + ".participate";

	private boolean singleSession = true;

	public OpenSessionInViewInterceptor() {
		// The flush mode read later by applyFlushMode and flushIfNecessary; HibernateAccessor's
		// setters can change it.
		setFlushMode(FLUSH_AUTO);
	}

	@Override
	public String intercept(ActionInvocation invocation) throws Exception {
		// Registered before invoking, so post runs after the action and before the result renders.
		invocation.addPreResultListener(this);
		String result = null;
		before(invocation);
		try {
			result = invocation.invoke();
		} finally {
			// after runs even when the action throws, so the counter is undone or the session
			// closed in every case.
			after(invocation, result);
		}
		return result;
	}

	@Override
	public void beforeResult(ActionInvocation invocation, String resultCode) {
		post(invocation, resultCode);
	}

	@Override
	public void init() {

	}

	@Override
	public void destroy() {

	}

	protected void before(ActionInvocation invocation) {
		// A session or deferred close already exists, so this invocation only participates and
		// must not close it.
		if ((isSingleSession() && TransactionSynchronizationManager.hasResource(getSessionFactory())) || SessionFactoryUtils.isDeferredCloseActive(getSessionFactory())) {
			ActionContext actionContext = invocation.getInvocationContext();

			Integer count = (Integer) actionContext.get(PARTICIPATE_KEY);
			int newCount;
			if (count != null) {
				// Trace: an outer invocation opens and binds a session and stores no counter; a
				// nested one finds it bound and stores 1; the nested after clears it to null; the
				// outer after then sees null and closes the session.
				newCount = count.intValue() + 1;
			} else {
				newCount = 1;
			}
			actionContext.put(PARTICIPATE_KEY, newCount);
		} else {
			if (isSingleSession()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Opening single Hibernate Session in OpenSessionInViewInterceptor");
				}
				// Open single session, to be bound to the entire request.
				Session session = SessionFactoryUtils.getSession(getSessionFactory(), getEntityInterceptor(), getJdbcExceptionTranslator());
				applyFlushMode(session, false);
				// Binding makes this session the one SessionFactoryUtils returns for the session
				// factory on this thread for the rest of the invocation.
				TransactionSynchronizationManager.bindResource(getSessionFactory(), new SessionHolder(session));
			} else {
				// Deferred close
				SessionFactoryUtils.initDeferredClose(getSessionFactory());
			}
		}
	}

	protected void post(ActionInvocation invocation, String result) {
		if (isSingleSession()) {
			SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.getResource(getSessionFactory());
			if (sessionHolder == null) {
				// Nothing to flush when no session is bound.
				return;
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Flushing single Hibernate Session in OpenSessionInViewInterceptor");
			}
			try {
				flushIfNecessary(sessionHolder.getSession(), false);
			} catch (HibernateException ex) {
				// Rethrown as Spring's DataAccessException hierarchy.
				throw convertHibernateAccessException(ex);
			}
		}
	}

	protected void after(ActionInvocation invocation, String result) {
		ActionContext actionContext = invocation.getInvocationContext();

		Integer count = (Integer) actionContext.get(PARTICIPATE_KEY);

		if (count != null) {
			if (count.intValue() > 1) {
				int newCount = count.intValue() - 1;
				actionContext.put(PARTICIPATE_KEY, newCount);
			} else {
				// Null rather than 0 is stored, so the next check treats the remaining invocation
				// as the owner.
				actionContext.put(PARTICIPATE_KEY, null);
			}
		} else {
			if (isSingleSession()) {
				// Unbinding first means the thread no longer holds the session once it is closed.
				SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.unbindResource(getSessionFactory());
				if (logger.isDebugEnabled()) {
					logger.debug("Closing single Hibernate Session in OpenSessionInViewInterceptor");
				}
				SessionFactoryUtils.closeSession(sessionHolder.getSession());
			} else {
				SessionFactoryUtils.processDeferredClose(getSessionFactory());
			}
		}
	}

	public boolean isSingleSession() {
		return this.singleSession;
	}

	public void setSingleSession(boolean singleSession) {
		this.singleSession = singleSession;
	}
}
