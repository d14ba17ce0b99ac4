// Stand-in for the Play in-app billing helper's purchase: an owned item, known by its SKU.
package com.ixrorel.h2o.nhra.inappbilling;

public class Purchase {
	private String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase(sku:" + mSku + ")";
	}
}
