package com.ixrorel.h2o.nhra.inappbilling;

/** Test code's only way to own something in the billing stand-in (which otherwise answers unpaid). */
public class TestPurchases {

	public static void own(String sku) {
		Inventory.sOwned.add(new Purchase(sku));
	}

	public static void clear() {
		Inventory.sOwned.clear();
	}
}
