/*
 * Builds a Hibernate session factory on an in-memory H2 database from a single annotated entity
 * and wraps it in GenericHibernateDao. The DAO saves each row in its own call. pageAll then fills
 * the Page it is given with the total count, and that count drives the page-count line that is
 * printed.
 */
package org.quademex.support.example;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Order;
import org.quademex.support.hibernate.GenericHibernateDao;
import org.quademex.support.paging.Page;

/**
 * Saves 25 books into in-memory H2 through GenericHibernateDao and prints page 2 of them.
 * Run with: mvn -B -q test-compile exec:java
 */
public class PagingExample {

	@Entity
	public static class Book {
		@Id
		@GeneratedValue
		private Long id;

		private String title;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	public static void main(String[] args) {
		// hbm2ddl create builds the Book table at startup, and DB_CLOSE_DELAY=-1 keeps the
		// in-memory database alive between connections, so the saved rows are still there for the
		// query.
		SessionFactory sessionFactory = new Configuration().addAnnotatedClass(Book.class)
				.setProperty("hibernate.connection.url", "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1")
				.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.setProperty("hibernate.hbm2ddl.auto", "create").buildSessionFactory();
		GenericHibernateDao dao = new GenericHibernateDao(sessionFactory);
		for (int i = 1; i <= 25; i++) {
			Book book = new Book();
			book.setTitle("Book " + i);
			dao.save(book);
		}

		// The default size of 10 over 25 rows gives 3 pages, so page 2 covers offsets 10 to 19 in
		// id order.
		Page page = new Page();
		page.setPageNo(2);
		// pageAll records the result count on the page, which is why the count and page count are
		// read only after this call.
		List<Book> books = dao.pageAll(Book.class, Order.asc("id"), page);
		System.out.println("Page " + page.getPageNo() + " of " + page.getPageCount() + ", " + page.getResultCount() + " books:");
		for (Book book : books) {
			System.out.println("  " + book.getId() + " " + book.getTitle());
		}
		// Closing the factory releases its connections before main returns.
		sessionFactory.close();
	}
}
