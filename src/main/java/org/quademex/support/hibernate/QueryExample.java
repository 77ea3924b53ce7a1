/*
 * Hibernate criterion built from an example object. Each entry of the object's bean map that names
 * a persistent property of the queried entity becomes one condition, and the conditions are joined
 * with and. A name starting with min gives a >= condition on the rest of the name and max gives
 * <=. Other values give equality, or like for strings when it is enabled, while collection and
 * array values produce nothing. toSqlString writes SQL with placeholders and getTypedValues
 * supplies their values, so both must include and skip the same properties in the same order; the
 * default selector drops null, empty and zero values.
 */
package org.quademex.support.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quademex.core.util.BeanUtils;
import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.engine.TypedValue;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.CompositeType;
import org.hibernate.type.Type;
import org.hibernate.util.StringHelper;

/**
 * 查询的例子.
 * <p>
 * 以min开头的属性生成大于等于条件, 以max开头的属性生成小于等于条件, 其余属性生成等于条件(字符串可使用like).
 * 
 */
public class QueryExample implements Criterion {
	private static final long serialVersionUID = 4501829932295567770L;
	private static final Log log = LogFactory.getLog(QueryExample.class);

	protected static final Example.PropertySelector DEFAULT_SELECTOR = new NotNullOrEmptyOrZeroPropertySelector();

	protected static final String LESS_PREFIX = "min";
	protected static final String GREAT_PREFIX = "max";

	/**
	 * Condition codes from getPropertyCondition; only LESS, GREAT and EQUAL produce SQL.
	 */
	protected static final int LESS = -1;
	protected static final int GREAT = 1;
	protected static final int EQUAL = 0;
	protected static final int IN = 5;

	protected Object entity;
	protected Set<String> excludedProperties = new HashSet<String>();
	protected Example.PropertySelector propertySelector;
	protected boolean isLikeEnabled;
	protected boolean isIgnoreCaseEnabled;
	/**
	 * Sets where like wildcards go; it is applied only to bound values in addPropertyTypedValue,
	 * never to the SQL text.
	 */
	protected MatchMode matchMode = MatchMode.START;

	protected QueryExample(Object entity, Example.PropertySelector selector) {
		this.entity = entity;
		this.propertySelector = selector;
	}

	/**
	 * Create a new instance, which includes all non-null, non-empty and
	 * non-zero properties by default
	 * 
	 * @param entity
	 * @return a new instance of <tt>QueryExample</tt>
	 */
	public static QueryExample create(Object entity) {
		if (entity == null) {
			throw new NullPointerException("null example");
		}
		return new QueryExample(entity, DEFAULT_SELECTOR);
	}

	/**
	 * Set a strategy for selecting properties to be included in the query
	 * 
	 * @param propertySelector
	 * @return this
	 */
	public QueryExample setPropertySelector(Example.PropertySelector propertySelector) {
		// The selector must not be null: isPropertyExcluded consults it for every property and
		// component field.
		this.propertySelector = propertySelector;
		return this;
	}

	/**
	 * Exclude a particular named property
	 */
	public QueryExample excludeProperty(String name) {
		// Names are compared after min/max stripping, and component fields by their dotted path,
		// e.g. price or address.city.
		excludedProperties.add(name);
		return this;
	}

	/**
	 * Use the "like" operator for all string-valued properties
	 */
	public QueryExample setLikeEnabled(boolean isLikeEnabled) {
		// Like only affects string values with an EQUAL condition; min/max strings still use >=
		// and <=.
		this.isLikeEnabled = isLikeEnabled;
		return this;
	}

	/**
	 * Use the "like" operator for all string-valued properties
	 */
	public QueryExample setLikeEnabled(boolean isLikeEnabled, MatchMode matchMode) {
		this.isLikeEnabled = isLikeEnabled;
		this.matchMode = matchMode;
		return this;
	}

	/**
	 * Ignore case for all string-valued properties
	 */
	public QueryExample setIgnoreCaseEnabled(boolean isIgnoreCaseEnabled) {
		this.isIgnoreCaseEnabled = isIgnoreCaseEnabled;
		return this;
	}

	public String getEntityName() {
		return entity.getClass().getName();
	}

	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
		// Property names and types come from the persister of the criteria's entity, not from the
		// example object's class.
		EntityPersister meta = criteriaQuery.getFactory().getEntityPersister(criteriaQuery.getEntityName(criteria));
		String[] names = meta.getPropertyNames();
		Type[] types = meta.getPropertyTypes();
		Map<String, Type> persistProperties = new HashMap<String, Type>();
		for (int i = 0, len = names.length; i < len; i++) {
			persistProperties.put(names[i], types[i]);
		}

		// 所有属性的名称和值
		Map allProperties = BeanUtils.getBeanMap(entity);

		if (log.isTraceEnabled()) {
			String message = String.format("组合条件查询: %s", allProperties);
			log.trace(message);
		}

		// 生成SQL表达式的代码位置
		StringBuilder buf = new StringBuilder().append('(');

