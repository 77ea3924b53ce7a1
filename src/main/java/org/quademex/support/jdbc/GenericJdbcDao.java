/*
 * Builds simple insert, update, delete and select-by-key SQL from a bean's class and properties,
 * and runs it through a Spring JdbcTemplate. It also runs SQL passed in by the caller. The
 * template must be set with setJdbcTemplate before any call. Table names come from the class's
 * simple name and column names from property names, both converted by javaNameToDbName. Bean
 * values come from BeanUtils.getBeanMap. Single-row reads go through requiredSingleResult, which
 * returns null for no rows and throws for more than one.
 */
package org.quademex.support.jdbc;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.quademex.core.util.BeanUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.simple.ParameterizedBeanPropertyRowMapper;

public class GenericJdbcDao {
	private JdbcTemplate jdbcTemplate;

	public void save(Object entity) {
		Class entityClass = entity.getClass();
		Map beanMap = BeanUtils.getBeanMap(entity);

		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		// Columns and placeholders follow the map's key order, and the update call passes
		// beanMap.values() from the same map, so column i lines up with value i. For example, a
		// UserAccount with only userName gives "insert into USER_ACCOUNT(USER_NAME) values (?)".
		for (Iterator iterator = beanMap.keySet().iterator(); iterator.hasNext();) {
			String propertyName = (String) iterator.next();

			columns.append(GenericJdbcDao.propertyNameToColumnName(propertyName));
			values.append('?');

			// Separators go only between items, so no comma is left trailing.
			if (iterator.hasNext()) {
				columns.append(", ");
				values.append(", ");
			}
		}

		StringBuilder sql = new StringBuilder(128);
		sql.append("insert into ").append(GenericJdbcDao.entityClassToTableName(entityClass));
		sql.append('(').append(columns).append(')');
		sql.append(" values ").append('(').append(values).append(')');

		jdbcTemplate.update(sql.toString(), beanMap.values().toArray());
	}

	public void update(Object entity, String id, String[] updateProperties) {
		// Wraps the single id so the multi-key update builds the where clause.
		String[] ids = { id };
		update(entity, ids, updateProperties);
	}

	/**
	 * With updateProperties null, every bean property but the ids goes into the set clause;
	 * otherwise only the listed ones, in the given order. The id values are appended to argList
	 * last, so they line up with the where placeholders that follow the set placeholders.
	 */
	public void update(Object entity, String[] ids, String[] updateProperties) {
		Class entityClass = entity.getClass();
		Map beanMap = BeanUtils.getBeanMap(entity);

		List<Object> argList = new LinkedList<Object>();

		StringBuilder sql = new StringBuilder(128);
		sql.append("update ").append(GenericJdbcDao.entityClassToTableName(entityClass));
		sql.append(" set ");
		// For example, updateProperties {"userName"} with ids {"id"} gives "update T set USER_NAME
		// = ?  where ID = ? ", with args [userName, id].
		if (updateProperties != null) {
			int len = updateProperties.length;
			for (int index = 0; index < len; index++) {
				String propertyName = updateProperties[index];
				if (index != 0) {
					sql.append(", ");
				}
				sql.append(GenericJdbcDao.propertyNameToColumnName(propertyName)).append(" = ? ");
				argList.add(beanMap.get(propertyName));
			}
		} else {
			properties: for (Iterator iterator = beanMap.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String propertyName = (String) entry.getKey();
				// A property whose name equals any id is skipped, so key columns never appear in
				// the set clause.
				for (String id : ids) {
					if (propertyName.equals(id)) {
						continue properties;
					}
				}
				// In this branch argList holds only set values so far, so being non-empty means a
				// column is already written and needs a comma first.
				if (!argList.isEmpty()) {
					sql.append(", ");
				}
				sql.append(GenericJdbcDao.propertyNameToColumnName(propertyName)).append(" = ? ");
				argList.add(entry.getValue());
			}
		}

		sql.append(" where ");

		// Multiple ids are joined with "and", so each row is matched on all key columns together.
		int len = ids.length;
		for (int index = 0; index < len; index++) {
			String id = ids[index];
			if (index != 0) {
				sql.append(" and ");
			}
			sql.append(GenericJdbcDao.propertyNameToColumnName(id)).append(" = ? ");
			argList.add(beanMap.get(id));
		}
		jdbcTemplate.update(sql.toString(), argList.toArray());
	}

	public void delete(Object entity, String id) {
		Class entityClass = entity.getClass();
		Map beanMap = BeanUtils.getBeanMap(entity);
		// id names the key property; its current bean value becomes the single where argument.
		Object value = beanMap.get(id);
		delete(entityClass, id, value);
	}

