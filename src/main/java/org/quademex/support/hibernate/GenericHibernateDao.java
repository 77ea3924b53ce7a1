package org.quademex.support.hibernate;

import java.io.Serializable;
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
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.jdbc.Work;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.transform.ResultTransformer;
import org.hibernate.type.LongType;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 通用的Dao持久层实现
 *
 */
public class GenericHibernateDao {
	private HibernateTemplate hibernateTemplate;

	public GenericHibernateDao() {
	}

	public GenericHibernateDao(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	/**
	 * This wraps the factory in a new template that uses the default settings.
	 */
	public GenericHibernateDao(SessionFactory sessionFactory) {
		this.hibernateTemplate = new HibernateTemplate(sessionFactory);
	}

	public void persist(Object entity) {
		hibernateTemplate.persist(entity);
	}

	public void persist(String entityName, Object entity) {
		hibernateTemplate.persist(entityName, entity);
	}

	public Serializable save(Object transientInstance) {
		return hibernateTemplate.save(transientInstance);
	}
	
	
	public Serializable save(final String entityName, final Object entity) {
		return hibernateTemplate.save(entityName, entity);
	}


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

	public void saveOrUpdateAll(Collection entities) {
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

	public <T> T merge(Object detachedInstance) {
		return (T) hibernateTemplate.merge(detachedInstance);
	}

	public <T> T merge(String entityName, Object detachedInstance)
			throws DataAccessException {
		return (T) hibernateTemplate.merge(entityName, detachedInstance);
	}

	public void flush() {
		hibernateTemplate.flush();
	}

	public void clearCache() {
		hibernateTemplate.clear();
	}

	public void lock(Object instance) {
		// LockMode.NONE reattaches the instance to the session without taking a database lock.
		hibernateTemplate.lock(instance, LockMode.NONE);
	}

	public void lock(Object entity, LockMode lockMode) {
		hibernateTemplate.lock(entity, lockMode);
	}

	public void lock(String entityName, Object entity, LockMode lockMode) {
		hibernateTemplate.lock(entityName, entity, lockMode);
	}

	public void refresh(Object entity) {
		hibernateTemplate.refresh(entity);
	}

	public void refresh(Object entity, LockMode lockMode) {
		hibernateTemplate.refresh(entity, lockMode);
	}

	/**
	 * 用于执行批量的更新或删除语句
	 * 
	 * @param hql HQL语句
	 * @param values 参数数组
	 */
	public int execute(String hql, Object... values) {
		// This is a bulk HQL update or delete. It does not touch entities already loaded in the
		// session, and it returns the number of affected rows.
		return hibernateTemplate.bulkUpdate(hql, values);
	}

	public <T> T findById(Class<T> entityClass, Serializable id) {
		// get returns null when no row has this id. It does not throw.
		return hibernateTemplate.get(entityClass, id);
	}

	public <T> T findById(Class<T> entityClass, Serializable id,
			LockMode lockMode) {
		return hibernateTemplate.get(entityClass, id, lockMode);
	}

	public <T> T findById(String entityName, Serializable id) {
		return (T) hibernateTemplate.get(entityName, id);
	}

	public <T> T findById(String entityName, Serializable id, LockMode lockMode) {
		return (T) hibernateTemplate.get(entityName, id, lockMode);
	}

	public <T> List<T> findAll(Class<T> entityClass) {
		// This uses the fully qualified class name as the HQL entity name.
		String queryString = "from " + entityClass.getName();
		return find(queryString);
	}

	public <T> List<T> findAll(String entityName) {
		String queryString = "from " + entityName;
		return find(queryString);
	}

	public <T> List<T> find(String hql, Object... values) {
		return hibernateTemplate.find(hql, values);
	}

	public <T> List<T> findByProperty(String entityName, String propertyName,
			Object propertyValue) {
		// The entity and property names are put into the HQL text, and only the value is bound as
		// a parameter.
		String hql = String.format("from %s as model where model.%s = ?",
				entityName, propertyName);
		return find(hql, propertyValue);
	}

	public <T> List<T> findByProperty(Class<T> entityClass, String propertyName,
			Object propertyValue) {
		String entityName = entityClass.getName();
		return findByProperty(entityName, propertyName, propertyValue);
	}

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param <T>
	 * @param properties 属性名与属性值
	 * @return
	 */
	public <T> List<T> findByProperties(String entityName,
			Map<String, Object> properties) {
		// A null or empty map returns every row of the entity and does not fail.
		if (properties == null || properties.size() == 0) {
			return findAll(entityName);
		}
		Object[] propertyValues = new Object[properties.size()];
		StringBuilder hql = new StringBuilder();
		hql.append("from ").append(entityName).append(" as model where ");
		Iterator it = properties.entrySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			hql.append(" model.").append(entry.getKey()).append(" = ? ");
			// The values are stored in the map's iteration order, which matches the order the
			// placeholders are appended in, so the positional parameters line up.
			propertyValues[i] = entry.getValue();
			// "and" is only appended between conditions, so the last condition has no trailing
			// "and". For example, the keys a and b give "model.a = ? and model.b = ?".
			if (it.hasNext()) {
				hql.append("and");
			}
			i++;
		}
		return find(hql.toString(), propertyValues);
	}

	public <T> List<T> findByProperties(Class<T> entityClass,
			Map<String, Object> properties) {
		String entityName = entityClass.getName();
		return findByProperties(entityName, properties);
	}

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param <T>
	 * @param entityName
	 * @param propertyNames
	 * @param propertyValues
	 * @return
	 */
	public <T> List<T> findByProperties(String entityName,
			String[] propertyNames, Object[] propertyValues) {
		// 两个参数的长度必须相等
		boolean arrayLenEquals = (propertyNames == null) ? propertyValues == null
				: propertyValues != null && propertyNames.length == propertyValues.length;
		if (!arrayLenEquals) {
			throw new IllegalArgumentException(
					"propertyNames.length not equals propertyValues.length");
		}
		// Null or empty arrays return every row.
		if (propertyNames == null || propertyNames.length == 0) {
			return findAll(entityName);
		}
		StringBuffer hql = new StringBuffer();
		hql.append("from ").append(entityName).append(" as model where ");
		int len = propertyNames.length;
		for (int i = 0; i < len; i++) {
			String propertyName = propertyNames[i];
			// Each "and" goes before every condition except the first, which keeps the
			// placeholders in step with propertyValues.
			if (i != 0) {
				hql.append("and");
			}
			hql.append(" model.").append(propertyName).append(" = ? ");
		}
		return find(hql.toString(), propertyValues);
	}

	public <T> List<T> findByProperties(Class<T> entityClass,
			String[] propertyNames, Object[] propertyValues) {
		String entityName = entityClass.getName();
		return findByProperties(entityName, propertyNames, propertyValues);
	}

	/**
	 * 根据NamedQuery和java bean实体类查询
	 * <pre>
	 * xml中定义的query
	 * <query name="findUsersByRoleAndDisplayName" >
	 *    <![CDATA[select u from User u join u.roles r where r.id = :roleId and u.displayName like :displayName]]>
	 * </query>
	 * java bean中定义查询的参数
	 * public class UserBean extend Bean{
	 * 		private String roleId;
	 * 		private String displayName;
	 * 		...
	 * }
	 * 最终实现java对象和xml之间的查询映射
	 * @param queryName
	 * @param bean 包含查询参数属性的bean
	 * @return
	 */
	public <T> List<T> findByNamedQuery(final String queryName, final Object bean) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query namedQuery = session.getNamedQuery(queryName);
				// Each named parameter in the query is bound from the bean property of the same
				// name.
				namedQuery.setProperties(bean);
				return namedQuery.list();
			}

		});
	}

	/**
	 * 根据NamedQuery和 properties查询
	 * <pre>
	 * xml中定义的query
	 * <query name="findUsersByRoleAndDisplayName" >
	 *    <![CDATA[select u from User u join u.roles r where r.id = :roleId and u.displayName like :displayName]]>
	 * </query>
	 * </pre>
	 * @param queryName
	 * @param bean 映射xml中的参数和值
	 * @return
	 */
	public <T> List<T> findByNamedQuery(final String queryName,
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
	 * Hibernate根据对象查询. 生成criteria时默认将String类型的属性设置为:like,
	 * Integer与Double等类型的属性设置为:=, Boolean类型属性设置为:=, 并且默认排除Null值的属性.
	 * 
	 * @param exampleEntity 查询条件bean
	 * @return
	 */
	public <T> List<T> findByExample(Object exampleEntity) {
		String entityName = exampleEntity.getClass().getName();
		// Example skips properties that are null.
		Criterion criterion = Example.create(exampleEntity);
		return findByCriterion(entityName, criterion, null);
	}

	/**
	 * 根据对象查询, 使用自定义的QueryExample, 可自行设置criteria的属性.
	 * 
	 * @param exampleEntity 查询条件bean
	 * @return
	 */
	public <T> List<T> findByQueryExample(Object exampleEntity) {
		String entityName = exampleEntity.getClass().getName();
		Criterion criterion = QueryExample.create(exampleEntity);
		return findByCriterion(entityName, criterion, null);
	}

	/**
	 * 根据Criterion查询
	 * 
	 * @param entityClass
	 * @param criterion
	 * @param order
	 * @return
	 */
	public <T> List<T> findByCriterion(Class<T> entityClass,
			Criterion criterion, Order order) {
		String entityName = entityClass.getName();
		return findByCriterion(entityName, criterion, order);
	}

	/**
	 * 根据Criterion查询
	 * 
	 * @param entityName
	 * @param criterion
	 * @param order
	 * @return
	 */
	public <T> List<T> findByCriterion(final String entityName,
			final Criterion criterion, final Order order) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Criteria executableCriteria = session.createCriteria(entityName);
				// The criterion is added before prepareCriteria, and the order is added after it.
				// The template settings only touch caching, fetch size, max results and timeout,
				// so they do not conflict with either one.
				executableCriteria.add(criterion);//添加限定条件
				prepareCriteria(executableCriteria);
				if (order != null) {
					executableCriteria.addOrder(order);
				}
				return executableCriteria.list();
			}
		});
	}

	/**
	 * 根据hql查询唯一一个结果对象
	 */
	public <T> T uniqueResult(final String hql, final Object... values) {
		// uniqueResult returns null when there are no rows and throws NonUniqueResultException
		// when there is more than one.
		return (T) hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query queryObject = session.createQuery(hql);
				prepareQuery(queryObject);
				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						// Values are bound by index from 0, which matches the order of the ?
						// placeholders.
						queryObject.setParameter(i, values[i]);
					}
				}
				return queryObject.uniqueResult();
			}
		});
	}

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param entityName
	 * @param propertyName
	 * @param propertyValue
	 * @return
	 */
	public <T> T uniqueResultByProperty(String entityName,
			String propertyName, Object propertyValue) {
		String hql = String.format("from %s as model where model.%s = ?",
				entityName, propertyName);
		return uniqueResult(hql, propertyValue);
	}

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param entityClass
	 * @param propertyName
	 * @param propertyValue
	 * @return
	 */
	public <T> T uniqueResultByProperty(Class<T> entityClass,
			String propertyName, Object propertyValue) {
		String entityName = entityClass.getName();
		return uniqueResultByProperty(entityName, propertyName, propertyValue);
	}

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param entityName
	 * @param properties
	 * @return
	 */
	public <T> T uniqueResultByProperties(String entityName,
			Map<String, Object> properties) {
		// Unlike findByProperties, having no properties here throws instead of returning every
		// row, because a query with no condition cannot be expected to give a single row.
		if (properties == null || properties.size() == 0) {
			throw new NonUniqueResultException(Integer.MAX_VALUE);
		}
		Object[] propertyValues = new Object[properties.size()];
		StringBuilder hql = new StringBuilder();
		hql.append("from ").append(entityName).append(" as model where ");
		Iterator it = properties.entrySet().iterator();
		int i = 0;
		while (it.hasNext()) {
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

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param entityClass
	 * @param properties
	 * @return
	 */
	public <T> T uniqueResultByProperties(Class<T> entityClass,
			Map<String, Object> properties) {
		String entityName = entityClass.getName();
		return uniqueResultByProperties(entityName, properties);
	}

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param <T>
	 * @param entityName
	 * @param propertyNames
	 * @param propertyValues
	 * @return
	 */
	public <T> T uniqueResultByProperties(String entityName,
			String[] propertyNames, Object[] propertyValues) {
		// 两个参数的长度必须相等
		boolean arrayLenEquals = (propertyNames == null) ? propertyValues == null
				: propertyValues != null && propertyNames.length == propertyValues.length;
		if (!arrayLenEquals) {
			throw new IllegalArgumentException(
					"propertyNames.length not equals propertyValues.length");
		}
		// Both arrays are null or empty at this point, since the length check above has passed, so
		// there is no condition to query with.
		if (propertyNames == null || propertyNames.length == 0) {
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

	/**
	 * 通过属性（们）进行查询（based on natural id）
	 * 
	 * @param <T>
	 * @param entityClass
	 * @param propertyNames
	 * @param propertyValues
	 * @return
	 */
	public <T> T uniqueResultByProperties(Class<T> entityClass,
			String[] propertyNames, Object[] propertyValues) {
		String entityName = entityClass.getName();
		return uniqueResultByProperties(entityName, propertyNames,
				propertyValues);
	}

	/**
	 * 根据NamedQuery和java bean实体类查询
	 * <pre>
	 * xml中定义的query
	 * <query name="findUsersByRoleAndDisplayName" >
	 *    <![CDATA[select u from User u join u.roles r where r.id = :roleId and u.displayName like :displayName]]>
	 * </query>
	 * java bean中定义查询的参数
	 * public class UserBean extend Bean{
	 * 		private String roleId;
	 * 		private String displayName;
	 * 		...
	 * }
	 * 最终实现java对象和xml之间的查询映射
	 * @param queryName
	 * @param bean 包含查询参数属性的bean
	 * @return
	 */
	public <T> T uniqueResultByNamedQuery(final String queryName,
			final Object bean) {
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
	 * 根据NamedQuery和 properties查询
	 * <pre>
	 * xml中定义的query
	 * <query name="findUsersByRoleAndDisplayName" >
	 *    <![CDATA[select u from User u join u.roles r where r.id = :roleId and u.displayName like :displayName]]>
	 * </query>
	 * </pre>
	 * @param queryName
	 * @param bean 映射xml中的参数和值
	 * @return
	 */
	public <T> T uniqueResultByNamedQuery(final String queryName,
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

	public <T> List<T> pageAll(Class<T> entityClass, Order order, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, ALL_EXPRESSION, order, page);
	}

	public <T> List<T> pageAll(Class<T> entityClass, Order[] orders, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, ALL_EXPRESSION, orders, page);
	}

	public <T> List<T> pageAll(String entityName, Order order, Page page) {
		return pageByCriterion(entityName, ALL_EXPRESSION, order, page);
	}

	public <T> List<T> pageAll(String entityName, Order[] orders, Page page) {
		return pageByCriterion(entityName, ALL_EXPRESSION, orders, page);
	}

	/**
	 * This is one shared criterion for the pageAll methods, passed where a restriction is required
	 * but every row should match.
	 */
	private static final Criterion ALL_EXPRESSION = new AllExpression();

	/**
	 * A trailing order by clause, which the count queries of the paging methods leave out.
	 */
	static final String TRAILING_ORDER_BY = "(?is)\\s+order\\s+by\\s+(?:[^()]|\\([^()]*\\))*$";

	/**
	 * 查询分页，只接受以from开头的hql语句，查询参数为命名参数，通过bean设置，方法内会根据page.getPageSize()及page.getFirstResult()设置分页相关参数
	 * <pre>
	 * String hql = "from Card as card left join card.roles as roles where roles.id=:roleId or card.userName like :name";
	 * Map&lt;String, Object&gt; bean = new HashMap&lt;String, Object&gt;();
	 * bean.put("roleId", "role1_id");
	 * bean.put("name", "user_%");
	 * page(hql, bean, page);
	 * </pre>
	 * @param <T>
	 * @param hql 必须符合hql语法且以from开头
	 * @param bean 命名参数的名称和值
	 * @param page 需要设置页面大小、查询第几页
	 *         page 不能为空,pageSize大于0
	 *
	 * @return 返回分页后的HQL 查询对象结果列表
	 */
	public <T> List<T> page(final String hql, final Map<String, Object> bean,
			final Page page) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query queryObject = null;
				// 设置resultCount
				String countHql = String.format("select count(*) %s",
						hql.replaceFirst(TRAILING_ORDER_BY, ""));
				queryObject = session.createQuery(countHql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				// 预防：默认不缓存分页的 count 语句
				queryObject.setCacheable(false);
				// The count must run before the page query because page.setResultCount is called
				// before page.getFirstResult is read, and the Page may derive its offset from the
				// total.
				int resultCount = ((Number) queryObject.uniqueResult())
						.intValue();
				page.setResultCount(resultCount);
				// 设置query
				queryObject = session.createQuery(hql);
				// prepareQuery can set a template-wide max results, and setMaxResults below then
				// replaces it with the page size, so the order of these two calls decides which
				// limit wins.
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				// 预防：默认不缓存分页的 queryObject 语句
				queryObject.setCacheable(false);
				return queryObject.list();
			}

		});
	}

	/**
	 * 查询分页，只接受hql语句，查询参数为命名参数，通过bean的属性设置，方法内会根据page.getPageSize()及page.getFirstResult()设置分页相关参数
	 * <pre>
	 * hql = "select distinct card.userName,card.userId from Card as card left join card.roles as roles where roles.id=:roleId or card.userName like :name";
	 * Demo demo = new Demo();
	 * demo.setRoleId("xxx_role_id");
	 * demo.setName("user_%");
	 * page(hql, demo, page);
	 * </pre>
	 * @param <T>
	 * @param hql 符合hql语法,支持直接传入bean查询
	 *
	 * @param page 需要设置页面大小、查询第几页
	 * @param bean 包含符合hql参数名称的属性的java对象
	 * @return 返回分页后的hql 查询对象结果列表
	 */
	public <T> List<T> page(final String hql, final Object bean,
			final Page page) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Query queryObject = null;
				// 设置resultCount
				// The query itself is scrolled to its last row, so a select clause, distinct and
				// order by are all counted as the query returns them.
				queryObject = session.createQuery(hql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				// 预防：默认不缓存分页的 count 语句
				queryObject.setCacheable(false);
				ScrollableResults rows = queryObject.scroll();
				int resultCount = rows.last() ? rows.getRowNumber() + 1 : 0;
				rows.close();
				page.setResultCount(resultCount);
				// 设置query
				queryObject = session.createQuery(hql);
				prepareQuery(queryObject);
				if (bean != null) {
					queryObject.setProperties(bean);
				}
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				// 预防：默认不缓存分页的 queryObject 语句
				queryObject.setCacheable(false);
				return queryObject.list();
			}

		});
	}

	public <T> List<T> pageByExample(T exampleEntity, Order order, Page page) {
		Example example = Example.create(exampleEntity);
		Class entityClass = exampleEntity.getClass();
		return pageByCriterion(entityClass, example, order, page);
	}

	public <T> List<T> pageByExample(T exampleEntity, Order[] orders, Page page) {
		Example example = Example.create(exampleEntity);
		Class entityClass = exampleEntity.getClass();
		return pageByCriterion(entityClass, example, orders, page);
	}

	public <T> List<T> pageByQueryExample(Object exampleEntity, Order order,
			Page page) {
		QueryExample queryExample = QueryExample.create(exampleEntity);
		Class entityClass = exampleEntity.getClass();
		return pageByCriterion(entityClass, queryExample, order, page);
	}

	public <T> List<T> pageByQueryExample(Object exampleEntity, Order[] orders,
			Page page) {
		QueryExample queryExample = QueryExample.create(exampleEntity);
		Class entityClass = exampleEntity.getClass();
		return pageByCriterion(entityClass, queryExample, orders, page);
	}

	public <T> List<T> pageByCriterion(Class<T> entityClass,
			Criterion criterion, Order order, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, criterion, order, page);
	}

	public <T> List<T> pageByCriterion(Class<T> entityClass,
			Criterion criterion, Order[] orders, Page page) {
		String entityName = entityClass.getName();
		return pageByCriterion(entityName, criterion, orders, page);
	}

	/**
	 *
	 * @param <T>
	 * @param entityName
	 * @param criterion 查询条件
	 * @param order 排序条件
	 * @param page 分页条件
	 * @return
	 */
	public <T> List<T> pageByCriterion(String entityName,
			Criterion criterion, Order order, Page page) {
		// A null order becomes an empty array, so the array overload never sees a null and adds no
		// sort.
		Order[] orders = order == null ? new Order[0] : new Order[] { order };
		return pageByCriterion(entityName, criterion, orders, page);
	}

	/**
	 *
	 * @param <T>
	 * @param entityName
	 * @param criterion 查询条件
	 * @param orders 排序条件
	 * @param page 分页条件
	 * @return
	 */
	public <T> List<T> pageByCriterion(final String entityName,
			final Criterion criterion, final Order[] orders, final Page page) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				Criteria executableCriteria = session
						.createCriteria(entityName);
				executableCriteria.add(criterion);
				prepareCriteria(executableCriteria);

				// 获取resultCount
				// 预防：默认不缓存分页的 count 语句
				executableCriteria.setCacheable(false);
				// The count reuses this Criteria with its criterion and template settings, so the
				// total is taken under the same restriction as the page that follows. For example,
				// 45 matching rows give a result count of 45 even when the page size is 10.
				executableCriteria.setProjection(Projections.rowCount());
				int resultCount = ((Number) executableCriteria.uniqueResult())
						.intValue();
				page.setResultCount(resultCount);
				// Clearing the projection turns the same Criteria back into an entity query, so
				// the row-count projection set above must be removed before the page of rows is
				// listed.
				executableCriteria.setProjection(null);

				// 设置query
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

	/**
	 * 用于执行sql的更新或删除语句
	 * 
	 * @param sql SQL语句
	 * @param values 参数数组
	 */
	public int executeSql(final String sql, final Object... values) {
		// executeUpdate returns an int, which is boxed into this Integer.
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

	public void doJdbcWork(final Work work) {
		// The work runs on the session itself and not on a proxy, so the Work receives the raw
		// JDBC connection.
		hibernateTemplate.executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				session.doWork(work);
				return null;
			}
		});

	}

	/**
	 * 根据sql查询entity 注意： 默认使用resultTransformer=Transformers.ALIAS_TO_ENTITY_MAP<br>
	 * <b>entityClass==null时有效</b>
	 * 
	 * @param sql
	 * @param entityClass 若指定entityClass，则返回值为List<entityClass>
	 * @param values
	 * @return
	 */
	public <T> List<T> findBySql(final Class<T> entityClass, final String sql,
			final Object... values) {
		return hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = session.createSQLQuery(sql);
				// With an entity class, the rows are mapped to that entity. Without one, each row
				// becomes a Map from column alias to value.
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

	/**
	 * 根据sql查询唯一结果
	 * @param entityClass 若指定entityClass，则返回值为entityClass，否则返回值为Map
	 * @param sql
	 * @param values
	 * @return
	 */
	public <T> T uniqueResultBySql(final Class<T> entityClass,
			final String sql, final Object... values) {
		return (T) hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = session.createSQLQuery(sql);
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
		});
	}

	/**
	 * A null scalar result becomes 0, so an empty result and a real zero cannot be told apart
	 * here. The same holds for the int and double variants.
	 */
	public long scalarLongBySql(String sql, Object... args) {
		Number number = scalarBySql(Number.class, sql, args);
		return number != null ? number.longValue() : 0;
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
	 * A non-String result is turned into text with String.valueOf, and null stays null.
	 */
	public String scalarStringBySql(String sql, Object... args) {
		Object result = scalarBySql(Object.class, sql, args);
		if (result instanceof String) {
			return (String) result;
		}
		return result == null ? null : String.valueOf(result);
	}

	/**
	 * 根据sql查询唯一结果
	 * 
	 * @param requiredType
	 * @param sql
	 * @param args
	 * @return
	 */
	public <T> T scalarBySql(final Class<T> requiredType, final String sql,
			final Object... args) {
		return (T) hibernateTemplate.execute(new HibernateCallback() {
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
	 * SQL分页查询，总行数语句由selectSqlWithoutOrderby包装生成
	 * <pre>
	 * sql示例：
	 * SELECT t1.*, rownum as page_row --page_row是伪字段，用于分页
	 * FROM 
	 * (
	 *  select * from t_user order by userId
	 * )t1 ORDER BY page_row --不加order的话，分页查询会乱
	 * </pre>
	 */
	public <T> List<T> pageBySql(String selectSqlWithoutOrderby,
			Object[] args, final Class<T> entityClass, Page page) {
		// The count wraps the caller's SQL as a derived table aliased t. For example, "select *
		// from t_user" becomes "select count(1) from ( select * from t_user ) t".
		String countSql = String.format("select count(1) from ( %s ) t ",
				selectSqlWithoutOrderby);
		return pageBySql(countSql, selectSqlWithoutOrderby, args,
				entityClass, page);
	}

	/**
	 * SQL分页查询
	 * <pre>
	 * 分页查询SQL语句，countSql和selectSql区别是：countSql语句是忽略分页语句的查询（firstResult和maxResult）
	 * countSql一般是用来计算结果的总行数
	 * selectSql一般是用来填充结果集，分页时一定把分页关键字（firstResult和maxResult）拼接正确，否则会导致个例差异性分页数目不准确
	 * 示例：
	 * selectSql = select * from t_user where 1=1 order by userId;
	 * countSql = select count(1) from (selectSql) t;
	 * </pre>
	 * 
	 * @param countSql : select count(1) from ( %s ) t 
	 * @param selectSql : SELECT t1.*, rownum as page_row FROM  (
	 * 	 select * from t_user order by userId
	 * )t1 ORDER BY page_row --不加order的话，分页查询会乱
	 * @param args
	 * @param entityClass
	 * @param page
	 * @return
	 */
	public <T> List<T> pageBySql(final String countSql,
			final String selectSql, final Object[] args,
			final Class<T> entityClass, final Page page) {
		// This is a local class so the callback can use the final parameters of this method.
		class HibernatePageBySqlCallback implements HibernateCallback {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = null;
				// 设置resultCount
				queryObject = session.createSQLQuery(countSql);
				prepareQuery(queryObject);
				queryObject.setCacheable(false);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				// The count statement is given the same positional arguments as the select
				// statement, so both must use the same placeholders in the same order.
				int resultCount = ((Number) queryObject.uniqueResult())
						.intValue();
				page.setResultCount(resultCount);
				// 设置query
				queryObject = session.createSQLQuery(selectSql);
				prepareQuery(queryObject);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				if (entityClass != null) {
					queryObject.addEntity(entityClass);
				} else {
					queryObject
							.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
				}
				// The page offset and size are set on the query object and not written into the
				// SQL text, so selectSql should carry no paging clause of its own.
				queryObject.setFirstResult(page.getFirstResult());
				queryObject.setMaxResults(page.getPageSize());
				queryObject.setCacheable(false);
				return queryObject.list();
			}

		}
		return hibernateTemplate
				.executeFind(new HibernatePageBySqlCallback());
	}

	/**
	 * SQL分页查询
	 * <pre>
	 * 分页查询SQL语句，countSql和selectSql区别是：countSql语句是忽略分页语句的查询（firstResult和maxResult）
	 * countSql一般是用来计算结果的总行数
	 * selectSql一般是用来填充结果集，分页时一定把分页关键字（firstResult和maxResult）拼接正确，否则会导致个例差异性分页数目不准确
	 * 示例：
	 * selectSql = select * from t_user where 1=1 order by userId;
	 * countSql = select count(1) from (selectSql) t;
	 * </pre>
	 * @param countSql
	 * @param selectSql
	 * @param args
	 * @param resultTransformer
	 * @param page
	 * @return
	 */
	public <T> List<T> pageBySql(final String countSql,
			final String selectSql, final Object[] args,
			final ResultTransformer resultTransformer, final Page page) {
		class HibernatePageBySqlCallback implements HibernateCallback {
			public Object doInHibernate(Session session)
					throws HibernateException {
				SQLQuery queryObject = null;
				// 设置resultCount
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
				// 设置query
				queryObject = session.createSQLQuery(selectSql);
				prepareQuery(queryObject);
				if (args != null) {
					for (int i = 0; i < args.length; i++) {
						queryObject.setParameter(i, args[i]);
					}
				}
				// When no transformer is given, each row comes back as a Map keyed by column
				// alias, the same as the entityClass == null case of the other pageBySql.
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
		return hibernateTemplate
				.executeFind(new HibernatePageBySqlCallback());
	}

	/**
	 * 返回序列的下一值（oracle）
	 *
	 * @param sequenceName
	 *            序列名称
	 * @return
	 */
	public Long getSeqNextVal(final String sequenceName) {
		// The sequence name is placed directly into the SQL text, and the query uses Oracle's dual
		// table and nextval syntax.
		final String sql = String.format("select %s.nextval next_val from dual",
				sequenceName);
		return (Long) hibernateTemplate.execute(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException {
				// The scalar is declared as Long, so the cast to Long holds whatever numeric type
				// the driver returns.
				SQLQuery queryObject = session.createSQLQuery(sql).addScalar(
						"next_val", new LongType());
				queryObject.setCacheable(false);
				return queryObject.uniqueResult();
			}
		});
	}

	/**
	 * 根据HibernateTemplate的设置对Query对象进行缓存、抓取大小、最大结果数及事务超时的处理,辅助函数
	 */
	public void prepareQuery(Query queryObject) {
		HibernateTemplate template = this.hibernateTemplate;
		// The template's query-cache flag and cache region are applied only when caching is
		// enabled there. The paging methods turn caching off again after this call.
		if (template.isCacheQueries()) {
			queryObject.setCacheable(true);
			if (template.getQueryCacheRegion() != null) {
				queryObject.setCacheRegion(template.getQueryCacheRegion());
			}
		}
		if (template.getFetchSize() > 0) {
			queryObject.setFetchSize(template.getFetchSize());
		}
		// Template-wide max results is applied only when it is positive, and a later setMaxResults
		// call on the same query replaces it.
		if (template.getMaxResults() > 0) {
			queryObject.setMaxResults(template.getMaxResults());
		}
		// The remaining time of any Spring-managed transaction is applied as the query timeout.
		SessionFactoryUtils.applyTransactionTimeout(queryObject,
				template.getSessionFactory());
	}

	/**
	 * 根据HibernateTemplate的设置对Criteria进行缓存、抓取大小、最大结果数及事务超时的处理,辅助函数
	 */
	public void prepareCriteria(Criteria criteria) {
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
		SessionFactoryUtils.applyTransactionTimeout(criteria,
				template.getSessionFactory());
	}

	/**
	 * 应用Hibernate Settings
	 */
	public void applyStatementSettings(Statement stmt) throws SQLException {
		HibernateTemplate template = getHibernateTemplate();
		int fetchSize = template.getFetchSize();
		if (fetchSize > 0) {
			stmt.setFetchSize(fetchSize);
		}
		int maxRows = template.getMaxResults();
		if (maxRows > 0) {
			stmt.setMaxRows(maxRows);
		}
		// The timeout is taken from the SessionHolder bound to the current transaction, and it is
		// only applied when a holder exists and has a timeout set.
		SessionHolder sessionHolder = (SessionHolder)TransactionSynchronizationManager.getResource(this.getSessionFactory());
		if (sessionHolder != null && sessionHolder.hasTimeout()) {
			stmt.setQueryTimeout(sessionHolder.getTimeToLiveInSeconds());
		}
	}

	public HibernateTemplate getHibernateTemplate() {
		return this.hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
	public final SessionFactory getSessionFactory() {
		// This returns null while no template is set, and it does not fail.
		return (this.hibernateTemplate != null ? this.hibernateTemplate
				.getSessionFactory() : null);
	}

	/**
	 * This replaces any template given earlier, along with that template's cache, fetch and
	 * max-results settings.
	 */
	public final void setSessionFactory(SessionFactory sessionFactory) {
		this.hibernateTemplate = new HibernateTemplate(sessionFactory);
	}
}
