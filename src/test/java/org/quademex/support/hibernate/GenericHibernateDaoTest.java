/*
 * Integration tests for GenericHibernateDao against the database set up in dao-context.xml, using
 * the Item entity. Every test starts from the same five rows, Apple 0.25, Apricot 0.5, Banana 1,
 * Cherry 2 and Date 3, so each expected name list and count can be worked out by hand. The tests
 * cover CRUD, HQL and named queries, query by example with QueryExample, paging that fills Page's
 * count and clamps its number, native SQL with scalar helpers and sequences, DaoSupport's typed
 * wrappers, the decimal array column type, and the SQL Server dialect's type mapping.
 */
package org.quademex.support.hibernate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.NonUniqueResultException;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.Transformers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quademex.support.hibernate.dialect.SQLServerDialect;
import org.quademex.support.paging.Page;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("/dao-context.xml")
public class GenericHibernateDaoTest {

	/**
	 * Empty subclass; a test below checks that DaoSupport works out Item as its entity class from
	 * this type argument.
	 */
	private static class ItemDao extends DaoSupport<Item> {
	}

	@Autowired
	private GenericHibernateDao dao;

	@Before
	public void fillItems() {
		// Clearing with native SQL first makes each test start from exactly these five rows,
		// whatever earlier tests saved.
		dao.executeSql("delete from Item");
		for (String[] row : new String[][] { { "Apple", "0.25" }, { "Apricot", "0.5" }, { "Banana", "1" }, { "Cherry", "2" }, { "Date", "3" } }) {
			dao.save(new Item(row[0], row[1]));
		}
	}

	/** The names of entity rows or of map rows, space-separated. */
	private static String names(List<?> rows) {
		// Entity rows give their name through getName; map rows come from native or alias-to-map
		// queries, where the column key is the upper-case NAME.
		StringBuilder names = new StringBuilder();
		for (Object row : rows) {
			names.append(' ').append(row instanceof Item ? ((Item) row).getName() : ((Map<?, ?>) row).get("NAME"));
		}
		// trim drops the space added before the first name, and an empty list gives "".
		return names.toString().trim();
	}

	private static Page page(int pageNo, int pageSize) {
		// The result count stays 0 until a paging call fills it.
		Page page = new Page();
		page.setPageNo(pageNo);
		page.setPageSize(pageSize);
		return page;
	}

	@Test
	public void crud() {
		// save returns the generated identifier, which is a Long for Item.
		Long id = (Long) dao.save(new Item("Fig", "4"));
		Item item = dao.findById(Item.class, id);
		item.setPrice(new BigDecimal("4.5"));
		dao.update(item);
		// Reading 4.50 back for 4.5 shows that the price column keeps a scale of two.
		assertEquals("4.50", dao.findById(Item.class, id).getPrice().toString());
		item.setName("Figs");
		// merge copies the detached item's changed name onto the persistent row.
		dao.merge(item);
		assertEquals("Figs", dao.findById(Item.class, id).getName());
		dao.delete(item);
		// findById returns null for a deleted id rather than throwing.
		assertNull(dao.findById(Item.class, id));
	}