	public void delete(Class entityClass, String id, Object value) {
		StringBuilder sql = new StringBuilder(128);
		sql.append("delete from ").append(GenericJdbcDao.entityClassToTableName(entityClass));
		sql.append(" where ").append(GenericJdbcDao.propertyNameToColumnName(id)).append(" = ? ");
		jdbcTemplate.update(sql.toString(), new Object[] { value });
	}

	public int execute(String sql, Object... args) throws DataAccessException {
		// Returns the affected-row count. The update(String, Object[]) overload further down
		// discards it.
		return jdbcTemplate.update(sql, args);
	}

	public int scalarInt(String sql, Object... args) {
		// When no row matches, requiredSingleResult gives null, so the method returns 0. More than
		// one row throws IncorrectResultSizeDataAccessException.
		Number number = scalarObject(Integer.class, sql, args);
		return number != null ? number.intValue() : 0;
	}

	public long scalarLong(String sql, Object... args) {
		Number number = scalarObject(Long.class, sql, args);
		return number != null ? number.longValue() : 0L;
	}

	public String scalarString(String sql, Object... args) {
		return scalarObject(String.class, sql, args);
	}

	public <T> T scalarObject(Class<T> requiredType, String sql, Object... args) {
		// SingleColumnRowMapper expects each row to have exactly one column, converted to
		// requiredType.
		List results = jdbcTemplate.query(sql, args, new SingleColumnRowMapper(requiredType));
		return (T) requiredSingleResult(results);
	}

	public <T> T findById(Class<T> entityClass, String id, Object value) {
		StringBuilder sql = new StringBuilder(128);
		sql.append("select * from ").append(GenericJdbcDao.entityClassToTableName(entityClass));
		sql.append(" where ").append(GenericJdbcDao.propertyNameToColumnName(id)).append(" = ? ");
		// The bean row mapper fills the properties whose names match the columns of "select *".
		List results = jdbcTemplate.query(sql.toString(), new Object[] { value }, ParameterizedBeanPropertyRowMapper.newInstance(entityClass));
		return (T) requiredSingleResult(results);
	}

	public <T> T uniqueResult(String sql, Class<T> entityClass, Object... args) {
		List results = jdbcTemplate.query(sql, args, ParameterizedBeanPropertyRowMapper.newInstance(entityClass));
		return (T) requiredSingleResult(results);
	}

	public Map<String, Object> uniqueResult(String sql, Object... args) {
		// Unlike the bean-typed uniqueResult, Spring's queryForMap throws when no row is found
		// instead of returning null.
		return jdbcTemplate.queryForMap(sql, args);
	}

	public List<Map<String, Object>> find(String sql, Object... args) {
		return jdbcTemplate.queryForList(sql, args);
	}

	public <T> List<T> find(String sql, Class<T> entityClass, Object... args) {
		return jdbcTemplate.query(sql, args, ParameterizedBeanPropertyRowMapper.newInstance(entityClass));
	}

	public static <T> T requiredSingleResult(Collection<T> results) throws IncorrectResultSizeDataAccessException {
		if (results == null || results.isEmpty()) {
			return null;
		}

		int size = results.size();
		if (size > 1) {
			// Reports an expected size of 1 against the actual count.
			throw new IncorrectResultSizeDataAccessException(1, size);
		}

		return results.iterator().next();
	}

	protected static String entityClassToTableName(Class entityClass) {
		String className = entityClass.getSimpleName();
		return GenericJdbcDao.javaNameToDbName(className);
	}

	protected static String propertyNameToColumnName(String propertyName) {
		return GenericJdbcDao.javaNameToDbName(propertyName);
	}

	// camelCase -> UPPER_SNAKE_CASE, e.g. userName -> USER_NAME
	protected static String javaNameToDbName(String name) {
		StringBuilder result = new StringBuilder();
		int len = name.length();
		for (int index = 0; index < len; index++) {
			char ch = name.charAt(index);
			// The first character is only upper-cased. Each later capital gets its own underscore,
			// so an acronym is split letter by letter: "URLName" becomes "U_R_L_NAME".
			if (index != 0 && ch >= 'A' && ch <= 'Z') {
				result.append('_').append(ch);
			} else {
				result.append(Character.toUpperCase(ch));
			}
		}
		return result.toString();
	}

	public void update(String sql, Object[] args) {
		jdbcTemplate.update(sql, args);
	}

	public JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
}
