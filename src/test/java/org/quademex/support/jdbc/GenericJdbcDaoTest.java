/*
 * Tests GenericJdbcDao's mapping between beans and table rows over a JdbcTemplate, where UserInfo
 * properties line up with the upper-case, underscore-separated columns of USER_INFO. Each test
 * recreates the table and inserts ann and bob. The tests then cover keyed lookups, partial and
 * full updates, deletes by bean or by key, list and single-row queries as beans or maps, and the
 * scalar helpers.
 */
package org.quademex.support.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/dao-context.xml")
public class GenericJdbcDaoTest {

	/**
	 * Row bean; the properties id, userName and age line up with the columns ID, USER_NAME and
	 * AGE.
	 */
	public static class UserInfo {
		private Long id;
		private String userName;
		private Integer age;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public Integer getAge() {
			return age;
		}

		public void setAge(Integer age) {
			this.age = age;
		}
	}

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/**
	 * Created directly rather than injected, so fillUsers hands it the template before each test.
	 */
	private final GenericJdbcDao dao = new GenericJdbcDao();

	private static UserInfo user(long id, String userName, int age) {
		UserInfo user = new UserInfo();
		user.setId(id);
		user.setUserName(userName);
		user.setAge(age);
		return user;
	}

	@Before
	public void fillUsers() {
		// Dropping and recreating the table gives every test the same two rows.
		jdbcTemplate.execute("drop table if exists USER_INFO");
		jdbcTemplate.execute("create table USER_INFO (ID bigint primary key, USER_NAME varchar(20), AGE int)");
		dao.setJdbcTemplate(jdbcTemplate);
		dao.save(user(1, "ann", 30));
		dao.save(user(2, "bob", 40));
	}

	@Test
	public void updateAndDelete() {
		UserInfo ann = dao.findById(UserInfo.class, "id", 1L);
		ann.setUserName("anna");
		ann.setAge(31);
		// Only userName is written, so the new age of 31 is not saved, as the asserts below show.
		dao.update(ann, "id", new String[] { "userName" });
		ann = dao.findById(UserInfo.class, "id", 1L);
		assertEquals("anna", ann.getUserName());
		assertEquals(30, (int) ann.getAge());
		ann.setAge(32);
		final List<String> updates = new ArrayList<String>();
		// This template subclass records each update statement so the generated SQL can be
		// inspected.
		dao.setJdbcTemplate(new JdbcTemplate(jdbcTemplate.getDataSource()) {
			public int update(String sql, Object... args) {
				updates.add(sql);
				return super.update(sql, args);
			}
		});
		// A null property list updates every property, so the age of 32 is saved.
		dao.update(ann, "id", null);
		assertEquals(32, (int) dao.findById(UserInfo.class, "id", 1L).getAge());
		// The id is the key the row is found by, not a column to set.
		assertFalse(updates.get(0).split(" where ")[0].contains("ID = ?"));

		// Deletes by the bean's id value; the next call deletes by a key value passed in directly.
		dao.delete(ann, "id");
		assertNull(dao.findById(UserInfo.class, "id", 1L));
		dao.delete(UserInfo.class, "id", 2L);
		// A count of 0 confirms that both deletes removed their rows.
		assertEquals(0, dao.scalarInt("select count(*) from USER_INFO"));
	}

	@Test
	public void queries() {
		// Positional arguments follow the row class, and an age above 35 matches only bob.
		assertEquals("bob", dao.find("select * from USER_INFO where AGE > ?", UserInfo.class, 35).get(0).getUserName());
		// Without a class, each row is a map keyed by column label, here USER_NAME.
		assertEquals("ann", dao.find("select USER_NAME from USER_INFO where AGE < ?", 35).get(0).get("USER_NAME"));
		assertEquals(40, (int) dao.uniqueResult("select * from USER_INFO where USER_NAME = ?", UserInfo.class, "bob").getAge());
		assertEquals("bob", dao.uniqueResult("select USER_NAME from USER_INFO where ID = ?", 2L).get("USER_NAME"));
		// 30 + 40 = 70.
		assertEquals(70, dao.scalarInt("select sum(AGE) from USER_INFO"));
		assertEquals(2L, dao.scalarLong("select count(*) from USER_INFO"));
		assertEquals("ann", dao.scalarString("select min(USER_NAME) from USER_INFO"));
		try {
			// Two rows for a scalar query fail with IncorrectResultSizeDataAccessException rather
			// than returning the first row.
			dao.scalarString("select USER_NAME from USER_INFO");
			fail();
		} catch (IncorrectResultSizeDataAccessException expected) {
		}
	}
}
