/*
 * Test entity mapped with Hibernate annotations. A named query selects by name, and a custom user
 * type stores the prices array in one column. The price bounds are marked transient, so they never
 * reach the table.
 */
package org.quademex.support.hibernate;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

/**
 * The tests' entity; minPrice and maxPrice are QueryExample bounds on price.
 */
@Entity
@NamedQuery(name = "itemByName", query = "from Item where name = :name")
public class Item {
	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private BigDecimal price;
	/**
	 * The tests read this column back as comma-separated decimal text.
	 */
	@Type(type = "org.quademex.support.hibernate.usertype.StringDecimalArrayType")
	private BigDecimal[] prices;
	@Transient
	private BigDecimal minPrice;
	@Transient
	private BigDecimal maxPrice;

	/**
	 * Hibernate needs a no-argument constructor to build entities from rows.
	 */
	public Item() {
	}

	/**
	 * Price is taken as text so tests can write exact decimals; null text leaves the price null,
	 * which example queries then ignore.
	 */
	public Item(String name, String price) {
		this.name = name;
		this.price = price == null ? null : new BigDecimal(price);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal[] getPrices() {
		return prices;
	}

	public void setPrices(BigDecimal[] prices) {
		this.prices = prices;
	}

	public BigDecimal getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(BigDecimal minPrice) {
		this.minPrice = minPrice;
	}

	public BigDecimal getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(BigDecimal maxPrice) {
		this.maxPrice = maxPrice;
	}
}
