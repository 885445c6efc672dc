/*
 * Stand-in for the billing client's purchase: the SKU bought and the payload sent.
 */
package com.lannozo.jaguar.ereader.InappUtils;

public class Purchase {

	String sku;
	String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
