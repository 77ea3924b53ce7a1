/*
 * Provides a generic Hibernate data-access base class. Its methods either forward to a Spring
 * HibernateTemplate or build HQL, Criteria or native SQL queries inside HibernateCallback objects
 * that the template runs. The entity type is resolved once in initDao from a subclass's generic
 * type argument and kept in entityClass; overloads without an entity name fall back to that
 * class's name. initDao must run before any other method, since every public operation goes
 * through the hibernateTemplate field it fills. Query helpers apply the template's settings
 * through prepareQuery or prepareCriteria, and paging methods run a count first, store it on the
 * Page, then fetch one page.
 */
package org.quademex.support.hibernate;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.quademex.support.paging.Page;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.type.LongType;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * T is the entity type returned by findById, merge and the uniqueResult family; those results are
 * cast to T unchecked, so a query naming some other entity fails only where the caller stores the
 * value as T.
 */
public class DaoSupport<T> extends HibernateDaoSupport {

	/**
	 * Copy of the inherited template, captured in initDao; until that runs it is null and every
	 * public method here would fail with a NullPointerException.
	 */
	private HibernateTemplate hibernateTemplate;

	/**
	 * Entity type found by initDao from a single generic type argument; overloads without an
	 * entity name use its getName(), and the native SQL helpers map rows to it or, when it is
	 * null, to Maps.
	 */
	protected Class entityClass;

	/**
	 * Unlike save, persist returns no identifier to the caller.
	 */
	public void persist(Object entity) {
		hibernateTemplate.persist(entity);
	}

	public void persist(String entityName, Object entity) {
		hibernateTemplate.persist(entityName, entity);
	}

	/**
	 * Returns the generated or assigned identifier that Hibernate's save produces.
	 */
	public Serializable save(Object transientInstance) {
		return hibernateTemplate.save(transientInstance);
	}

	public Serializable save(String entityName, Object entity) {
		return hibernateTemplate.save(entityName, entity);
	}

	/**
	 * update reattaches a detached instance to the current session; the row is written when the
	 * session flushes.
	 */
	public void update(Object persistentEntity) {
		hibernateTemplate.update(persistentEntity);
	}

	public void update(Object persistentEntity, LockMode lockMode) {
		hibernateTemplate.update(persistentEntity, lockMode);
	}

	public void update(String entityName, Object persistentEntity) {
		hibernateTemplate.update(entityName, persistentEntity);
	}

	public void update(String entityName, Object persistentEntity,
			LockMode lockMode) {
		hibernateTemplate.update(entityName, persistentEntity, lockMode);
	}

	public void saveOrUpdate(Object entity) {
		hibernateTemplate.saveOrUpdate(entity);
	}

	public void saveOrUpdate(String entityName, Object entity) {
		hibernateTemplate.saveOrUpdate(entityName, entity);
	}

	public void saveOrUpdateAll(Collection<Object> entities) {
		hibernateTemplate.saveOrUpdateAll(entities);
	}

	public void delete(Object persistentEntity) {
		hibernateTemplate.delete(persistentEntity);
	}

	public void delete(Object persistentEntity, LockMode lockMode) {
		hibernateTemplate.delete(persistentEntity, lockMode);
	}

	public void delete(String entityName, Object persistentEntity) {
		hibernateTemplate.delete(entityName, persistentEntity);
	}

	public void delete(String entityName, Object persistentEntity,
			LockMode lockMode) {
		hibernateTemplate.delete(entityName, persistentEntity, lockMode);
	}

	public void deleteAll(Collection<Object> persistentEntities) {
		hibernateTemplate.deleteAll(persistentEntities);
	}

	/**
	 * merge copies the state of the given instance onto the session's managed copy and returns
	 * that copy; the argument itself stays detached, so callers must keep using the returned
	 * value.
	 */
	@SuppressWarnings("unchecked")
	public T merge(Object detachedInstance) {
		return (T) hibernateTemplate.merge(detachedInstance);
	}

	@SuppressWarnings("unchecked")
	public T merge(String entityName, Object detachedInstance)
			throws DataAccessException {
		return (T) hibernateTemplate.merge(entityName, detachedInstance);
	}