	@Test
	public void hqlLookups() {
		// Positional parameters bind in order, and a price strictly between 0.5 and 2 matches only
		// Banana at 1.
		assertEquals("Banana", names(dao.find("from Item where price > ? and price < ?", new BigDecimal("0.5"), new BigDecimal("2"))));
		assertEquals(5, dao.findAll(Item.class).size());
		assertEquals("Cherry", names(dao.findByProperty(Item.class, "name", "Cherry")));
		Map<String, Object> properties = new LinkedHashMap<String, Object>();
		properties.put("name", "Date");
		properties.put("price", new BigDecimal("3"));
		// The properties are combined with AND, so both name Date and price 3 must match.
		assertEquals("Date", names(dao.findByProperties(Item.class, properties)));
		assertEquals("Date", names(dao.findByProperties(Item.class, new String[] { "name", "price" }, new Object[] { "Date", new BigDecimal("3") })));
		try {
			// Name and value arrays of different lengths are rejected with
			// IllegalArgumentException.
			dao.findByProperties(Item.class, new String[] { "name" }, new Object[0]);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals("0.25", dao.uniqueResultByProperty(Item.class, "name", "Apple").getPrice().toString());
		try {
			// An empty property map matches all five rows, so asking for one result fails with
			// NonUniqueResultException.
			dao.uniqueResultByProperties(Item.class, new HashMap<String, Object>());
			fail();
		} catch (NonUniqueResultException expected) {
		}
		// Apple 0.25 and Apricot 0.5 are below 1 and are raised to 1, so two rows change.
		assertEquals(2, dao.execute("update Item set price = ? where price < ?", BigDecimal.ONE, BigDecimal.ONE));
		// Those two plus Banana now cost 1, which gives three rows.
		assertEquals(3, dao.findByProperty(Item.class, "price", BigDecimal.ONE).size());
	}

	@Test
	public void namedQueries() {
		// The bean supplies :name through its name property, just as the map supplies it through
		// its key.
		Object bean = new Item("Banana", null);
		Map<String, Object> parameters = Collections.<String, Object> singletonMap("name", "Cherry");
		assertEquals("Banana", names(dao.findByNamedQuery("itemByName", bean)));
		assertEquals("Cherry", names(dao.findByNamedQuery("itemByName", parameters)));
		// The explicit type argument sets the type of the unique result.
		assertEquals("Banana", dao.<Item> uniqueResultByNamedQuery("itemByName", bean).getName());
		assertEquals("Cherry", dao.<Item> uniqueResultByNamedQuery("itemByName", parameters).getName());
	}

	@Test
	public void queryByExample() {
		// Only the name narrows the match; the null price is left out of the example.
		assertEquals("Banana", names(dao.findByExample(new Item("Banana", null))));
		// As the results show, the empty name and zero price do not restrict the query; minPrice
		// alone keeps prices of 0.5 or more, inclusive, and drops Apple.
		Item example = new Item("", "0");
		example.setMinPrice(new BigDecimal("0.5"));
		assertEquals("Apricot Banana Cherry Date", names(dao.findByQueryExample(example)));
		example.setMaxPrice(new BigDecimal("2"));
		// maxPrice 2 is inclusive too, so Cherry stays and Date at 3 drops out.
		assertEquals("Apricot Banana Cherry", names(dao.findByQueryExample(example)));
		// The case-insensitive prefix aP hits Apple and Apricot by name, and price 0.5 narrows
		// that to Apricot.
		QueryExample like = QueryExample.create(new Item("aP", "0.5")).setLikeEnabled(true, MatchMode.START).setIgnoreCaseEnabled(true);
		assertEquals("Apricot", names(dao.findByCriterion(Item.class, like, null)));
		// Excluding price leaves only the name match, and Order.asc("name") fixes the order.
		assertEquals("Apple Apricot", names(dao.findByCriterion(Item.class, like.excludeProperty("price"), Order.asc("name"))));
		Item withPrices = new Item("Cherry", null);
		withPrices.setPrices(new BigDecimal[] { new BigDecimal("1.5"), BigDecimal.TEN });
		// Cherry matches although its stored row has no prices, so the example's prices array does
		// not narrow the query.
		assertEquals("Cherry", names(dao.findByQueryExample(withPrices)));
	}

	@Test
	public void paging() {
		Page page = page(2, 2);
		// Page 2 at size 2 in name order holds the third and fourth of Apple, Apricot, Banana,
		// Cherry, Date.
		assertEquals("Banana Cherry", names(dao.pageAll(Item.class, Order.asc("name"), page)));
		// pageAll records the total row count on the page.
		assertEquals(5, page.getResultCount());
		assertEquals("Cherry Date", names(dao.page("from Item where price >= :price", Collections.<String, Object> singletonMap("price", new BigDecimal("0.5")), page(2, 2))));
		page = page(2, 2);
		// The (Object) cast selects the bean overload over the map one, so :price comes from the
		// item's price property.
		assertEquals("Cherry Date", names(dao.page("from Item where price >= :price", (Object) new Item(null, "0.5"), page)));
		// Four items cost 0.5 or more, so the total is 4.
		assertEquals(4, page.getResultCount());
		// Prices above 1 are Cherry and Date, listed here by name descending.
		assertEquals("Date Cherry", names(dao.pageByCriterion(Item.class, Restrictions.gt("price", BigDecimal.ONE), Order.desc("name"), page(1, 10))));
		// The (Order) null cast chooses the Order overload, and no ordering is needed for a single
		// match.
		assertEquals("Date", names(dao.pageByExample(new Item("Date", null), (Order) null, page(1, 10))));
		Item example = new Item();
		example.setMinPrice(new BigDecimal("0.5"));
		page = page(9, 3);
		// Page 9 at size 3 is past the end: four items at 0.5 or more make 2 pages, so the page is
		// clamped to 2, whose only row is Date.
		assertEquals("Date", names(dao.pageByQueryExample(example, Order.asc("name"), page)));
		assertEquals(2, page.getPageNo());
	}

	@Test
	public void hqlPagingCountsOrderedAndSelectQueries() {
		// Only this item's price is used, as the :price value.
		Item cheapest = new Item(null, "0.5");
		Page page = page(1, 3);
		// The count still comes out as 4 with an order by clause present, and the rows follow
		// descending price: Date 3, Cherry 2, Banana 1.
		assertEquals("Date Cherry Banana", names(dao.page("from Item where price >= :price order by price desc", Collections.<String, Object> singletonMap("price", cheapest.getPrice()), page)));
		assertEquals(4, page.getResultCount());
		// The duplicate Cherry 2 is what gives select distinct something to remove.
		dao.save(new Item("Cherry", "2"));
		page = page(2, 2);
		List<Object[]> rows = dao.page("select distinct i.name, i.price from Item i where i.price >= :price order by i.name desc", (Object) cheapest, page);
		// Five rows match but two are identical, so the distinct count is 4.
		assertEquals(4, page.getResultCount());
		assertEquals(2, rows.size());
		assertEquals("Banana", rows.get(0)[0]);
		// In name-descending order the pairs are Date, Cherry, Banana, Apricot; page 2 at size 2
		// is Banana then Apricot, each as an Object array.
		assertEquals("Apricot", rows.get(1)[0]);
	}

	@Test
	public void nativeSql() {
		// A native update returns the number of rows changed, which is one here.
		assertEquals(1, dao.executeSql("update Item set name = ? where name = ?", "Dates", "Date"));
		// With a null class, each row comes back as a map keyed by the upper-case column name.
		assertEquals("Cherry Dates", names(dao.findBySql(null, "select name from Item where price >= ? order by name", 2)));
		// With an entity class, the same kind of query maps its rows to Item.
		assertEquals("Cherry Dates", names(dao.findBySql(Item.class, "select * from Item where price >= ? order by name", 2)));
		assertEquals("Banana", dao.<Map<?, ?>> uniqueResultBySql(null, "select name from Item where price = ?", 1).get("NAME"));
		assertEquals(5, dao.scalarIntBySql("select count(*) from Item"));
		assertEquals(3L, dao.scalarLongBySql("select max(price) from Item"));
		// An aggregate over no rows is SQL NULL, which scalarLongBySql turns into 0.
		assertEquals(0L, dao.scalarLongBySql("select max(price) from Item where price > ?", 10));
		// 0.25 + 0.5 + 1 + 2 + 3 = 6.75.
		assertEquals(6.75, dao.scalarDoubleBySql("select sum(price) from Item"), 0.001);
		assertEquals("0.25", dao.scalarStringBySql("select min(price) from Item"));

		Page page = page(2, 2);
		// This overload takes a single select and no parameters, yet the total on the page still
		// comes out as 5.
		assertEquals("Banana Cherry", names(dao.pageBySql("select * from Item order by name", null, Item.class, page)));
		assertEquals(5, page.getResultCount());
		String count = "select count(*) from Item where price < ?";
		String select = "select name from Item where price < ? order by name";
		// The count and select are passed separately; prices below 2 are Apple, Apricot and
		// Banana, so page 2 at size 2 holds only Banana.
		assertEquals("Banana", names(dao.pageBySql(count, select, new Object[] { 2 }, (Class<?>) null, page(2, 2))));
		// A result transformer in place of a class gives map rows just the same.
		assertEquals("Banana", names(dao.pageBySql(count, select, new Object[] { 2 }, Transformers.ALIAS_TO_ENTITY_MAP, page(2, 2))));

		// if not exists lets this run again on an existing sequence, which is why the test
		// compares two consecutive values instead of fixed ones.
		dao.executeSql("create sequence if not exists item_seq");
		long next = dao.getSeqNextVal("item_seq");
		assertEquals(next + 1, (long) dao.getSeqNextVal("item_seq"));
	}

	@Test
	public void daoSupportResolvesItsEntityClass() throws Exception {
		// The DAO is built by hand here, so the session factory and afterPropertiesSet are
		// supplied before use.
		ItemDao itemDao = new ItemDao();
		itemDao.setSessionFactory(dao.getSessionFactory());
		itemDao.afterPropertiesSet();
		assertEquals(5, itemDao.findAll().size());
		assertEquals("Banana", names(itemDao.findByProperty("name", "Banana")));
		// Page 3 at size 2 in name order is the fifth item, Date.
		assertEquals("Date", names(itemDao.pageAll(Order.asc("name"), page(3, 2))));
		// Items from 0.5 by name descending are Date, Cherry, Banana, Apricot, so page 2 at size 1
		// is Cherry.
		assertEquals("Cherry", names(itemDao.page("from Item where price >= :price order by name desc", (Object) new Item(null, "0.5"), page(2, 1))));
		assertEquals("Cherry Date", names(itemDao.findBySql("select * from Item where price >= ? order by name", 2)));
	}

	@Test
	public void decimalArrayColumn() {
		Item item = new Item("Fig", null);
		// StringDecimalArrayType stores the whole array in one column, which the next assertion
		// reads as comma-separated text.
		item.setPrices(new BigDecimal[] { new BigDecimal("1.5"), BigDecimal.TEN, new BigDecimal("0.25") });
		Long id = (Long) dao.save(item);
		// Each value keeps the text it was given: 1.5, 10 and 0.25.
		assertEquals("1.5,10,0.25", dao.scalarStringBySql("select prices from Item where id = ?", id));
		// assertArrayEquals relies on BigDecimal.equals, which also compares scale, so the scales
		// must survive the round trip.
		assertArrayEquals(item.getPrices(), dao.findById(Item.class, id).getPrices());
		item = new Item("Empty", null);
		item.setPrices(new BigDecimal[0]);
		// An empty array reads back as an empty array.
		assertEquals(0, dao.findById(Item.class, dao.save(item)).getPrices().length);
		// A row saved with a null array also reads back as an empty array, not null.
		assertEquals(0, dao.findById(Item.class, dao.save(new Item("Null", null))).getPrices().length);
	}

	@Test
	public void sqlServerDialectMapsNativeTypes() {
		SQLServerDialect dialect = new SQLServerDialect();
		for (int type : new int[] { Types.CHAR, Types.VARCHAR, Types.NCHAR, Types.NVARCHAR }) {
			// Character types, including the national ones, map to Hibernate's string type.
			assertEquals("string", dialect.getHibernateTypeName(type));
		}
		assertEquals("date", dialect.getHibernateTypeName(Types.DATE));
		assertEquals("big_decimal", dialect.getHibernateTypeName(Types.DECIMAL));
	}
}
