/*
 * Stand-in for the billing client's inventory: the user owns nothing here.
 */
package com.lannozo.jaguar.ereader.InappUtils;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