	/**
	 * Writes pending changes of the current session to the database without committing.
	 */
	public void flush() {
		hibernateTemplate.flush();
	}

	/**
	 * Clears the session itself: every loaded instance is evicted and any change not yet flushed
	 * is discarded.
	 */
	public void clearCache() {
		hibernateTemplate.clear();
	}

	/**
	 * LockMode.NONE only reassociates a detached, unmodified instance with the session without
	 * taking a database lock.
	 */
	public void lock(Object instance) {
		hibernateTemplate.lock(instance, LockMode.NONE);
	}

	public void lock(Object entity, LockMode lockMode) {
		hibernateTemplate.lock(entity, lockMode);
	}

	public void lock(String entityName, Object entity, LockMode lockMode) {
		hibernateTemplate.lock(entityName, entity, lockMode);
	}

	/**
	 * Re-reads the instance's state from the database, overwriting unflushed changes held in
	 * memory.
	 */
	public void refresh(Object entity) {
		hibernateTemplate.refresh(entity);
	}

	public void refresh(Object entity, LockMode lockMode) {
		hibernateTemplate.refresh(entity, lockMode);
	}

	/**
	 * Runs an HQL update or delete with positional ? parameters bound from values in order and
	 * returns the number of rows affected; loaded instances in the session are not updated by it.
	 */
	public int execute(String hql, Object... values) {
		return hibernateTemplate.bulkUpdate(hql, values);
	}

	/**
	 * get returns null when no row has this identifier; it uses entityClass, so initDao must have
	 * resolved it.
	 */
	@SuppressWarnings("unchecked")
	public T findById(Serializable id) {
		return (T) hibernateTemplate.get(entityClass, id);
	}

	@SuppressWarnings("unchecked")
	public T findById(Serializable id, LockMode lockMode) {
		// The row is read with the given lock, e.g. LockMode.UPGRADE asks the database for a row
		// lock held until the transaction ends.
		return (T) hibernateTemplate.get(entityClass, id, lockMode);
	}

	@SuppressWarnings("unchecked")
	public T findById(String entityName, Serializable id) {
		return (T) hibernateTemplate.get(entityName, id);
	}

	@SuppressWarnings("unchecked")
	public T findById(String entityName, Serializable id, LockMode lockMode) {
		return (T) hibernateTemplate.get(entityName, id, lockMode);
	}

	/**
	 * The fully qualified class name serves as the HQL entity name, e.g. "from pkg.User"; a null
	 * entityClass would throw here.
	 */
	@SuppressWarnings("unchecked")
	public List findAll() {
		String queryString = "from " + entityClass.getName();
		return find(queryString);
	}

	@SuppressWarnings("unchecked")
	public List findAll(String entityName) {
		String queryString = "from " + entityName;
		return find(queryString);
	}

	/**
	 * Positional ? parameters in hql are bound from values in order.
	 */
	@SuppressWarnings("unchecked")
	public List find(String hql, Object... values) {
		return hibernateTemplate.find(hql, values);
	}

	/**
	 * entityName and propertyName are formatted into the HQL, e.g. ("User", "name", "a") gives
	 * "from User as model where model.name = ?" with "a" bound as its only parameter.
	 */
	@SuppressWarnings("unchecked")
	public List findByProperty(String entityName, String propertyName,
			Object propertyValue) {
		String hql = String.format("from %s as model where model.%s = ?",
				entityName, propertyName);
		return find(hql, propertyValue);
	}

	@SuppressWarnings("unchecked")
	public List findByProperty(String propertyName, Object propertyValue) {
		String entityName = entityClass.getName();
		return findByProperty(entityName, propertyName, propertyValue);
	}