		for (Map.Entry entry : (Set<Map.Entry>) allProperties.entrySet()) {
			String propertyName = (String) entry.getKey();
			Object propertyValue = entry.getValue();

			// 获取属性的条件
			int condition = getPropertyCondition(propertyName, propertyValue);
			propertyName = getPropertyName(propertyName, condition);

			// 判断是否排除当前的属性
			Type propertyType = persistProperties.get(propertyName);
			// Names with no mapped property after prefix stripping, and excluded ones, add
			// nothing.
			if (propertyType == null || this.isPropertyExcluded(propertyValue, propertyName, propertyType)) {
				continue;
			}

			// 如果没有被排除
			if (propertyType.isComponentType()) {
				// A component value is split into its fields, each taking this same condition.
				appendComponentCondition(propertyName, propertyValue, condition, (CompositeType) propertyType, criteria, criteriaQuery, buf);
			} else {
				appendPropertyCondition(propertyName, propertyValue, condition, criteria, criteriaQuery, buf);
			}
		}

		if (buf.length() == 1) {
			// 防止生成where ()这样的条件, 导致语句不正确.
			// 所以在buf为(的时候, 直接使用1=1条件来保证语句的合法性.
			buf.append(" 1=1 ");
		}
		buf.append(')');
		return buf.toString();
	}

	/**
	 * Adds one condition for a single-valued property, rendered by a Hibernate Restrictions
	 * criterion and joined to earlier ones with and.
	 */
	protected void appendPropertyCondition(String propertyName, Object propertyValue, int condition, Criteria criteria, CriteriaQuery cq, StringBuilder buf)
			throws HibernateException {
		Criterion o = null;
		if (propertyValue == null) {
			// Only reached when the selector admits null values, which the default selector does
			// not.
			o = Restrictions.isNull(propertyName);
		} else {
			boolean isString = propertyValue instanceof String;
			switch (condition) {
			// GREAT comes from the max prefix and gives an upper bound, property <= value.
			case GREAT:
				o = Restrictions.le(propertyName, propertyValue);
				break;
			// LESS comes from the min prefix and gives a lower bound, property >= value.
			case LESS:
				o = Restrictions.ge(propertyName, propertyValue);
				break;
			case EQUAL:
				if (isString && isLikeEnabled) {
					o = Restrictions.like(propertyName, propertyValue);
				} else {
					o = Restrictions.eq(propertyName, propertyValue);
				}
				break;
			// IN conditions produce no SQL here, and addPropertyTypedValue binds no value for them.
			default:
				return;
			}
			// 根据条件生成小写处理.
			if (isString) {
				// ignoreCase lowers the column in the SQL; addPropertyTypedValue lowercases the
				// bound string to match.
				if (isIgnoreCaseEnabled && o instanceof SimpleExpression) {
					SimpleExpression exp = (SimpleExpression) o;
					o = exp.ignoreCase();
				}
			}
		}

		String critCondition = o.toSqlString(criteria, cq);
		// The length check skips the separator before the first condition, since the buffer then
		// holds only the opening parenthesis.
		if (buf.length() > 1 && critCondition.trim().length() > 0) {
			buf.append(" and ");
		}
		buf.append(critCondition);
	}

	/**
	 * Recurses through nested components, building dotted paths with StringHelper.qualify; a null
	 * component adds nothing, and exclusions are checked for each field path.
	 */
	protected void appendComponentCondition(String path, Object component, int condition, CompositeType type, Criteria criteria, CriteriaQuery criteriaQuery,
			StringBuilder buf) throws HibernateException {
		if (component == null) {
			return;
		}
		String[] propertyNames = type.getPropertyNames();
		Type[] subtypes = type.getSubtypes();
		// Field values are read from the component using the entity mode guessed for the example.
		Object[] values = type.getPropertyValues(component, getEntityMode(criteria, criteriaQuery));
		for (int i = 0; i < propertyNames.length; i++) {
			Object value = values[i];
			Type subtype = subtypes[i];
			String subpath = StringHelper.qualify(path, propertyNames[i]);
			if (!isPropertyExcluded(value, subpath, subtype)) {
				if (subtype.isComponentType()) {
					appendComponentCondition(subpath, value, condition, (CompositeType) subtype, criteria, criteriaQuery, buf);
				} else {
					appendPropertyCondition(subpath, value, condition, criteria, criteriaQuery, buf);
				}
			}
		}
	}

	/**
	 * Walks the properties exactly as toSqlString does and returns one value per placeholder, in
	 * the order the SQL was written.
	 */
	public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		EntityPersister meta = criteriaQuery.getFactory().getEntityPersister(criteriaQuery.getEntityName(criteria));
		String[] names = meta.getPropertyNames();
		Type[] types = meta.getPropertyTypes();
		Map<String, Type> persistProperties = new HashMap<String, Type>();
		for (int i = 0, len = names.length; i < len; i++) {
			persistProperties.put(names[i], types[i]);
		}
		// 所有属性的名称和值
		Map allProperties = BeanUtils.getBeanMap(entity);
		List<TypedValue> list = new ArrayList<TypedValue>();
		for (Map.Entry entry : (Set<Map.Entry>) allProperties.entrySet()) {
			String propertyName = (String) entry.getKey();
			Object propertyValue = entry.getValue();

			// 获取属性的条件
			int condition = getPropertyCondition(propertyName, propertyValue);
			propertyName = getPropertyName(propertyName, condition);

			// 判断是否排除当前的属性
			Type propertyType = persistProperties.get(propertyName);
			if (propertyType == null || this.isPropertyExcluded(propertyValue, propertyName, propertyType)) {
				continue;
			}

			// 如果没有被排除
			if (propertyType.isComponentType()) {
				addComponentTypedValues(propertyName, propertyValue, condition, (CompositeType) propertyType, list, criteria, criteriaQuery);
			} else {
				addPropertyTypedValue(propertyValue, condition, propertyType, list);
			}
		}

		return list.toArray(new TypedValue[list.size()]);
	}

	protected void addPropertyTypedValue(Object value, int condition, Type type, List<TypedValue> list) {
		// Null values bind nothing, matching the isNull restriction which has no placeholder; IN
		// conditions write no SQL, so they bind nothing either.
		if (value == null || condition == IN) {
			return;
		}
		if (value instanceof String) {
			String string = (String) value;
			// Lowercasing applies to every string condition, mirroring ignoreCase on the SQL side
			// for >=, <= and like alike.
			if (isIgnoreCaseEnabled) {
				string = string.toLowerCase();
			}
			// Like patterns get the match mode wildcards, e.g. START turns "ab" into "ab%".
			if (isLikeEnabled && condition == EQUAL) {
				string = matchMode.toMatchString(string);
			}
			value = string;
		}
		list.add(new TypedValue(type, value, null));
	}

	/**
	 * Mirror of appendComponentCondition, so component fields bind values in the same order they
	 * were written.
	 */
	protected void addComponentTypedValues(String path, Object component, int condition, CompositeType type, List<TypedValue> list, Criteria criteria,
			CriteriaQuery criteriaQuery) throws HibernateException {
		if (component == null) {
			return;
		}

		String[] propertyNames = type.getPropertyNames();
		Type[] subtypes = type.getSubtypes();
		Object[] values = type.getPropertyValues(component, getEntityMode(criteria, criteriaQuery));
		for (int i = 0; i < propertyNames.length; i++) {
			Object value = values[i];
			Type subtype = subtypes[i];
			String subpath = StringHelper.qualify(path, propertyNames[i]);
			if (!isPropertyExcluded(value, subpath, subtype)) {
				if (subtype.isComponentType()) {
					addComponentTypedValues(subpath, value, condition, (CompositeType) subtype, list, criteria, criteriaQuery);
				} else {
					addPropertyTypedValue(value, condition, subtype, list);
				}
			}
		}
	}

	/**
	 * 一个属性被排除的条件为: 1. 名称在excludedProperties 2. 使用propertySelector选择器判断查询属性.
	 */
	protected boolean isPropertyExcluded(Object propertyValue, String propertyName, Type type) {
		// An explicitly excluded name is skipped before the selector is asked.
		if (excludedProperties.contains(propertyName)) {
			return true;
		}
		return !propertySelector.include(propertyValue, propertyName, type);
	}

	protected EntityMode getEntityMode(Criteria criteria, CriteriaQuery criteriaQuery) {
		EntityPersister meta = criteriaQuery.getFactory().getEntityPersister(criteriaQuery.getEntityName(criteria));

		// guessEntityMode returns null when the example is not an instance the persister
		// recognizes, which is reported here as a ClassCastException naming the example's class.
		EntityMode result = meta.guessEntityMode(entity);
		if (result == null) {
			throw new ClassCastException(entity.getClass().getName());
		}
		return result;
	}

	protected int getPropertyCondition(String propertyName, Object propertyValue) {
		// Prefixes are checked before the value type and are case-sensitive, so a collection under
		// minIds is still LESS, not IN.
		if (propertyName.startsWith(LESS_PREFIX)) {
			return LESS;
		} else if (propertyName.startsWith(GREAT_PREFIX)) {
			return GREAT;
		}
		// Collections and arrays under plain names become IN, which writes no SQL and binds
		// nothing.
		if (propertyValue instanceof Collection || propertyValue instanceof Object[]) {
			return IN;
		}
		return EQUAL;
	}

	protected String getPropertyName(String propertyName, int condition) {
		switch (condition) {
		case LESS:
			// Strips the prefix and lowers the next letter: minPrice becomes price.
			return lowerFirst(propertyName.substring(LESS_PREFIX.length()));
		case GREAT:
			return lowerFirst(propertyName.substring(GREAT_PREFIX.length()));
		default:
			return propertyName;
		}
	}

	/**
	 * Needs a non-empty string; Price becomes price, and the rest is unchanged.
	 */
	protected String lowerFirst(String str) {
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}
}
