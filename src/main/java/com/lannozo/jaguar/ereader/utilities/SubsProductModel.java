/*
 * Holds one subscription product's id, SKU, title, price and currency code as strings, filled one
 * setter at a time with nothing checked or converted.
 */
package com.lannozo.jaguar.ereader.utilities;

public class SubsProductModel {

	/**
	 * The fields are package-private, so other classes in this package can read them directly.
	 */
	String product_id, sku, title, price, currency_code;

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCurrency_code(String currency_code) {
		this.currency_code = currency_code;
	}
}