	@SuppressWarnings("unchecked")
	public List findByProperties(String entityName,
			Map<String, Object> properties) {
		// A null or empty map means no condition, so every row of the entity is returned.
		if (properties == null || properties.size() == 0) {
			return findAll(entityName);
		}
		Object[] propertyValues = new Object[properties.size()];
		// Clauses follow the map's iteration order and each value is stored at the same index,
		// keeping placeholders and values aligned; {name=a, age=3} in that order gives "from E as
		// model where  model.name = ? and model.age = ? " with values [a, 3].
		StringBuilder hql = new StringBuilder();
		hql.append("from ").append(entityName).append(" as model where ");
		int i = 0;
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			hql.append(" model.").append(entry.getKey()).append(" = ? ");
			propertyValues[i] = entry.getValue();
			// The connective is written only between clauses, so n entries produce n-1 joins and
			// nothing trails the last clause.
			if (it.hasNext()) {
				hql.append("and");
			}
			i++;
		}
		return find(hql.toString(), propertyValues);
	}

	@SuppressWarnings("unchecked")
	public List findByProperties(Map<String, Object> properties) {
		String entityName = entityClass.getName();
		return findByProperties(entityName, properties);
	}

	@SuppressWarnings("unchecked")
	public List findByProperties(String entityName, String[] propertyNames,
			Object[] propertyValues) {
		// Both arrays must be null, or both must be non-null with equal length.
		boolean arrayLenEquals = ((propertyNames == null) ? propertyValues == null
				: propertyValues != null && propertyNames.length == propertyValues.length);
		if (!arrayLenEquals) {
			throw new IllegalArgumentException(
					"propertyNames.length not equals propertyValues.length");
		}
		// Reached with both arrays null or both of equal length; zero names means no condition and
		// every row is returned.
		if (propertyNames == null || propertyNames.length == 0) {
			return findAll(entityName);
		}
		StringBuffer hql = new StringBuffer();
		hql.append("from ").append(entityName).append(" as model where ");
		int len = propertyNames.length;
		// Same layout as the Map overload, except the connective is written before every clause
		// after the first; ["a","b"] gives " model.a = ? and model.b = ? " and propertyValues is
		// bound as given.
		for (int i = 0; i < len; i++) {
			String propertyName = propertyNames[i];
			if (i != 0) {
				hql.append("and");
			}
			hql.append(" model.").append(propertyName).append(" = ? ");
		}
		return find(hql.toString(), propertyValues);
	}

	@SuppressWarnings("unchecked")
	public List findByProperties(String[] propertyNames, Object[] propertyValues) {
		String entityName = entityClass.getName();
		return findByProperties(entityName, propertyNames, propertyValues);
	}

	/**
	 * setProperties binds each named parameter of the mapped query from the bean property of the
	 * same name; the query must be declared in the mappings under queryName.
	 */
	@SuppressWarnings("unchecked")
	public List findByNamedQuery(final String queryName, final Object bean) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query namedQuery = session.getNamedQuery(queryName);
				namedQuery.setProperties(bean);
				return namedQuery.list();
			}
		});
	}

	/**
	 * Here named parameters are looked up as map keys.
	 */
	@SuppressWarnings("unchecked")
	public List findByNamedQuery(final String queryName,
			final Map<String, Object> bean) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query namedQuery = session.getNamedQuery(queryName);
				namedQuery.setProperties(bean);
				return namedQuery.list();
			}
		});
	}

	/**
	 * The entity comes from the example's runtime class rather than entityClass, and Hibernate's
	 * Example ignores null properties by default, so only set properties become conditions; no
	 * ordering is applied.
	 */
	@SuppressWarnings("unchecked")
	public List findByExample(Object exampleEntity) {
		String entityName = exampleEntity.getClass().getName();
		Criterion criterion = Example.create(exampleEntity);
		return findByCriterion(entityName, criterion, null);
	}

	@SuppressWarnings("unchecked")
	public List findByCriterion(Criterion criterion, Order order) {
		String entityName = entityClass.getName();
		return findByCriterion(entityName, criterion, order);
	}

	@SuppressWarnings("unchecked")
	public List findByCriterion(final String entityName,
			final Criterion criterion, final Order order) {
		// prepareCriteria runs after the criterion is added so the template's caching, fetch size,
		// max results and timeout apply; a null order leaves results unordered.
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Criteria executableCriteria = session
						.createCriteria(entityName);
				executableCriteria.add(criterion);
				prepareCriteria(executableCriteria);

				if (order != null) {
					executableCriteria.addOrder(order);
				}
				return executableCriteria.list();
			}
		});
	}

	/**
	 * Returns null when no row matches, and Hibernate's uniqueResult throws
	 * NonUniqueResultException when more than one row comes back; parameter indexes start at zero.
	 */
	@SuppressWarnings("unchecked")
	public T uniqueResult(final String hql, final Object... values) {
		return (T) (hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query queryObject = session.createQuery(hql);
				prepareQuery(queryObject);
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						queryObject.setParameter(i, values[i]);
					}
				}
				return queryObject.uniqueResult();
			}
		}));
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByProperty(String entityName, String propertyName,
			Object propertyValue) {
		// Builds the same single-condition HQL as findByProperty but expects at most one match.
		String hql = String.format("from %s as model where model.%s = ?",
				entityName, propertyName);
		return uniqueResult(hql, propertyValue);
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByProperty(String propertyName, Object propertyValue) {
		String entityName = entityClass.getName();
		return uniqueResultByProperty(entityName, propertyName,
				propertyValue);
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByProperties(String entityName,
			Map<String, Object> properties) {
		// Refused before any query runs; Integer.MAX_VALUE is only the result count carried by the
		// exception.
		if (properties == null || properties.size() == 0) {
			throw new NonUniqueResultException(Integer.MAX_VALUE);
		}
		// Builds the HQL and value array exactly as the Map form of findByProperties does, then
		// requires a single result.
		Object[] propertyValues = new Object[properties.size()];
		StringBuilder hql = new StringBuilder();
		hql.append("from ").append(entityName).append(" as model where ");
		int i = 0;
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			hql.append(" model.").append(entry.getKey()).append(" = ? ");
			propertyValues[i] = entry.getValue();
			if (it.hasNext()) {
				hql.append("and");
			}
			i++;
		}
		return uniqueResult(hql.toString(), propertyValues);
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByProperties(Map<String, Object> properties) {
		String entityName = entityClass.getName();
		return uniqueResultByProperties(entityName, properties);
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByProperties(String entityName,
			String[] propertyNames, Object[] propertyValues) {
		// Same arity rule as the array form of findByProperties, failing with
		// IllegalArgumentException.
		boolean arrayLenEquals = ((propertyNames == null) ? propertyValues == null
				: propertyValues != null && propertyNames.length == propertyValues.length);
		if (!arrayLenEquals) {
			throw new IllegalArgumentException(
					"propertyNames.length not equals propertyValues.length");
		}
		if (propertyNames == null || propertyNames.length == 0) {
			// Null or empty name and value arrays are treated the same way as an empty map in the
			// Map overload: the lookup is refused rather than run without a condition.
			throw new NonUniqueResultException(Integer.MAX_VALUE);
		}
		StringBuffer hql = new StringBuffer();
		hql.append("from ").append(entityName).append(" as model where ");
		int len = propertyNames.length;
		for (int i = 0; i < len; i++) {
			String propertyName = propertyNames[i];
			if (i != 0) {
				hql.append("and");
			}
			hql.append(" model.").append(propertyName).append(" = ? ");
		}
		return uniqueResult(hql.toString(), propertyValues);
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByProperties(String[] propertyNames,
			Object[] propertyValues) {
		String entityName = entityClass.getName();
		return uniqueResultByProperties(entityName, propertyNames,
				propertyValues);
	}

	/**
	 * Named parameters come from bean properties; null on no match, NonUniqueResultException on
	 * more than one.
	 */
	@SuppressWarnings("unchecked")
	public T uniqueResultByNamedQuery(final String queryName, final Object bean) {
		return (T) hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query namedQuery = session.getNamedQuery(queryName);
				namedQuery.setProperties(bean);
				return namedQuery.uniqueResult();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultByNamedQuery(final String queryName,
			final Map<String, Object> bean) {
		return (T) hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query namedQuery = session.getNamedQuery(queryName);
				namedQuery.setProperties(bean);
				return namedQuery.uniqueResult();
			}
		});
	}

	/**
	 * Pages over the entity with the shared ALL_EXPRESSION criterion; a null order leaves rows
	 * unordered.
	 */
	@SuppressWarnings("unchecked")
	public List pageAll(Order order, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, ALL_EXPRESSION, order, page);
	}

	@SuppressWarnings("unchecked")
	public List pageAll(Order[] orders, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, ALL_EXPRESSION, orders, page);
	}

	@SuppressWarnings("unchecked")
	public List pageAll(String entityName, Order order, Page page) {
		return pageByCriterion(entityName, ALL_EXPRESSION, order, page);
	}

	@SuppressWarnings("unchecked")
	public List pageAll(String entityName, Order[] orders, Page page) {
		return pageByCriterion(entityName, ALL_EXPRESSION, orders, page);
	}

	/**
	 * One static instance shared by every pageAll overload.
	 */
	private static final Criterion ALL_EXPRESSION = new AllExpression();

	/**
	 * Runs the count query and the page query in one callback, so both use the same session; named
	 * parameters in hql come from the map, and a null map binds nothing.
	 */
	@SuppressWarnings("unchecked")
	public List page(final String hql, final Map<String, Object> bean,
			final Page page) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query queryObject = null;

				// The count query prefixes the given HQL, so hql must begin with "from". A leading
				// select clause would produce "select count(*) select ...".
				// A trailing order by is left out of the count.
				String countHql = String.format("select count(*) %s",
						hql.replaceFirst(GenericHibernateDao.TRAILING_ORDER_BY, ""));
				// prepareQuery may turn caching on, so it is switched off again for the count; the
				// count arrives as a Number and is narrowed to int.
				queryObject = session.createQuery(countHql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				queryObject.setCacheable(false);
				int resultCount = ((Number) queryObject.uniqueResult())
						.intValue();
				// The total is set on page before getFirstResult is read for the row query.
				page.setResultCount(resultCount);

				queryObject = session.createQuery(hql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				// Set after prepareQuery so the page window overrides any template max results;
				// with first result 20 and page size 10 this returns rows 21 to 30.
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				queryObject.setCacheable(false);
				return queryObject.list();
			}
		});
	}

	/**
	 * Same two-step count and fetch as the Map form, with named parameters read from the bean's
	 * properties.
	 */
	@SuppressWarnings("unchecked")
	public List page(final String hql, final Object bean, final Page page) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query queryObject = null;

				String countHql = String.format("select count(*) %s",
						hql.replaceFirst(GenericHibernateDao.TRAILING_ORDER_BY, ""));
				queryObject = session.createQuery(countHql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				queryObject.setCacheable(false);
				int resultCount = ((Number) queryObject.uniqueResult())
						.intValue();
				page.setResultCount(resultCount);

				queryObject = session.createQuery(hql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				queryObject.setCacheable(false);
				return queryObject.list();
			}
		});
	}

	/**
	 * 若存在多个order，请使用
	 * {@link DaoSupport#pageByCriterion(String, Criterion, Order[], Page)}
	 */
	@SuppressWarnings("unchecked")
	public List pageByExample(T exampleEntity, Order order, Page page) {
		// Only the non-null properties of the example filter the page, since Example skips nulls
		// by default.
		Example example = Example.create(exampleEntity);
		return pageByCriterion(example, order, page);
	}

	@SuppressWarnings("unchecked")
	public List pageByExample(T exampleEntity, Order[] orders, Page page) {
		Example example = Example.create(exampleEntity);
		return pageByCriterion(example, orders, page);
	}

	/**
	 * 若存在多个order，请使用
	 * {@link DaoSupport#pageByCriterion(String, Criterion, Order[], Page)}
	 */
	@SuppressWarnings("unchecked")
	public List pageByCriterion(Criterion criterion, Order order, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, criterion, order, page);
	}

	@SuppressWarnings("unchecked")
	public List pageByCriterion(Criterion criterion, Order[] orders, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, criterion, orders, page);
	}

	@SuppressWarnings("unchecked")
	public List pageByCriterion(String entityName, Criterion criterion,
			Order order, Page page) {
		// A null order becomes an empty array, so the array overload adds no ordering.
		Order[] orders = (order == null ? new Order[0] : new Order[] { order });
		return pageByCriterion(entityName, criterion, orders, page);
	}

	@SuppressWarnings("unchecked")
	public List pageByCriterion(final String entityName,
			final Criterion criterion, final Order[] orders, final Page page) {
		// One Criteria object serves both steps: a row-count projection first, then the projection
		// is removed and paging limits are set on the same criteria.
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Criteria executableCriteria = session
						.createCriteria(entityName);
				executableCriteria.add(criterion);
				prepareCriteria(executableCriteria);
				// Placed after prepareCriteria so template caching never applies to either query
				// here.
				executableCriteria.setCacheable(false);

				executableCriteria.setProjection(Projections.rowCount());
				int resultCount = ((Number) executableCriteria.uniqueResult())
						.intValue();
				page.setResultCount(resultCount);

				executableCriteria.setProjection(null);
				// Paging limits and orders are set only after the count, so the total covers all
				// matching rows and the count carries no ordering.
				executableCriteria.setFirstResult(page.getFirstResult());
				executableCriteria.setMaxResults(page.getPageSize());
				if (orders != null && orders.length > 0) {
					for (int i = 0; i < orders.length; i++) {
						executableCriteria.addOrder(orders[i]);
					}
				}
				return executableCriteria.list();
			}
		});
	}

	/* sql操作 */
	public int executeSql(final String sql, final Object... values) {
		Integer updateCount = (Integer) hibernateTemplate
				.execute(new HibernateCallback() {
					public Object doInHibernate(Session session)
							throws HibernateException {
						SQLQuery queryObject = session.createSQLQuery(sql);
						prepareQuery(queryObject);
						if (values != null) {
							for (int i = 0; i < values.length; i++) {
								queryObject.setParameter(i, values[i]);
							}
						}
						return queryObject.executeUpdate();
					}
				});
		return updateCount;
	}

	@SuppressWarnings("unchecked")
	public List findBySql(final String sql, final Object... values) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = session.createSQLQuery(sql);
				// With entityClass known each row is mapped to that entity, so the select must
				// return its mapped columns; otherwise each row becomes a Map keyed by column
				// alias.
				if (entityClass != null) {
					queryObject.addEntity(entityClass);
				} else {
					queryObject
							.setResultTransformer(CriteriaSpecification.ALIAS_TO_ENTITY_MAP);
				}
				prepareQuery(queryObject);
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						queryObject.setParameter(i, values[i]);
					}
				}
				return queryObject.list();
			}
		});
	}

	@SuppressWarnings("unchecked")
	public T uniqueResultBySql(final String sql, final Object... values) {
		return (T) (hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = session.createSQLQuery(sql);
				// Same row mapping as findBySql; null on no row and NonUniqueResultException on
				// more than one.
				if (entityClass != null) {
					queryObject.addEntity(entityClass);
				} else {
					queryObject
							.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
				}
				prepareQuery(queryObject);
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						queryObject.setParameter(i, values[i]);
					}
				}

				return queryObject.uniqueResult();
			}
		}));
	}

	/**
	 * A null result, such as from no row, becomes 0; a result that is not a Number fails with
	 * ClassCastException here.
	 */
	public long scalarLongBySql(String sql, Object... args) {
		Number number = scalarBySql(Number.class, sql, args);
		return number != null ? number.longValue() : 0L;
	}

	public int scalarIntBySql(String sql, Object... args) {
		Number number = scalarBySql(Number.class, sql, args);
		return number != null ? number.intValue() : 0;
	}

	public double scalarDoubleBySql(String sql, Object... args) {
		Number number = scalarBySql(Number.class, sql, args);
		return number != null ? number.doubleValue() : 0;
	}

	/**
	 * Strings pass through unchanged, other values go through String.valueOf, e.g. a numeric 42
	 * gives "42", and null stays null rather than becoming "null".
	 */
	public String scalarStringBySql(String sql, Object... args) {
		Object result = scalarBySql(Object.class, sql, args);
		if (result instanceof String) {
			return (String) result;
		}
		if (result == null) {
			return null;
		} else {
			return String.valueOf(result);
		}
	}

	/**
	 * The result is cast to E without a check, so a wrong type surfaces only where the caller uses
	 * it; the SQL should select one column, since several come back as an Object[].
	 */
	@SuppressWarnings("unchecked")
	public <E> E scalarBySql(final Class<E> requiredType, final String sql,
			final Object... args) {
		return (E) hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = session.createSQLQuery(sql);
				prepareQuery(queryObject);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				return queryObject.uniqueResult();
			}
		});
	}

	/**
	 * 将count查询的sql重新通过字符串变换而来
	 */
	@SuppressWarnings("unchecked")
	public List pageBySql(String selectSqlWithoutOrderby, Object[] args,
			Page page) {
		// Wraps the select as a derived table aliased t, e.g. "select id from items where x = ?"
		// becomes "select count(1) from (select id from items where x = ?) t ", so both queries
		// keep the same placeholders and bind the same args.
		String countSql = String.format(
				"select count(1) from (%s) t ",
				selectSqlWithoutOrderby);
		return pageBySql(countSql, selectSqlWithoutOrderby, args, page);
	}

	@SuppressWarnings("unchecked")
	public List pageBySql(final String countSql, final String selectSql,
			final Object[] args, final Page page) {

		// Local callback class so the count and page queries share one session and read the final
		// parameters.
		class HibernatePageBySqlCallback implements HibernateCallback {

			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = null;

				queryObject = session.createSQLQuery(countSql);
				prepareQuery(queryObject);
				// Set after prepareQuery so a cache setting from the template never applies to the
				// count.
				queryObject.setCacheable(false);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				int resultCount = ((Number) queryObject.uniqueResult())
						.intValue();
				// The total goes on page before the row query reads getFirstResult and
				// getPageSize.
				page.setResultCount(resultCount);

				queryObject = session.createSQLQuery(selectSql);
				prepareQuery(queryObject);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				// entityClass decides the row shape: entity instances when resolved, otherwise one
				// Map per row keyed by column alias.
				if (entityClass != null) {
					queryObject.addEntity(entityClass);
				} else {
					queryObject
							.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
				}
				// Set after prepareQuery so the page window overrides any template max results;
				// Hibernate turns these limits into the dialect's native paging.
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				queryObject.setCacheable(false);
				return queryObject.list();
			}
		}
		return hibernateTemplate.executeFind(new HibernatePageBySqlCallback());
	}

	@SuppressWarnings("unchecked")
	public List pageBySql(final String countSql, final String selectSql,
			final Object[] args, final ResultTransformer resultTransformer,
			final Page page) {
		class HibernatePageBySqlCallback implements HibernateCallback {

			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = null;
				queryObject = session.createSQLQuery(countSql);
				prepareQuery(queryObject);
				queryObject.setCacheable(false);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				int resultCount = ((Number) queryObject.uniqueResult())
						.intValue();
				page.setResultCount(resultCount);

				queryObject = session.createSQLQuery(selectSql);
				prepareQuery(queryObject);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}

				// A null transformer falls back to one Map per row keyed by column alias;
				// entityClass is not consulted in this overload.
				if (resultTransformer == null) {
					queryObject
							.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
				} else {
					queryObject.setResultTransformer(resultTransformer);
				}
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				queryObject.setCacheable(false);
				return queryObject.list();
			}
		}
		return hibernateTemplate.executeFind(new HibernatePageBySqlCallback());
	}

	/**
	 * The sequence name is formatted into the SQL, e.g. "my_seq" gives "select my_seq.nextval
	 * next_val from dual"; the alias next_val is declared as a LongType scalar so the result is a
	 * Long for the cast.
	 */
	public Long getSeqNextVal(String sequenceName) {
		String sql = String.format("select %s.nextval next_val from dual",
				sequenceName);
		return (Long) hibernateTemplate.execute(new HibernateCallback() {

			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = session.createSQLQuery(sql).addScalar(
						"next_val", new LongType());
				// A cached result would repeat the same value, so caching is kept off.
				queryObject.setCacheable(false);
				return queryObject.uniqueResult();
			}
		});
	}

	/**
	 * Copies the template's query cache, cache region, fetch size, max results and transaction
	 * timeout onto the query; callers set their own paging or cache flags afterwards so those win.
	 * It reads the hibernateTemplate field, so initDao must have run.
	 */
	protected void prepareQuery(Query queryObject) {
		HibernateTemplate template = this.hibernateTemplate;
		if (template.isCacheQueries()) {
			queryObject.setCacheable(true);
			if (template.getQueryCacheRegion() != null) {
				queryObject.setCacheRegion(template.getQueryCacheRegion());
			}
		}
		// Only positive values are applied; zero leaves Hibernate's default.
		if (template.getFetchSize() > 0) {
			queryObject.setFetchSize(template.getFetchSize());
		}
		if (template.getMaxResults() > 0) {
			queryObject.setMaxResults(template.getMaxResults());
		}
		SessionFactoryUtils.applyTransactionTimeout(queryObject, template
				.getSessionFactory());
	}

	/**
	 * Criteria counterpart of prepareQuery; it reads the template through getHibernateTemplate()
	 * rather than the field.
	 */
	protected void prepareCriteria(Criteria criteria) {
		HibernateTemplate template = getHibernateTemplate();
		if (template.isCacheQueries()) {
			criteria.setCacheable(true);
			if (template.getQueryCacheRegion() != null) {
				criteria.setCacheRegion(template.getQueryCacheRegion());
			}
		}
		if (template.getFetchSize() > 0) {
			criteria.setFetchSize(template.getFetchSize());
		}
		if (template.getMaxResults() > 0) {
			criteria.setMaxResults(template.getMaxResults());
		}
		SessionFactoryUtils.applyTransactionTimeout(criteria, template
				.getSessionFactory());
	}

	/**
	 * Applies the template's fetch size and max rows to a plain JDBC Statement and, when a
	 * transaction has bound a SessionHolder with a timeout, sets its remaining seconds as the
	 * query timeout.
	 */
	protected void applyStatementSettings(Statement stmt) throws SQLException {
		HibernateTemplate template = getHibernateTemplate();
		int fetchSize = template.getFetchSize();
		if (fetchSize > 0) {
			stmt.setFetchSize(fetchSize);
		}
		int maxRows = template.getMaxResults();
		if (maxRows > 0) {
			stmt.setMaxRows(maxRows);
		}
		SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager
				.getResource(getSessionFactory());
		if (sessionHolder != null && sessionHolder.hasTimeout()) {
			stmt.setQueryTimeout(sessionHolder.getTimeToLiveInSeconds());
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected void initDao() throws Exception {
		// Cached first, since every other method reads this field.
		hibernateTemplate = this.getHibernateTemplate();
		// Walks from the runtime class up to Object; for a subclass declared as UserDao extends
		// DaoSupport<User>, its generic superclass DaoSupport<User> yields User.class.
		Class clazz = this.getClass();
		while (clazz != Object.class) {
			// Generic interfaces are checked before the superclass at each level; a match on the
			// superclass ends the walk.
			Type[] genType = clazz.getGenericInterfaces();
			for (Type type : genType) {
				if (type instanceof ParameterizedType) {
					if (detect((ParameterizedType) type)) {
						break;
					}
				}
			}

			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				if (detect((ParameterizedType) type)) {
					break;
				}
			}
			clazz = clazz.getSuperclass();
		}
		// If nothing matched, entityClass stays null and only a warning is logged, so methods
		// calling entityClass.getName() fail later while the native SQL helpers return Maps.
		if (this.entityClass == null && logger.isWarnEnabled()) {
			logger.warn("can not find the entity class, initialize "
					+ this.toString() + " failed! ");
		}
	}

	/**
	 * Accepts only a type with exactly one argument that is a concrete Class; DaoSupport<T> itself
	 * yields a type variable and a two-argument interface such as Map<K,V> is skipped, so both
	 * return false and the search goes on.
	 */
	private boolean detect(ParameterizedType genericType) {
		if (genericType != null) {
			Type[] argTypes = genericType.getActualTypeArguments();
			if (argTypes.length == 1) {
				Type type = argTypes[0];
				if (type instanceof Class) {
					this.entityClass = (Class) type;
					return true;
				}
			}
		}
		return false;
	}
}
